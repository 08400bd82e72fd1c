/*
 * Reports the SDK level of the running platform.
 */
package com.pelvavan.tools.supermoney.utils;

import android.os.Build;

/**
 * 运行环境
 */
public class Env {
	public static int getSDKLevel() {
		return Build.VERSION.SDK_INT;
	}
}
