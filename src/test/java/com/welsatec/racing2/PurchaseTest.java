/*
 * Robolectric tests of purchaseItem across its routes, chosen by airplane mode, the SIM operator
 * set at launch and the item number, with each SDK's paid switch deciding the outcome. Outcomes
 * are read from the engine shadow as item:result strings.
 */
package com.welsatec.racing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import cn.egame.terminal.smspay.EgamePay;

import com.alipay.sdk.app.PayTask;
import com.unicom.woopensmspayment.UnicomWoOpenPaymentMainActivity;
import com.unionpay.uppay.PayActivity;
import com.welsatec.unionpay.conf.UpmpConfig;

import java.util.Arrays;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/* each route ends in exactly one result to the engine: i(7) paid, i(8) not paid */
public class PurchaseTest extends GameTestBase
{
	private static final String PAID = GameNative.i(7);
	private static final String NOT_PAID = GameNative.i(8);

	/**
	 * Waits for at least the expected count, then sleeps 100 ms and drains once more, so a late
	 * extra result breaks the exact list match.
	 */
	private void assertResults(String... results) throws InterruptedException {
		waitFor(() -> ShadowGameNative.results.size() >= results.length);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(results), ShadowGameNative.results);
	}

	@Test
	public void airplaneModeIsNotPaidAtOnce() throws Exception {
		// In airplane mode no route runs: both an item above 10000 and a plain item fail at once
		// and no activity starts.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		launch("46000");
		activity.purchaseItem(10001);
		activity.purchaseItem(5);
		assertResults("10001:" + NOT_PAID, "5:" + NOT_PAID);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unionPayTradesThenPaysThroughPayActivity() throws Exception {
		launch("");
		PayActivity.setTestPaid(true);
		// With no SIM operator an item above 10000 goes to UnionPay: a background trade, then
		// PayActivity started with the returned tn.
		activity.purchaseItem(10001);
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent started = answerStartedActivity(PayActivity.class);
		assertNotNull(started.getStringExtra("tn"));
		assertResults("10001:" + PAID);

		PayActivity.setTestPaid(false);
		activity.purchaseItem(10002);
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		answerStartedActivity(PayActivity.class);
		assertResults("10001:" + PAID, "10002:" + NOT_PAID);
	}

	@Test
	public void unionPayTradeRefusedIsNotPaidWithAnErrorDialog() throws Exception {
		launch("");
		// The local server refuses a request signed with a wrong key, so trade returns false;
		// launch reloads UpmpConfig from the engine, so this change does not outlast the next
		// launch.
		UpmpConfig.SECURITY_KEY = "not-the-merchant-key";
		activity.purchaseItem(10003);
		assertResults("10003:" + NOT_PAID);
		assertEquals("网络连接失败,请重试!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void alipayPaysOffTheUiThreadAndIsTheFallback() throws Exception {
		launch("");
		PayTask.setTestPaid(true);
		// Alipay is the route here; 102 is priced as item 2 but reported as 102.
		activity.purchaseItem(102);
		assertResults("102:" + PAID);
		PayTask.setTestPaid(false);
		activity.purchaseItem(5);
		assertResults("102:" + PAID, "5:" + NOT_PAID);
	}

	@Test
	public void telecomSimPaysByEgameSms() throws Exception {
		// SIM operator 46003 routes through Egame SMS, and the failure toast ends with Egame's
		// error code.
		launch("46003");
		EgamePay.setTestPaid(true);
		activity.purchaseItem(5);
		assertResults("5:" + PAID);
		assertEquals("道具(" + Iap.GetDesc(5) + ")支付成功。", ShadowToast.getTextOfLatestToast());
		EgamePay.setTestPaid(false);
		activity.purchaseItem(6);
		assertResults("5:" + PAID, "6:" + NOT_PAID);
		assertEquals("道具(" + Iap.GetDesc(6) + ")支付失败：" + EgamePay.ERROR_NO_SMS, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unicomSimPaysThroughWoActivity() throws Exception {
		launch("46001");
		activity.purchaseItem(5);
		Intent started = answerStartedActivity(UnicomWoOpenPaymentMainActivity.class);
		// Item 5 costs 200 fen, so Wo receives "005" and "2.00".
		assertEquals("005", started.getStringExtra("productId"));
		assertEquals("2.00", started.getStringExtra("money"));
		// While the switch is off, the Wo activity answers not paid.
		assertResults("5:" + NOT_PAID);
		UnicomWoOpenPaymentMainActivity.setTestPaid(true);
		activity.purchaseItem(6);
		answerStartedActivity(UnicomWoOpenPaymentMainActivity.class);
		assertResults("5:" + NOT_PAID, "6:" + PAID);
	}

	@Test
	public void mobileSimPaysThroughMmListener() throws Exception {
		// SIM operator 46000 routes through MM, whose listener reports to the engine and toasts
		// through IAPHandler.
		launch("46000");
		Purchase.setTestPaid(true);
		activity.purchaseItem(5);
		assertResults("5:" + PAID);
		assertEquals("道具(" + Iap.GetDesc(5) + ")支付成功。", ShadowToast.getTextOfLatestToast());
		Purchase.setTestPaid(false);
		activity.purchaseItem(6);
		assertResults("5:" + PAID, "6:" + NOT_PAID);
	}
}
