package com.jh.dhb.client;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.entity.client.tran.bean.TranObjectType;

/**
 * The task socket: one connection to the task server at ip:port, kept on a daemon thread and opened again
 * every RETRY_MILLIS after it drops, until stop(). Serialized TranObjects go both ways: the ObjectOutputStream
 * is made (and its header flushed) before the ObjectInputStream, and the first object sent is a LOGIN with
 * fromUser = userId. Every object received goes to the registered MessageListeners on the main thread.
 */
public class Client {
	public interface MessageListener {
		void onMessage(TranObject msg);
	}

	static final int RETRY_MILLIS = 3000;
	private static final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

	private final Handler mainHandler;
	private final String ip;
	private final int port;
	private final String userId;
	private volatile boolean isStarted;
	private volatile boolean stopped;
	private volatile Socket socket;
	private ClientOutputThread out;
	private Thread thread;

	public Client(Context context, String ip, int port, String userId) {
		this.mainHandler = new Handler(context.getMainLooper());
		this.ip = ip;
		this.port = port;
		this.userId = userId;
	}

	public static void addMessageListener(MessageListener l) {
		listeners.addIfAbsent(l);
	}

	public static void removeMessageListener(MessageListener l) {
		listeners.remove(l);
	}

	/** Connects on a background thread and returns at once. */
	public synchronized void start() {
		stopped = false;
		if (thread != null && thread.isAlive()) {
			return;
		}
		Thread t = thread = new Thread(new Runnable() {
			public void run() {
				while (!stopped) {
					connect();
					try {
						Thread.sleep(RETRY_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "Client");
		t.setDaemon(true);
		t.start();
	}

	private void connect() {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, port), 5000);
			socket = s;
			if (stopped) {
				return;
			}
			ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
			oos.flush();
			ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
			ClientOutputThread o = new ClientOutputThread(oos);
			TranObject login = new TranObject(TranObjectType.LOGIN);
			login.setFromUser(Integer.parseInt(userId));
			o.setMsg(login);
			o.start();
			ClientInputThread in = new ClientInputThread(ois, this);
			out = o;
			isStarted = true;
			in.start();
			in.join();
		} catch (Exception e) {
			Log.d("Client", "task socket " + ip + ":" + port + " failed or closed: " + e);
		} finally {
			isStarted = false;
			if (out != null) {
				out.setStart(false);
			}
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}

	/** Called by the input thread for every object read. */
	void deliver(final TranObject msg) {
		mainHandler.post(new Runnable() {
			public void run() {
				for (MessageListener l : listeners) {
					l.onMessage(msg);
				}
			}
		});
	}

	public boolean isStarted() {
		return isStarted;
	}

	public ClientOutputThread getClientOutputThread() {
		return out;
	}

	public void stop() {
		stopped = true;
		isStarted = false;
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}
}
