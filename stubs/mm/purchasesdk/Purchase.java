package mm.purchasesdk;

import android.content.Context;

/* Stand-in for China Mobile's MM purchase SDK: no carrier billing here, so every order answers
 * ORDER_FAILED unless a test calls setTestPaid(true); an order before init with app info fails too. */
public class Purchase
{
	public static final int INIT_OK = 100;
	public static final int INIT_FAILED = 101;
	public static final int ORDER_OK = 102;
	public static final int ORDER_FAILED = 103;
	private static Purchase sInstance;
	private static boolean sPaid = false;
	public String mAppId;
	public String mAppKey;
	public OnPurchaseListener mListener;

	public static synchronized Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	public static void setTestPaid(boolean paid) {
		sPaid = paid;
	}

	public void setAppInfo(String appId, String appKey, int type) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		mListener = listener;
		listener.onInitFinish(mAppId != null && mAppId.length() > 0 ? INIT_OK : INIT_FAILED);
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		boolean ready = mListener != null && payCode.startsWith(mAppId);
		listener.onBillingFinish(ready && sPaid ? ORDER_OK : ORDER_FAILED);
	}
}
