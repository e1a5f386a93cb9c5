package com.unicom.woopensmspayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/* Stand-in for the Unicom Wo payment activity: no carrier billing here, so it answers result 1
 * (not paid) unless a test calls setTestPaid(true); result 0 is paid. */
public class UnicomWoOpenPaymentMainActivity extends Activity
{
	private static boolean sPaid = false;

	public static void setTestPaid(boolean paid) {
		sPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean paid = sPaid && getIntent().getStringExtra("productId") != null;
		Intent data = new Intent();
		data.putExtra("result", paid ? 0 : 1);
		data.putExtra("errorstr", paid ? "" : "未支付");
		setResult(RESULT_OK, data);
		finish();
	}
}
