package cn.egame.terminal.smspay;

/* Stand-in for China Telecom's Egame SMS pay SDK: the listener it answers. */
public interface EgamePayListener
{
	void paySuccess(String paycode);
	void payFailed(String paycode, int errorInt);
	void payCancel(String paycode);
}
