/*
 * Maps item numbers 1 to 8 to a name and a price in fen; any other number gets "" and 0.
 * GetPriceWo writes fen as yuan, for example 200 becomes "2.00".
 */
package com.welsatec.racing2;

/* 道具表: 编号对应名称和价格(分) */
public class Iap
{
	private static final String [] DESC = {
		"", "2000金币", "5000金币", "12000金币", "能量护盾", "氮气加速", "新手礼包", "解锁全部赛道", "解锁全部飞车"
	};
	private static final int [] PRICE = {
		0, 200, 400, 800, 200, 200, 600, 1000, 1500
	};
	
	public static String GetDesc(int item) {
		return item > 0 && item < DESC.length ? DESC[item] : "";
	}
	
	public static String GetPriceByFen(int item) {
		return String.valueOf(item > 0 && item < PRICE.length ? PRICE[item] : 0);
	}
	
	// 沃商店以元为单位
	public static String GetPriceWo(int item) {
		int fen = Integer.parseInt(GetPriceByFen(item));
		return String.format("%d.%02d", fen / 100, fen % 100);
	}
}
