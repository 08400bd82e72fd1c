/*
 * Sets up StatService once, on the first getInstance call, and then reports activity resume and
 * pause to it. The singleton keeps the activity passed in last, and both report calls use that
 * activity.
 */
package com.brivino.widget.cat;

import android.app.Activity;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

public class BaiduStatUtils {
	private static final String APP_KEY = "YOUR_BAIDU_APP_KEY";
	private static BaiduStatUtils instance;
	private Activity mActivity;

	private BaiduStatUtils(Activity context) {
		mActivity = context;

		StatService.setAppKey(APP_KEY);
		StatService.setAppChannel(context.getString(R.string.channel_id));
		StatService.setSendLogStrategy(context, SendStrategyEnum.ONCE_A_DAY, 0);
	}

	public static BaiduStatUtils getInstance(Activity activity) {
		if (instance == null) {
			instance = new BaiduStatUtils(activity);
		} else {
			// Setup runs only once. Later calls only change which activity the singleton holds.
			instance.mActivity = activity;
		}
		return instance;
	}

	public void onActivityResume() {
		StatService.onResume(mActivity);
	}

	public void onActivityPause() {
		StatService.onPause(mActivity);
	}

}
