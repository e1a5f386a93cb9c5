/*
 * Robolectric tests that launch GameActivity with a SIM operator and check what it hands to
 * Android, the engine shadow and the SDK classes. Each test relaunches through GameTestBase.launch
 * after the base class has cleared the recorded lists. GameView's screenshot path is driven
 * through a proxy GL, and the frame it produces is caught by ShadowScreenShot.
 */
package com.welsatec.racing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chinaMobile.MobileAgent;
import com.umeng.analytics.MobclickAgent;
import com.welsatec.isp.IAPListener;
import com.welsatec.unionpay.conf.UpmpConfig;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class ActivityTest extends GameTestBase
{
	/* catches the frame that GameView hands over (registered in robolectric.properties) */
	@Implements(GameActivity.class)
	public static class ShadowScreenShot extends ShadowActivity
	{
		/**
		 * Static so the shadowed static method can store into it; tests null it before each check.
		 */
		static Bitmap shot;

		@Implementation
		protected static void OnScreenShot(Bitmap bmp) {
			shot = bmp;
		}
	}

	@Test
	public void launchReadsChannelMakesFoldersAndInitsPayments() {
		// Clearing the MM listener first proves that this launch installed a new one.
		Purchase.getInstance().mListener = null;
		launch("46000");
		assertEquals("welsatec", GameNative.channel);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Welsatec").isDirectory());
		assertTrue(new File(GameActivity.GetStoragePath()).isDirectory());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The GameView sits inside the first child of the content root.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof GameView);
		// The eight UpmpConfig fields must equal engine strings 19 to 26 in this order, so even
		// CHARSET and SIGN_TYPE take the engine's values.
		assertEquals(Arrays.asList(GameNative.i(19), GameNative.i(20), GameNative.i(21), GameNative.i(22),
				GameNative.i(23), GameNative.i(24), GameNative.i(25), GameNative.i(26)),
				Arrays.asList(UpmpConfig.VERSION, UpmpConfig.CHARSET, UpmpConfig.TRADE_URL, UpmpConfig.QUERY_URL,
				UpmpConfig.MER_ID, UpmpConfig.MER_BACK_END_URL, UpmpConfig.SIGN_TYPE, UpmpConfig.SECURITY_KEY));
		Purchase mm = Purchase.getInstance();
		// Engine string 11 is both the MM app id and the prefix of each MM order code in IspInfo.
		assertEquals(GameNative.i(11), mm.mAppId);
		assertEquals(GameNative.i(12), mm.mAppKey);
		assertTrue(mm.mListener instanceof IAPListener);
	}

	@Test
	public void pauseResumeReachAnalyticsAndStopCancelsVibration() {
		launch("46000");
		controller.pause().resume();
		// setup() already resumed once, so pause().resume() appends onPause and onResume to that
		// first onResume.
		assertEquals(Arrays.asList("onResume", "onPause", "onResume"), MobclickAgent.events);
		assertEquals(Arrays.asList("onResume", "onPause", "onResume"), MobileAgent.calls);
		activity.OnVibrator();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		// Stopping the activity must cancel the 200 ms vibration OnVibrator started.
		controller.pause().stop();
		assertTrue(shadowOf(vibrator).isCancelled());

		MobileAgent.calls.clear();
		// With an empty SIM operator the activity makes no MobileAgent calls at all.
		launch("");
		controller.pause().resume();
		assertEquals(Collections.emptyList(), MobileAgent.calls);
	}

	/**
	 * Sends a complete press, down then up.
	 */
	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backFinishesUnlessTheEngineTakesIt() {
		launch("");
		// While engine query 27 answers true the back key stays with the engine; once it answers
		// false, back finishes the activity.
		ShadowGameNative.flags.put(27, true);
		pressBack();
		assertFalse(activity.isFinishing());
		ShadowGameNative.flags.put(27, false);
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitFinishesAndKillsTheProcess() {
		launch("").ExitGame();
		assertTrue(activity.isFinishing());
		// ExitGame does not stop at finish(); it also kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void rateMoreGameAndUrlOpenViewIntents() {
		launch("").RateGame();
		assertEquals("market://details?id=com.welsatec.racing2", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.MoreGame();
		assertEquals("http://gameserver.example/games/", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.OpenURL("http://gameserver.example/news");
		assertEquals("http://gameserver.example/news", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.ShowToastText("欢迎");
		// The toast appears only after the main looper is drained.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("欢迎", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the gift prompt, types text, clicks a button and drains the looper so that any text
	 * sent to the engine is recorded before the caller checks.
	 */
	private void answerGift(String text, int button) {
		activity.ShowCharge();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.gift), shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.editText_prompt)).setText(text);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void giftPromptSendsTypedTextOnlyOnConfirm() {
		launch("");
		answerGift("", DialogInterface.BUTTON_POSITIVE);
		answerGift("GIFT88", DialogInterface.BUTTON_NEGATIVE);
		// Neither an empty confirmed text nor a cancelled text reaches the engine.
		assertEquals(Collections.emptyList(), ShadowGameNative.texts);
		answerGift("GIFT88", DialogInterface.BUTTON_POSITIVE);
		// The engine gets the text and its length, recorded as "GIFT88:6".
		assertEquals(Arrays.asList("GIFT88:6"), ShadowGameNative.texts);
	}

	@Test
	public void analyticsReachUmeng() {
		launch("");
		// Drops the lifecycle events logged by launch so only the four analytics events remain.
		MobclickAgent.events.clear();
		activity.OnGameAnalytics("race");
		activity.OnGameAnalytics("buy", "shield");
		activity.OnGameAnalyticsEventBegin("level1");
		activity.OnGameAnalyticsEventEnd("level1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onEvent race", "onEvent buy shield", "onEventBegin level1", "onEventEnd level1"), MobclickAgent.events);
	}

	@Test
	public void snapShotHandsTheNextFrameOverUpright() {
		launch("").SnapShot();
		GameView view = (GameView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// GL hands rows bottom up, each pixel as the bytes R,G,B,A: red below, blue above
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glReadPixels")) {
				((IntBuffer) a[6]).put(new int[] { 0xff0000ff, 0xffff0000 });
			}
			return null;
		});
		ShadowScreenShot.shot = null;
		// The size must arrive before drawing, since onDrawFrame skips a zero size.
		view.onSurfaceChanged(gl, 1, 2);
		view.onDrawFrame(gl);
		// GL row 1 becomes bitmap row 0, so the top pixel is blue.
		assertEquals(Color.BLUE, ShadowScreenShot.shot.getPixel(0, 0));
		assertEquals(Color.RED, ShadowScreenShot.shot.getPixel(0, 1));
		ShadowScreenShot.shot = null;
		// The first frame cleared the request, so a second frame hands nothing over.
		view.onDrawFrame(gl);
		assertEquals(null, ShadowScreenShot.shot);
	}

	@Test
	public void factsForTheEngine() {
		launch("46001");
		assertEquals(activity, GameActivity.rtnActivity());
		assertEquals("com.welsatec.racing2", GameActivity.GetPackageName());
		assertEquals("welsatec", GameActivity.GetMetaString("UMENG_CHANNEL"));
		// A missing meta-data key reads as 0.
		assertEquals(0, GameActivity.GetMetaInt("NO_SUCH_KEY"));
		assertTrue(activity.CheckInstalled("com.welsatec.racing2"));
		assertFalse(activity.CheckInstalled("com.welsatec.none"));
		// GetImsi here returns the SIM operator set at launch.
		assertEquals("46001", activity.GetImsi());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Without a telephony device id, GetDeviceId falls back to ANDROID_ID; once one is set,
		// that id wins.
		assertEquals("a1b2c3", activity.GetDeviceId());
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		assertEquals("860000000000001", activity.GetDeviceId());
	}
}
