package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

/* Stand-in for the Alipay SDK's payment call: no account is charged here, so every order answers
 * resultStatus 4000 (failed) unless a test calls setTestPaid(true); 9000 is paid. Like the SDK,
 * it refuses the UI thread. */
public class PayTask
{
	private static boolean sPaid = false;

	public PayTask(Activity activity) {
	}

	public static void setTestPaid(boolean paid) {
		sPaid = paid;
	}

	public String pay(String order) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("pay must not run on the UI thread");
		}
		return sPaid ? "resultStatus={9000};memo={};result={" + order + "}" : "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
