package cn.egame.terminal.smspay;

import android.app.Activity;

/* Stand-in for China Telecom's Egame SMS pay SDK: no SMS is sent here, so every payment fails
 * unless a test calls setTestPaid(true). */
public class EgamePay
{
	public static final int ERROR_NO_SMS = -1;
	private static boolean sPaid = false;

	public static void setTestPaid(boolean paid) {
		sPaid = paid;
	}

	public static void pay(Activity activity, String paycode, EgamePayListener listener) {
		if (sPaid && paycode != null && paycode.length() > 0) {
			listener.paySuccess(paycode);
		} else {
			listener.payFailed(paycode, ERROR_NO_SMS);
		}
	}
}
