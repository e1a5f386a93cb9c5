/*
 * Takes billing-result text posted from any thread to the activity's main looper, where
 * handleMessage shows it as a long toast; other message codes are ignored.
 */
package com.welsatec.isp;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/* 在界面线程上显示移动MM支付的结果 */
public class IAPHandler extends Handler
{
	public static final int BILL_FINISH = 1;
	private Activity mActivity;
	
	public IAPHandler(Activity activity) {
		super(activity.getMainLooper());
		mActivity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == BILL_FINISH) {
			Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
		}
	}
}
