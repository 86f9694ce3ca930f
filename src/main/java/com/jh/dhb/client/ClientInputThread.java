package com.jh.dhb.client;

import java.io.ObjectInputStream;

import android.util.Log;

import com.jh.dhb.entity.client.tran.bean.TranObject;

/** Reads TranObjects from the task socket until it closes and hands each to its Client. */
public class ClientInputThread extends Thread {
	private final ObjectInputStream ois;
	private final Client client;

	public ClientInputThread(ObjectInputStream ois, Client client) {
		super("ClientInputThread");
		this.ois = ois;
		this.client = client;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (true) {
				client.deliver((TranObject) ois.readObject());
			}
		} catch (Exception e) {
			Log.d("ClientInputThread", "stopped reading: " + e);
		}
	}
}
