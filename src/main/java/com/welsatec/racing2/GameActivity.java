/*
 * Hosts the game's GameView as a full-screen activity and exposes helpers that GameNative and
 * other code reach through the static actInstance. onCreate reads manifest meta-data to pick the
 * channel, sets up payment SDKs and UpmpConfig, and starts a background refresh of the cached
 * more-games file. purchaseItem sends each purchase to one of several payment flows by item
 * number, channel and SIM operator code. The flows shown here report back through GameNative.f
 * with GameNative.i(7) on success or GameNative.i(8) on failure. The static mIapItem carries the
 * item through the dialogs, callbacks, handler messages and activity results that follow a
 * purchase.
 */
package com.welsatec.racing2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.egame.terminal.smspay.EgamePay;
import cn.egame.terminal.smspay.EgamePayListener;

import com.chinaMobile.MobileAgent;
import com.welsatec.alipay.AlipayDelegate;
import com.welsatec.isp.IAPHandler;
import com.welsatec.isp.IAPListener;
import com.welsatec.isp.IspInfo;
import com.welsatec.unionpay.conf.UpmpConfig;
import com.welsatec.unionpay.service.UpmpService;
import com.umeng.analytics.MobclickAgent;
import com.unicom.woopensmspayment.UnicomWoOpenPaymentMainActivity;
import com.unicom.woopensmspayment.utiltools.DataTool;
import com.unicom.woopensmspayment.utiltools.ResourceTool;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mm.purchasesdk.Purchase;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GameActivity extends Activity
implements Handler.Callback, DialogInterface.OnClickListener
{
	private static String TAG = "GameActivity";
	private static String graphics = "graphics";
	/**
	 * Assigned first thing in onCreate; every static helper below dereferences it, so none may run
	 * before onCreate.
	 */
	public static GameActivity actInstance;	
	private Vibrator mVibrator;
	private GameView mView;
	private RelativeLayout mLayout;
	private Bundle mBundle;
	/**
	 * Default more-games link, replaced in onCreate by the online config value "MoreGameUrl" when
	 * that value is non-empty.
	 */
	private String mMoreGameUrl = "http://gameserver.example/games/";
	private ProgressDialog mProgressDialog = null;
	private IAPListener mListener = null;
	/**
	 * Item of the purchase in progress, read later by payment callbacks, handleMessage and
	 * onActivityResult; each purchaseItem call overwrites it, so only one purchase is tracked at a
	 * time.
	 */
	private static int mIapItem;
	/**
	 * Both flags are switched on in onCreate only for the channels "welsatec" and "yingyongbao";
	 * they enable the EgamePay and Wo branches of purchaseItem.
	 */
	private boolean mGame189Pay = false;
	private boolean mOpenwo = false;
	
	public static Object rtnActivity() {
		return actInstance;
	}
	
	public static String GetResourcePath() {
		return actInstance.getApplication().getPackageResourcePath();
    }
	
	public static String GetStoragePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + actInstance.getPackageName() + "/files/";
	}
	
	public static String GetPackageName() {
		return actInstance.getPackageName();
	}
	
	/**
	 * Caches the first successful NTP date so later GetDate calls skip the network.
	 */
	private static String mRealDate = "";
	
	/**
	 * Blocks on an NTP request with a 3000 ms timeout until one succeeds; a failure returns
	 * "0000-00-00" without caching, so the next call tries again.
	 */
	public static String GetDate() {
		if (mRealDate.length() > 0) {
			return mRealDate;
		}
		SntpClient client = new SntpClient();
		if(client.requestTime("1.us.pool.ntp.org", 3000))
		{
			// Current time is the NTP time plus the time elapsed since it was received; e.g. NTP
			// time 1,000,000 ms taken at elapsedRealtime 5,000 with elapsedRealtime now 8,000
			// gives 1,003,000 ms.
			long now = client.getNtpTime() + android.os.SystemClock.elapsedRealtime() - client.getNtpTimeReference();
			Date date = new Date(now);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
			mRealDate = format.format(date);
			
		} else {
			return "0000-00-00";
		}
		return mRealDate;
	}
	
	/**
     * 判断是否飞行模式
     * @return
     */
    @SuppressLint("InlinedApi")
	static boolean isAirplaneModeOn() {
         
        // API 16 and below read the System key; newer versions pass the Global key name instead,
        // and an unset value defaults to 0 (off).
        if(Build.VERSION.SDK_INT <= 16) //版本区分
        {
            return Settings.System.getInt(
                    actInstance.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }else{
        	return Settings.System.getInt(
                actInstance.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }        
 
    }
	
	/**
	 * Reads the manifest meta-data bundle loaded in onCreate.
	 */
	public static String GetMetaString(String key)
	{
		return actInstance.mBundle.getString(key);
	}
	
	public static int GetMetaInt(String key)
	{
		return actInstance.mBundle.getInt(key);
	}
    
    /**
     * Created in onCreate with this activity as callback, so UnionPay worker threads deliver their
     * results to handleMessage on the main thread.
     */
    private Handler mHandler = null;
    /**
     * Mode argument passed to UPPayAssistEx.startPayByJAR.
     */
    private String mMode = "00";
    private ProgressDialog mLoadingDialog = null;
    
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // Set before any other setup so static helpers and callbacks can reach this instance.
        actInstance = this;
        String path = Environment.getExternalStorageDirectory().getPath();
        Log.d(TAG, path);
        _dirChecker(path + "/Welsatec/");
        // Same directory that GetStoragePath returns and that the more-games files are written to.
        _dirChecker(path + "/Android/data/" + getPackageName() + "/files/");
        Display display = getWindowManager().getDefaultDisplay();
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
        // Stored statically before the GameView is constructed on the next line.
        GameView.mRotation = display.getRotation();
        
        mView = new GameView(getApplication());    
        
        try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 
			        PackageManager.GET_META_DATA);
			mBundle = ai.metaData;
			if (mBundle != null) {
				// Without meta-data GameNative.channel keeps whatever value it already had.
				GameNative.channel = mBundle.getString("UMENG_CHANNEL");
			}
			Log.i(TAG, GameNative.channel);
			// A channel containing "_" is only logged; startup carries on.
			if (GameNative.channel.contains("_")) {
				Log.e(TAG, "error channel with _ : " + GameNative.channel);
			}
		} catch (NameNotFoundException e) {
		}
        
        // Only these two channel names enable the operator-specific payment branches.
        if (GameNative.channel.equals("welsatec") || GameNative.channel.equals("yingyongbao")) {
        	mGame189Pay = true;
        	mOpenwo = true;
        }
        MobclickAgent.updateOnlineConfig(this);
        String url = MobclickAgent.getConfigParams(this, "MoreGameUrl");
        if (url.length() > 0) {
        	mMoreGameUrl = url;
        }
        mLayout = new RelativeLayout (this);
        mLayout.addView(mView);
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(mLayout);
        mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);  
        // GetImsi returns the SIM operator code; only the listed prefixes initialise the Purchase
        // SDK, and mListener stays null otherwise, which later gates MobileAgent calls and the
        // StartIap branch.
        String imsi = GetImsi();
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007") || imsi.startsWith("898600")) {
			IAPHandler iapHandler = new IAPHandler(this);
			mListener = new IAPListener(this, iapHandler);
			Purchase purchase = Purchase.getInstance();
			try {
				// A failure here is only printed, and init is still attempted.
				purchase.setAppInfo(GameNative.i(11), GameNative.i(12), 2);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				purchase.init(this, mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        mHandler = new Handler(this);
        // UnionPay settings come from GameNative's string table and must be in place before
        // UnionPay builds its first order.
        UpmpConfig.VERSION = GameNative.i(19);
        UpmpConfig.CHARSET = GameNative.i(20);
        UpmpConfig.TRADE_URL = GameNative.i(21);
        UpmpConfig.QUERY_URL = GameNative.i(22);
        UpmpConfig.MER_ID = GameNative.i(23);
        UpmpConfig.MER_BACK_END_URL = GameNative.i(24);
        UpmpConfig.SIGN_TYPE = GameNative.i(25);
        UpmpConfig.SECURITY_KEY = GameNative.i(26);
        
        UpdateMoreGame();
    }
    
    /**
     * mkdirs also creates missing parents; its result is ignored, so a failure surfaces later when
     * files are opened.
     */
    private void _dirChecker(String dir) {
        File f = new File(dir);
        
        if(!f.isDirectory()) {
        	f.mkdirs();
        }
    } 

    /**
     * True when the package manager knows the package; NameNotFoundException leaves packageInfo
     * null and yields false.
     */
    public boolean CheckInstalled(String identity) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(identity, 0);
        } catch (NameNotFoundException e) {
        	
        }
        if(packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
	protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    	// MobileAgent is only called when the Purchase SDK was set up in onCreate.
    	if (mListener != null) {
    	    MobileAgent.onPause(this);
    	}
    	mView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mListener != null) {
			MobileAgent.onResume(this);
		}
		mView.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops any vibration still running once the activity is no longer visible.
		mVibrator.cancel();
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first (non-repeated) back press reaches the default handling only when
		// GameNative.b(27) is false; every other key, and back while that flag is true, returns
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!GameNative.b(27)) {
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Finishes the activity, then kills this process at once instead of waiting for normal
	 * teardown.
	 */
	public void ExitGame() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * With an empty link nothing opens; the config value is fetched again so a later call may
	 * succeed.
	 */
	public void MoreGame() {
		if (mMoreGameUrl.length() > 0) {
			OpenURL(mMoreGameUrl);
		}
		else {
			mMoreGameUrl = MobclickAgent.getConfigParams(this, "MoreGameUrl");	
		}
	}
	
	/**
	 * Hops to the UI thread only to start a worker thread, so the file read and HTTP request never
	 * run on the main thread.
	 */
	public void UpdateMoreGame() {
		runOnUiThread(new Runnable() {
			public void run() {
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
						String path = Environment.getExternalStorageDirectory().getPath();
		                int version = 0;
		                DataInputStream dis = null;
						try {
		                	FileInputStream in = new FileInputStream(path + "/Android/data/" + getPackageName() + "/files/moregame.bin");
		                	dis = new DataInputStream(in);
		                	// The first four bytes of the cached file are its version; a missing
		                	// or unreadable file sends version 0.
		                	version = dis.readInt();
		                	dis.close();
		                } catch (FileNotFoundException e) {
		                	e.printStackTrace();
		                	version = 0;
		                } catch (IOException e) {
		                	e.printStackTrace();
		                	version = 0;
		                	try { dis.close(); } catch (IOException e1) {}
		                }
		                List<NameValuePair> params = new ArrayList<NameValuePair>();  
		                params.add(new BasicNameValuePair("version", String.valueOf(version)));
		                params.add(new BasicNameValuePair("game", GetPackageName()));
		                byte [] body = Post2("http://gameserver.example/GameServer/MoreGame2", params);
		                // The reply is saved only when non-empty and its first byte is not -1;
		                // otherwise the existing cached file stays.
		                if (body != null && body.length > 0 && body[0] != -1) {
		                	System.out.print("save more game file");
		                	SaveMoreGame(body);
		                }
					}
				});
				thread.start();				
			}
		});
		
		
	}
	
	/**
	 * Replaces the whole cached file (append is false); its first int becomes the version
	 * UpdateMoreGame sends next time.
	 */
	public void SaveMoreGame(byte[] body) {
		FileOutputStream os = null;
		try {
			String path = Environment.getExternalStorageDirectory().getPath();
			os = new FileOutputStream(path + "/Android/data/" + getPackageName() + "/files/moregame.bin", false);
			os.write(body);
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (os != null) try { os.close(); } catch (IOException e1) {}
		}
	}
	
	/**
	 * Expects a version int and an entry count, then for each entry three int-length-prefixed
	 * blocks: a UTF-8 string, icon bytes saved as icon<i>.png, and picture bytes saved as
	 * pic<i>.png.
	 */
	public void ParseMoreGame(byte[] body) {
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		DataInputStream dis = new DataInputStream(in);
		FileOutputStream os = null;
		try {			
			int version = dis.readInt();
			int count = dis.readInt();
			// Each block must fit this 1,048,576-byte buffer.
			byte []buffer = new byte[1024*1024];
			for (int i = 0; i < count; ++i) {
				// get icon string
				int size = dis.readInt();
				// size becomes the count that read actually returns, and that count is what gets
				// decoded or written.
				size = dis.read(buffer, 0, size);
				String s = new String(buffer, 0, size, "utf-8");				
				//save icon image
				size = dis.readInt();
				size = dis.read(buffer, 0, size);
				String path = Environment.getExternalStorageDirectory().getPath();
				os = new FileOutputStream(path + "/Android/data/" + getPackageName() + "/files/icon" + i + ".png", false);
				os.write(buffer, 0, size);
				os.flush();
				os.close();
				//save pic image
				size = dis.readInt();
				size = dis.read(buffer, 0, size);
				os = new FileOutputStream(path + "/Android/data/" + getPackageName() + "/files/pic" + i + ".png", false);
				os.write(buffer, 0, size);
				os.flush();
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (os != null) try { os.close(); } catch (IOException e1) {}
		}
	}
	
	/**
	 * Falls back to Settings.Secure.ANDROID_ID when the telephony device id is null.
	 */
	public String GetDeviceId() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        String id = telephonyManager.getDeviceId();
        if(id == null) {
            id = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        return id;
	}
	
	/**
	 * Returns the SIM operator code from getSimOperator, which purchaseItem and onCreate compare
	 * against prefixes.
	 */
	public String GetImsi() {
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getSimOperator();
	}
	
	public void OpenURL (String url) {		
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));		
		startActivity(it);
	}
	
	public void OnVibrator() {
		mVibrator.vibrate(200);	
	}
	
	/**
	 * Posts a "getrank" request with the device id to the RANK_URL meta-data address on a worker
	 * thread; the reply is only logged.
	 */
	public void ShowLeaderBoard() {
		runOnUiThread(new Runnable() {
			public void run() {
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();  
		                params.add(new BasicNameValuePair("action", "getrank"));  
		                params.add(new BasicNameValuePair("userid", GetDeviceId()));  
		                String r = Post(GetMetaString("RANK_URL"), params);
		                if (r != null) {
		                	Log.d(TAG, r);
		                }
					}
				});
				thread.start();				
			}
		});
		
	}
	
	/**
	 * Opens the text prompt; confirmed text is handled in onClick.
	 */
	public void ShowCharge() {
		onShowPromptDialog();
	}
	
	public void RateGame() {
		ShowAppPage(this.getPackageName());	
	}
	
	public void ShowAppPage(String packagename)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse("market://details?id=" + packagename) 
		));
	}
	
	/**
	 * This activity listens to both buttons, and onClick acts only on the positive one.
	 */
	public void onShowPromptDialog() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				View view = LayoutInflater.from(GameActivity.this).inflate(R.layout.prompt_view,null);  
			    AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
			    builder.setTitle(R.string.gift);
			    builder.setIcon(R.drawable.ic_launcher);
			    builder.setView(view);
			    builder.setPositiveButton(R.string.confirm, GameActivity.this);
			    builder.setNegativeButton(R.string.cancel,GameActivity.this);			   
			    builder.create().show();
			}
		});
	}
	
	/**
	 * Blocking form POST encoded as UTF-8; returns the body only for HTTP 200, and null for any
	 * other status or an exception.
	 */
	public String Post(String url, List<NameValuePair> params) {
		String strResult = "";  		
        HttpPost httpRequest = new HttpPost(url);
        try {  
        	httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
        	HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);  
        	if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
        		strResult = EntityUtils.toString(httpResponse.getEntity());  
        		Log.d(TAG, strResult);
        		return strResult;
        	} else {
        		Log.d(TAG, "post error");
        	}
        	
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (UnsupportedEncodingException e) {  
            e.printStackTrace();
        } catch (IOException e) {  
            e.printStackTrace();
        }
        return null;
	}
	
	/**
	 * Same as Post but returns the raw body bytes, or null on a non-200 status or an exception.
	 */
	public byte [] Post2(String url, List<NameValuePair> params) {
        HttpPost httpRequest = new HttpPost(url);
        try {  
        	httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
        	HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);  
        	if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
        		return EntityUtils.toByteArray(httpResponse.getEntity());  
        	} else {
        		Log.d(TAG, "post error");
        	}
        	
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (UnsupportedEncodingException e) {  
            e.printStackTrace();
        } catch (IOException e) {  
            e.printStackTrace();
        }
        return null;
	}	
	
	/**
	 * Analytics calls are posted to the UI thread so native code can raise them from any thread.
	 */
	public void OnGameAnalytics(final String type)  //post事件
	{
		runOnUiThread(new Runnable() {
			public void run() {
				MobclickAgent.onEvent(actInstance, type);
			}
		});		
	}
	public void OnGameAnalytics(final String type, final String name)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				MobclickAgent.onEvent(actInstance, type, name);
			}
		});		
	}
	public void OnGameAnalyticsEventBegin(final String type)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				MobclickAgent.onEventBegin(actInstance, type);			
			}
		});		
	}
	public void OnGameAnalyticsEventEnd(final String type)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				MobclickAgent.onEventEnd(actInstance, type);
			}
		});	
	}
		
	/**
	 * Routing: airplane mode fails at once; items above 10000 use UnionPay with the offset removed
	 * (10003 prices item 3); 101 to 10000 use Alipay; 100 and below choose by channel, flags and
	 * SIM operator code.
	 */
	public void purchaseItem(int item) { 		//应用内支付
		mIapItem = item;
		if (isAirplaneModeOn()) {
			// GameNative.i(8) is the failure code reported by every failing branch here, as
			// GameNative.i(7) is for success.
			GameNative.f(mIapItem, GameNative.i(8));
		} else if (item > 10000) {
			UnionPay(Iap.GetPriceByFen(item - 10000), Iap.GetDesc(item - 10000));
		} else if (item > 100) {
			runOnUiThread(new Runnable() {
				public void run() {
					AlipayDelegate.Pay(GameActivity.this, mIapItem);
				}
			});
		} else if (item <= 100) { // mIapItem < 101
            String imsi = GetImsi();
			// EgamePay is used only when mGame189Pay is set, the operator code starts with 46003
			// and the item is 30 or lower.
			if (mGame189Pay && imsi.startsWith("46003") && item <= 30) {//电信支付
				runOnUiThread(new Runnable() {
					public void run() {						
						EgamePay.pay(GameActivity.this, IspInfo.GetOrderIdGame189(mIapItem), new EgamePayListener() {

							@Override
							public void paySuccess(String paycode) {
								GameNative.f(mIapItem, GameNative.i(7));
								Toast.makeText(actInstance, "道具("
										+ Iap.GetDesc(mIapItem)
										+ ")支付成功。", Toast.LENGTH_LONG).show();
								
							}

							@Override
							public void payFailed(String paycode, int errorInt) {
								GameNative.f(mIapItem, GameNative.i(8));
								Toast.makeText(actInstance, "道具("
										+ Iap.GetDesc(mIapItem)
										+ ")支付失败：" + errorInt, Toast.LENGTH_LONG)
										.show();

							}

							@Override
							public void payCancel(String paycode) {
								GameNative.f(mIapItem, GameNative.i(8));
								Toast.makeText(actInstance, "道具("
										+ Iap.GetDesc(mIapItem)
										+ ")支付操作被取消。", Toast.LENGTH_LONG).show();

							}
						});
					}
				});
			} else if (GameNative.channel.equals("openwo") || (mOpenwo && imsi.startsWith("46001") && item <= 30)) {
			// Reached for any item up to 100 on the "openwo" channel, or with mOpenwo, operator
			// prefix 46001 and item 30 or lower; the result comes back through onActivityResult
			// under ResourceTool.SDK_DATA_REQ.
			String cpTradeId = DataTool.getUUID();
			Intent intent = new Intent(this, UnicomWoOpenPaymentMainActivity.class);  
			Bundle bundle = new Bundle();  
			bundle.putString("appId", "YOUR_WO_APP_ID");
			bundle.putString("productId", IspInfo.GetOrderIdWo(mIapItem));  
			bundle.putString("money", Iap.GetPriceWo(mIapItem)); 
			bundle.putString("cpTradeId", cpTradeId);  
			bundle.putString("appName", "3D太空飞车-巅峰竞速"); //业务名称  
			bundle.putString("company", "示例游戏公司"); //合作商公司名称  
			bundle.putString("product", Iap.GetDesc(mIapItem));//商品名称  
			bundle.putString("developerServicePhone", "02800000000");//开发者服务电话 
			intent.putExtras(bundle);  
			startActivityForResult(intent,ResourceTool.SDK_DATA_REQ);  	
				} else if (mListener != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							showProgressDialog();
							mListener.StartIap(actInstance, mIapItem);
							dismissProgressDialog();
						}
					});
				} else {
		            // Remaining small items with no matching operator flow go to Alipay.
		            runOnUiThread(new Runnable() {
		                public void run() {
		                    AlipayDelegate.Pay(GameActivity.this, mIapItem);
		                }
		            });
				}
		}

	}
	
	/**
	 * Creates the dialog lazily, reuses it afterwards, and skips show() when it is already
	 * showing.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("please waiting...");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	/**
	 * Does nothing when no dialog exists or it isn't showing.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	public void SnapShot() {
		mView.SnapShot();
	}
	
	public static void OnScreenShot(Bitmap bmp) {		
	}
	
	/**
	 * Request code 10 with mIapItem of 1000 or more is read as a UnionPay result; e.g. item 10003
	 * with pay_result "success" reports GameNative.f(10003, GameNative.i(7)), and a pay_result
	 * other than the three listed reports nothing.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {  
        case 10:    
        	//当从银联支付控件里后退下时，data字段为null
            if (mIapItem >= 1000) {
            	// Null data means the user backed out of the UnionPay screen, which counts as
            	// failure.
            	if (data == null) {
            		GameNative.f(mIapItem, GameNative.i(8));
            		return;
            	}
            	String str = data.getExtras().getString("pay_result");                                  
            	if(str.equalsIgnoreCase("success")){    
            		GameNative.f(mIapItem, GameNative.i(7));
            	}else if(str.equalsIgnoreCase("fail")){   
            		GameNative.f(mIapItem, GameNative.i(8));
            	}else if(str.equalsIgnoreCase("cancel")){   
            		GameNative.f(mIapItem, GameNative.i(8));
            	}
            	break; 
            }
            super.onActivityResult(requestCode, resultCode, data);   
            break;
        default:  
            break;
        }  
        super.onActivityResult(requestCode, resultCode, data);
        
        // A "result" extra of 0 is success; anything else, including a missing extra that defaults
        // to 1, is failure, and mIapItem is then cleared to 0.
        if (requestCode == ResourceTool.SDK_DATA_REQ) {
        	if (data.getIntExtra("result", 1) == 0) {
        		GameNative.f(mIapItem, GameNative.i(7));
        	} else {
        		GameNative.f(mIapItem, GameNative.i(8));
        	}
        	mIapItem = 0;
        }
    }
	
    /**
     * Shows a loading dialog on the UI thread, then a worker thread requests a transaction number
     * through UpmpService.trade and posts it, or null, to mHandler for handleMessage.
     */
    private void UnionPay(final String price, final String desc) {
    	        runOnUiThread(new Runnable() {  
    	            public void run() {  
    	            	mLoadingDialog = ProgressDialog.show(actInstance, "UnionPay" , "正在努力的获取tn中,请稍候...", true);  
    	            	Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run() {
		    	                Map<String, String> req = new HashMap<String, String>();
		    	                req.put("version", UpmpConfig.VERSION);// 版本号
		    	                req.put("charset", UpmpConfig.CHARSET);// 字符编码
		    	                req.put("transType", "01");// 交易类型
		    	                req.put("merId", UpmpConfig.MER_ID);// 商户代码
		    	                req.put("backEndUrl", UpmpConfig.MER_BACK_END_URL);// 通知URL
		    	                req.put("frontEndUrl", UpmpConfig.MER_FRONT_END_URL);// 前台回显的地址
		    	                req.put("orderDescription", desc);// 订单描述
		    	                req.put("orderTime", new SimpleDateFormat(
		    	                        "yyyyMMddHHmmss").format(new Date()));// 订单发送时间
		    	                req.put("orderTimeout", "20141201100000");// 订单超时时间
		    	                // Order number is the channel, the literal "split" and the current
		    	                // time formatted yyyyMMddHHmmss.
		    	                req.put("orderNumber", GameNative.channel + "split" + new SimpleDateFormat(
		    	                        "yyyyMMddHHmmss").format(new Date()));// 订单号
		    	                // Price string comes from Iap.GetPriceByFen via purchaseItem.
		    	                req.put("orderAmount", price);// 交易金额
		    	                req.put("orderCurrency", "156");// 交易币种
		    	                Map<String, String> merReservedMap = new HashMap<String, String>();
		    	                merReservedMap.put("test", "test");
		    	                req.put("merReserved",UpmpService.buildReserved(merReservedMap));// 请求方保留域
		    	                Map<String, String> resp = new HashMap<String, String>();
		    	                // 调用后台交易接口
		    	                boolean result = UpmpService.trade(req, resp);
		    	                		  
		    	                // 处理返回结果。
		    	                Message msg = mHandler.obtainMessage();
		    	                if (result) {
		    	                	// The transaction number the UnionPay activity needs; a failed
		    	                	// trade posts null instead.
		    	                	String tn = resp.get("tn");
		    	                	// 成功,获取tn号
		    	    				msg.obj = tn;
		    	                } else {
		    	                    // 失败，交易失败。
		    	    				msg.obj = null;
		    	                }
		    	    			mHandler.sendMessage(msg);
							}
						});
    	            	thread.start();
    	            } 
    	        }); 
    }
    
    /**
     * Runs on the main thread; dismisses the loading dialog that UnionPay opened, then either
     * starts payment or reports failure and shows an alert.
     */
    public boolean handleMessage(Message msg) {
		Log.e("UnionPay", " " + msg.obj);
        if (mLoadingDialog.isShowing() ) {
            mLoadingDialog.dismiss(); 
        }
	    // 如果返回的结果为不为null且长度不为0，则表示获得tn成功，否则获取tn失败
		if (msg.obj != null && ((String) msg.obj).length() != 0) {
			String tn = (String) msg.obj;
			Log.d("UnionPay", tn);
			// onActivityResult's request-code-10 branch handles a pay_result extra for items of
			// 1000 and up.
			UPPayAssistEx.startPayByJAR(GameActivity.this, PayActivity.class, null, null, tn, mMode);
		} else {
		    /**
		     *获取交易流水号失败,弹出提示框
		     **/
		    GameNative.f(GameActivity.mIapItem, GameNative.i(8));
		    AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
	        builder.setTitle("错误提示");
	        builder.setMessage("网络连接失败,请重试!");
	        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }
	        });
	        builder.create().show();
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the confirm button is acted on, and empty input is ignored; the text and its length
		// go to native code.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			EditText t = ((AlertDialog)dialog).findViewById(R.id.editText_prompt);
			String str = t.getText().toString();
			if (str.length() > 0) {
				GameNative.OnInputText(str, str.length());
			}
		}
	}
	
	/**
	 * Blocking request; true only when the reply body is exactly "success", while an HTTP failure
	 * (null) or any other reply gives false.
	 */
	public boolean VerifyPromCode(String code, String game) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("game", game));
		String r = Post("http://gameserver.example/GameServer/VerifyPromCode", params);
		if ("success".equals(r)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Shows the toast on the UI thread so callers on any thread can use it.
	 */
	void ShowToastText(final String text) {
		runOnUiThread(new Runnable()
		{
			public void run() {
				Toast.makeText(GameActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
