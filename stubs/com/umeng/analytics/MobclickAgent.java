package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Umeng analytics SDK with online config (the versions on Maven Central lack
 * online config and timed events): keeps the events in a list on this machine; online config
 * has no server here and answers "" for every key. */
public class MobclickAgent
{
	public static final List<String> events = new ArrayList<String>();

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void onPause(Context context) {
		events.add("onPause");
	}

	public static void onResume(Context context) {
		events.add("onResume");
	}

	public static void onEvent(Context context, String type) {
		events.add("onEvent " + type);
	}

	public static void onEvent(Context context, String type, String label) {
		events.add("onEvent " + type + " " + label);
	}

	public static void onEventBegin(Context context, String type) {
		events.add("onEventBegin " + type);
	}

	public static void onEventEnd(Context context, String type) {
		events.add("onEventEnd " + type);
	}
}
