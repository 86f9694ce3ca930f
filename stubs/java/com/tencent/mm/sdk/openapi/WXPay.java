/* Stand-in for WeChat pay (old WeChat SDK, com.tencent.mm.sdk), not served by any registry; not a class of
 * the real SDK but the pay entry this app's WxPayActivity calls. No money moves: it always answers unpaid,
 * so billing stays in force. Nothing here can change that answer; only a test may, from its own code. */
package com.tencent.mm.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

public class WXPay {

	public interface OnPayResultListener {
		void onPayResult(boolean paid);
	}

	private static boolean answerPaid;

	/** Asks WeChat to pay the amount (yuan); the answer is posted on the main looper: unpaid. */
	public static void pay(String amount, final OnPayResultListener listener) {
		final boolean paid = answerPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPayResult(paid);
			}
		});
	}
}
