package mm.purchasesdk;

/* Stand-in for China Mobile's MM purchase SDK: the listener that Purchase answers. */
public interface OnPurchaseListener
{
	void onInitFinish(int code);
	void onBillingFinish(int code);
}
