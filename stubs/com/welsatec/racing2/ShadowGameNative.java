package com.welsatec.racing2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/* Stand-in for the native engine (libgame), registered in robolectric.properties: skips loading the
 * library, records what the Java side hands to the engine, and answers i(n) and b(n) from a table of
 * this machine's values. It knows none of the game's hidden strings: other indexes answer "i(n)". */
@Implements(GameNative.class)
public class ShadowGameNative
{
	public static final List<String> results = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
	public static final Map<Integer, Boolean> flags = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
	private static final Map<Integer, String> TABLE = new HashMap<Integer, String>();
	static {
		TABLE.put(11, "local0000001");
		TABLE.put(12, "local-mm-appkey");
		TABLE.put(19, "1.0.0");
		TABLE.put(20, "UTF-8");
		TABLE.put(21, "http://127.0.0.1/gateway/merchant/trade");
		TABLE.put(22, "http://127.0.0.1/gateway/merchant/query");
		TABLE.put(23, "local-merchant");
		TABLE.put(24, "http://127.0.0.1/notify");
		TABLE.put(25, "MD5");
		TABLE.put(26, LocalServers.SECURITY_KEY);
	}

	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	protected static void f(int item, String result) {
		results.add(item + ":" + result);
	}

	@Implementation
	protected static String i(int index) {
		String s = TABLE.get(index);
		return s != null ? s : "i(" + index + ")";
	}

	@Implementation
	protected static boolean b(int index) {
		return Boolean.TRUE.equals(flags.get(index));
	}

	@Implementation
	protected static void OnInputText(String text, int length) {
		texts.add(text + ":" + length);
	}
}
