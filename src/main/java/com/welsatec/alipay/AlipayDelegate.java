/*
 * Builds an Alipay order for one item and pays it on a worker thread. It then reports to the
 * engine through GameNative.f, passing the success or failure string.
 */
package com.welsatec.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.welsatec.racing2.GameNative;
import com.welsatec.racing2.Iap;

/* 支付宝支付 */
public class AlipayDelegate
{
	public static void Pay(final Activity activity, final int item) {
		// 支付宝道具编号从100起, 其他渠道转来的直接是道具编号
		int id = item > 100 ? item - 100 : item;
		final String order = "out_trade_no=\"" + GameNative.channel + System.currentTimeMillis()
				+ "\"&subject=\"" + Iap.GetDesc(id) + "\"&total_fee=\"" + Iap.GetPriceWo(id) + "\"";
		// 支付宝SDK不能在界面线程上调用
		new Thread(new Runnable() {
			public void run() {
				String result = new PayTask(activity).pay(order);
				// Reports the item number as passed in, so 102 is reported as 102 even though item
				// 2 was priced.
				GameNative.f(item, GameNative.i(result.contains("resultStatus={9000}") ? 7 : 8));
			}
		}).start();
	}
}
