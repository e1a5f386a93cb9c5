package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/* Stand-in for the UnionPay payment activity: no card is charged here, so it answers pay_result
 * "fail" unless a test calls setTestPaid(true); a trade number is needed either way. */
public class PayActivity extends Activity
{
	private static boolean sPaid = false;

	public static void setTestPaid(boolean paid) {
		sPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra("tn");
		setResult(RESULT_OK, new Intent().putExtra("pay_result", sPaid && tn != null && tn.length() > 0 ? "success" : "fail"));
		finish();
	}
}
