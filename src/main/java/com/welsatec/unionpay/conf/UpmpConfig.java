/*
 * Holds the UnionPay merchant settings as mutable statics that UpmpService reads on each call;
 * only CHARSET and SIGN_TYPE start non-empty.
 */
package com.welsatec.unionpay.conf;

/* 银联手机支付的配置, 由GameActivity.onCreate从引擎取得 */
public class UpmpConfig
{
	public static String VERSION = "";
	public static String CHARSET = "UTF-8";
	public static String TRADE_URL = "";
	public static String QUERY_URL = "";
	public static String MER_ID = "";
	public static String MER_BACK_END_URL = "";
	public static String MER_FRONT_END_URL = "";
	public static String SIGN_TYPE = "MD5";
	public static String SECURITY_KEY = "";
}
