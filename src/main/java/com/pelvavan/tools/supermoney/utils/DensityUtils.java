/*
 * Reads screen density and screen size from the default display and keeps them in static fields,
 * with -1 meaning not read yet. Only the first call for each value queries the WindowManager;
 * later calls return the stored number and ignore their context. Width and height are read
 * together, so asking for either one fills both.
 */
package com.pelvavan.tools.supermoney.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 通过获取的context信息得到当前的density
 */
public final class DensityUtils {
	private static float density = -1f;
	private static int SCREEN_WIDTH = -1;
	private static int SCREEN_HEIGHT = -1;
	public static float get(final Context context) {
		if(density == -1f) {
			final DisplayMetrics dm = new DisplayMetrics(); 
			final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
			wm.getDefaultDisplay().getMetrics(dm); 
			density = dm.density;
		}
		return density;
	}

	
	private static void setScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay();
		SCREEN_WIDTH = display.getWidth();
		SCREEN_HEIGHT = display.getHeight();
	}

	public static int getScreenWidth(Context context) {
		if (SCREEN_WIDTH == -1)	setScreenSize(context);
		return SCREEN_WIDTH;
	}

	public static int getScreenHeight(Context context) {
		if (SCREEN_HEIGHT == -1) setScreenSize(context);
		return SCREEN_HEIGHT;
	}
}
