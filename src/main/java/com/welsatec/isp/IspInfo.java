/*
 * Turns an item number into each carrier's billing code; for example, item 5 gives "TOOLS5",
 * "005", or engine string 11 followed by "05".
 */
package com.welsatec.isp;

import com.welsatec.racing2.GameNative;

/* 各运营商的道具计费代码 */
public class IspInfo
{
	// 电信爱游戏短信计费别名
	public static String GetOrderIdGame189(int item) {
		return "TOOLS" + item;
	}
	
	// 联通沃商店计费点
	public static String GetOrderIdWo(int item) {
		return String.format("%03d", item);
	}
	
	// 移动MM计费代码: 应用编号加两位道具序号
	public static String GetOrderIdMM(int item) {
		return GameNative.i(11) + String.format("%02d", item);
	}
}
