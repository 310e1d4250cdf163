// Stand-in for the Alipay and UnionPay payment SDKs (not available here): every payment answers unpaid, unless a test's own call to answerNextPaid() asks for one paid answer.
package com.paysdk;

public final class PaySdk {

	public static final String ALIPAY = "alipay";
	public static final String UNIONPAY = "unionpay";

	private static boolean nextPaid;

	private PaySdk() {
	}

	/** For tests only: the next payment answers paid. */
	public static synchronized void answerNextPaid() {
		nextPaid = true;
	}

	/** Pays the transaction number through the channel; answers whether it was paid. */
	public static synchronized boolean pay(String channel, String tn) {
		boolean paid = nextPaid;
		nextPaid = false;
		return paid;
	}
}
