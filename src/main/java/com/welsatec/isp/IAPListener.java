/*
 * Starts an MM order for one item and receives the SDK callbacks. StartIap stores the item in
 * mIapItem before ordering, and onBillingFinish reads it back to report success or failure to the
 * engine and post toast text through IAPHandler. The single field means one order at a time per
 * listener.
 */
package com.welsatec.isp;

import android.content.Context;
import android.util.Log;

import com.welsatec.racing2.GameNative;
import com.welsatec.racing2.Iap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/* 移动MM支付的回调 */
public class IAPListener implements OnPurchaseListener
{
	private static String TAG = "IAPListener";
	private IAPHandler mHandler;
	private int mIapItem;
	
	/**
	 * The context argument is not kept; only the handler is stored.
	 */
	public IAPListener(Context context, IAPHandler handler) {
		mHandler = handler;
	}
	
	public void StartIap(Context context, int item) {
		mIapItem = item;
		Purchase.getInstance().order(context, IspInfo.GetOrderIdMM(item), this);
	}
	
	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "init finish: " + code);
	}
	
	@Override
	public void onBillingFinish(int code) {
		String text;
		if (code == Purchase.ORDER_OK) {
			GameNative.f(mIapItem, GameNative.i(7));
			text = "道具(" + Iap.GetDesc(mIapItem) + ")支付成功。";
		} else {
			GameNative.f(mIapItem, GameNative.i(8));
			text = "道具(" + Iap.GetDesc(mIapItem) + ")支付失败：" + code;
		}
		mHandler.obtainMessage(IAPHandler.BILL_FINISH, text).sendToTarget();
	}
}
