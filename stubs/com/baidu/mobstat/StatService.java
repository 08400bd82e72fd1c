/*
 * Stand-in for the analytics SDK's StatService, which no package registry serves.
 * It keeps the members the project calls and only logs them; no statistics leave the device.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void setAppKey(String appKey) {
		Log.d(TAG, "setAppKey " + appKey);
	}

	public static void setAppChannel(String channel) {
		Log.d(TAG, "setAppChannel " + channel);
	}

	/**
	 * Interval only logged; unlike the SDK, no send schedule exists.
	 */
	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
		Log.d(TAG, "setSendLogStrategy " + strategy + " " + interval);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}
}
