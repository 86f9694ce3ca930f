/*
 * Sends TranObjects over the task socket from its own daemon thread. setMsg only adds to an
 * unbounded queue, and run takes from it in order. setStart(false) interrupts the blocked take so
 * the loop ends; a write error also ends it, and isStart then reads false.
 */
package com.jh.dhb.client;

import java.io.ObjectOutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import android.util.Log;

import com.jh.dhb.entity.client.tran.bean.TranObject;

/** Writes the queued TranObjects to the task socket in order: writeObject, flush, reset. */
public class ClientOutputThread extends Thread {
	private final ObjectOutputStream oos;
	private final LinkedBlockingQueue<TranObject> queue = new LinkedBlockingQueue<TranObject>();
	private volatile boolean isStart = true;

	public ClientOutputThread(ObjectOutputStream oos) {
		super("ClientOutputThread");
		this.oos = oos;
		setDaemon(true);
	}

	public boolean isStart() {
		return isStart;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
		if (!isStart) {
			interrupt();
		}
	}

	/** Queues msg; the thread sends it. */
	public void setMsg(TranObject msg) {
		queue.add(msg);
	}

	@Override
	public void run() {
		try {
			while (isStart) {
				TranObject msg = queue.take();
				oos.writeObject(msg);
				oos.flush();
				// reset drops the stream's record of objects already written, so a changed object
				// sent again goes out with its new values rather than as a back-reference.
				oos.reset();
			}
		} catch (InterruptedException e) {
		} catch (Exception e) {
			Log.d("ClientOutputThread", "send failed: " + e);
		}
		isStart = false;
	}
}
