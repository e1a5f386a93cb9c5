/*
 * Declares the native entry points of the game library, loaded once at class initialisation;
 * channel is a shared static string, empty until set.
 */
package com.welsatec.racing2;

/* 游戏引擎(libgame)的JNI接口 */
public class GameNative
{
	public static String channel = "";
	
	static {
		System.loadLibrary("game");
	}
	
	// 支付结果回调
	public static native void f(int item, String result);
	// 引擎字符串表
	public static native String i(int index);
	// 引擎状态查询
	public static native boolean b(int index);
	// 输入框文字
	public static native void OnInputText(String text, int length);
}
