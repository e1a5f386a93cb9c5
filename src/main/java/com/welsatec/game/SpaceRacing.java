/*
 * Connects a native game layer to the Android activity: native requests arrive through the
 * OnJniListener callbacks, are dispatched by request code, and most are posted to the UI thread
 * before touching dialogs, SDK screens or analytics. OnCreate classifies the carrier from the
 * device IMSI, and SetVibrator must be called before a vibrate request arrives. onStartIap runs a
 * purchase through EgamePay and reports each outcome via g.f. The same instance listens for the
 * input dialog's buttons and passes confirmed non-empty text back through g.OnInputText.
 */
package com.welsatec.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.welsatec.isp.IspInfo;
import com.welsatec.racing2.R;
import com.welsatec.util.JniProxy;
import com.welsatec.util.OnJniListener;
import com.welsatec.util.g;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/* 游戏中的事务 */
public class SpaceRacing implements OnJniListener, DialogInterface.OnClickListener
{
	/**
	 * Carrier codes stored in mIspState; 0 means no IMSI was available.
	 */
	static final int CHINA_MOBILE   = 1;
	static final int CHINA_UNICOM   = 2;
	static final int CHINA_TELECOM  = 3;
	
	/**
	 * Set by OnCreate from the IMSI prefix and stays 0 until then.
	 */
	private int mIspState = 0;
	private long mTime = 0;
	/**
	 * Item code of the purchase in progress, read by the asynchronous pay callbacks and cleared to
	 * 0 after each outcome is reported.
	 */
	private int mIapName;

    /* JNI请求 */
	private static final int SE_GAME_START  = 0x000D;
	/**
	 * Request codes passed as wParam to onGameRequest; a code without a case there is accepted and
	 * ignored.
	 */
	private static final int SE_EXIT        = 0x0000;
	private static final int SE_MOREGAME    = 0x0001;
    private static final int SE_VIBRATOR    = 0x0002;    
    private static final int SE_LEADERBOARD = 0x0003; 
    private static final int SE_HASCONNECTDEVICE  = 0x0004;
    
    private static final int SE_CHARGE = 0x0005;
	
	private static String TAG = SpaceRacing.class.getSimpleName();
	private Activity mActivity;
    private Vibrator mVibrator;
	
	public SpaceRacing(Activity activity)
	{
		mActivity = activity;
		
		// Only logged, to record the CPU architecture the process runs on.
		String os = System.getProperty("os.arch");
		Log.d(TAG, "os arch:" + os);
	}
	
	// 初始化
	public void OnCreate(Bundle savedInstanceState)
	{
		g.onCreate();
		
		String sIMSI = JniProxy.GetDeviceImsi();
		
		// Prefix checks run in order: an IMSI beginning 46005 yields CHINA_TELECOM, 46001 yields
		// CHINA_UNICOM, an empty string yields 0, and any other non-empty value, such as one
		// beginning 46000, falls through to CHINA_MOBILE.
		if(sIMSI.startsWith("46003") ||
				sIMSI.startsWith("46005")) {
				mIspState = CHINA_TELECOM;
			}else if(sIMSI.startsWith("46001")) {
				mIspState = CHINA_UNICOM;
			}else if(sIMSI.equals("")) {
				mIspState = 0;
			}else {
				mIspState = CHINA_MOBILE;
			}
	}
	
    public void SetVibrator(Vibrator vibrator) {
    	mVibrator = vibrator;
    }
	    
	@Override
	public void onStartIap(int itemName) {
		mIapName = itemName;
		
		// With airplane mode on, no payment is attempted and the failure is reported at once with
		// the same g.i(8) argument the other failure paths use.
		if(JniProxy.IsAirplaneModeOn()) {
			g.f(mIapName, g.i(8));
			mIapName = 0;
			return;
		}
		
		// The payment SDK shows UI, so the alias lookup and the pay call run on the UI thread
		// while this method returns immediately.
		mActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				String alias = IspInfo.GetOrderIdCTSms(mIapName);
				// An empty alias means the item has no telecom order id, so the purchase is
				// reported as failed without calling the SDK.
				if(alias.equals("")) {
					g.f(mIapName, g.i(8));
					mIapName = 0;
					return;
				}
				
				Log.w(TAG, "china telecom pay");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("toolsAlias", alias);
				EgamePay.pay(mActivity, params, new EgamePayListener(){

					@Override
					public void payCancel(Map<String, String> params) {
						Log.w(TAG, "china telecom payCancel");
						g.f(mIapName, g.i(8));
						mIapName = 0;
					}

					@Override
					public void payFailed(Map<String, String> params,
							int errorInt) {
						Log.w(TAG, "china telecom payFailed. error code:" + errorInt);
						g.f(mIapName, g.i(8));
						mIapName = 0;
					}

					@Override
					public void paySuccess(Map<String, String> params) {
						Log.w(TAG, "china telecom paySuccess");
						// Success passes g.i(7) where every failure path passes g.i(8); every
						// branch clears mIapName afterwards.
						g.f(mIapName, g.i(7));
						mIapName = 0;
					}
					
				});
			}
			
		});
	}
	
	/* OnJniListener */
    @Override
    public boolean onGameRequest(int wParam)
    {
        // Returns true for every handled or unknown code; only SE_HASCONNECTDEVICE answers false.
        switch (wParam)
        {
        case SE_EXIT:
        	ExitGame();
        	break;
        case SE_MOREGAME:
        	MoreGame();
        	break;
        case SE_VIBRATOR:
        	// Vibrates for 200 milliseconds using the vibrator given to SetVibrator.
        	mVibrator.vibrate(200);
        	break;
        case SE_HASCONNECTDEVICE:
        	return false;
        case SE_GAME_START:
        	GameStart();
        	break;
        default:
            break;
        }

        return true;
    }


	@Override
	public void onSubmitLeaderBoard(String strLeaderBoard, int nScore) {}

	@Override
	public void onSubmitAchievement(String strAchievement, float nPercent) {}

	@Override
	public void onEventRecord(String strEvent) {
    	// Copied into a final local so the anonymous Runnable can capture it; the analytics call
    	// runs later on the UI thread.
    	final String type = strEvent;
    	mActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				MobclickAgent.onEvent(mActivity, type);
			}});
	}

	@Override
	public void onEventRecord(String strEvent, String strLabel) {
    	final String type = strEvent;
    	final String label = strLabel;
    	mActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				MobclickAgent.onEvent(mActivity, type, label);
			}});
	}

	@Override
	public void onEventRecordBegin(String strEvent) {
    	final String type = strEvent;
    	mActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				MobclickAgent.onEventBegin(mActivity, type);
			}});
	}

	@Override
	public void onEventRecordEnd(String strEvent) {
    	final String type = strEvent;
    	mActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				MobclickAgent.onEventEnd(mActivity, type);
			}});
	}

	@Override
	public void onInterstitialAd() {}

	public void MoreGame() 
    {
    	mActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				CheckTool.more(mActivity);
			}});
    }
    
    public void ExitGame()
    {
    	mActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
		        // The exit dialog decides the outcome: on confirmation the activity is finished
		        // and then the whole process is killed, while cancel leaves the game running.
		        CheckTool.exit(mActivity, new ExitCallBack(){

					@Override
					public void exit() {
						mActivity.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}

					@Override
					public void cancel() {/* do nothing*/}});
			}});
    }

    public void OpenURL(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(myIntent);  
    }
    
	// 处理游戏一开始的事务
	private void GameStart()
	{
		// The carrier name sent here is fixed and does not depend on mIspState.
		g.OnConsole("Isp", "ChinaTelecom");
		// A background thread waits 4000 ms, then posts a log line to the UI thread; an interrupt
		// during the sleep is swallowed.
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Thread.sleep(4000);
					mActivity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							Log.w(TAG, "init china telecom");
						}});
				}catch(Exception e) {}
			}}).start();
	}
    
    public void ShowInputDialog(final int title) {
    	
    	mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LayoutInflater factory = LayoutInflater.from(mActivity);
				// The inflated layout must contain editText_prompt, which onClick looks up when
				// the positive button is pressed.
				View textInput = factory.inflate(R.layout.input_view, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(title);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setView(textInput);
				// Both buttons report to this object's onClick, which acts only on
				// BUTTON_POSITIVE.
				builder.setPositiveButton(R.string.confirm, SpaceRacing.this);
				builder.setNegativeButton(R.string.cancel, SpaceRacing.this);
				builder.create().show();
			}});
    }
    
	/**
	 * Can be called from any thread, since the toast is shown from a Runnable posted to the UI
	 * thread.
	 */
	void ShowToastText(final String string) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, string,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	void ShowToastText(final int resid) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, resid,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

    // 处理外部输入对话框 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Other buttons are ignored; the dialog closes either way.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			AlertDialog alertDialog = (AlertDialog) dialog;
			EditText text = (EditText) alertDialog
					.findViewById(R.id.editText_prompt);
			String str = text.getText().toString();
			// Empty input is dropped; otherwise the text and its length are passed to
			// g.OnInputText.
			if (str.length() > 0) {
				g.OnInputText(str, str.length());
			}
		}
	}
}
