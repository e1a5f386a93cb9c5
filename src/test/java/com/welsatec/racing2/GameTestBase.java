/*
 * The Robolectric base for the activity tests. It starts the local servers once per class and,
 * before each test, clears the engine shadow's lists and flags, the analytics lists and every SDK
 * paid switch so that nothing leaks between tests. launch, waitFor and answerStartedActivity then
 * drive GameActivity.
 */
package com.welsatec.racing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.egame.terminal.smspay.EgamePay;

import com.alipay.sdk.app.PayTask;
import com.chinaMobile.MobileAgent;
import com.umeng.analytics.MobclickAgent;
import com.unicom.woopensmspayment.UnicomWoOpenPaymentMainActivity;
import com.unionpay.uppay.PayActivity;

import java.util.function.BooleanSupplier;

import localserver.LocalServers;

import mm.purchasesdk.Purchase;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/* Robolectric plays Android, ShadowGameNative the engine, LocalServers the servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	/**
	 * Filled by launch; each launch replaces the previous pair.
	 */
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;

	@BeforeClass
	public static void startServers() throws Exception {
		LocalServers.start();
	}

	@Before
	public void clearStandIns() {
		ShadowGameNative.results.clear();
		ShadowGameNative.texts.clear();
		ShadowGameNative.flags.clear();
		MobclickAgent.events.clear();
		MobileAgent.calls.clear();
		EgamePay.setTestPaid(false);
		PayTask.setTestPaid(false);
		Purchase.setTestPaid(false);
		PayActivity.setTestPaid(false);
		UnicomWoOpenPaymentMainActivity.setTestPaid(false);
	}

	// the SIM operator is read when the activity is created and at each purchase
	protected GameActivity launch(String simOperator) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
		// setup() runs create through resume, so the activity is resumed on return.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s, draining the main looper each round so posted
	 * work runs; the final assert fails if the condition never held.
	 */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int k = 0; k < 200 && !done.getAsBoolean(); ++k) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	// runs the SDK activity that the game started for a result and hands its answer back
	protected Intent answerStartedActivity(Class<? extends Activity> sdkActivity) {
		// Checks that the next startActivityForResult targets the expected SDK activity, creates
		// it so its onCreate sets a result, and feeds that code and data back to the game.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(sdkActivity.getName(), started.intent.getComponent().getClassName());
		Activity sdk = Robolectric.buildActivity(sdkActivity, started.intent).create().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		return started.intent;
	}
}
