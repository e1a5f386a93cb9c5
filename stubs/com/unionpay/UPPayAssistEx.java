package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/* Stand-in for the UnionPay payment plug-in's entry: starts its payment activity with the trade
 * number, for request code 10. */
public class UPPayAssistEx
{
	public static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
