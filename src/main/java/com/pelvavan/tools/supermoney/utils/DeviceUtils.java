/*
 * Reads the default display's metrics through the window service and derives two values from them:
 * the density in dpi and the diagonal size in whole inches. Each public getter takes a fresh
 * snapshot through getDisplayMetrics.
 */
package com.pelvavan.tools.supermoney.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DeviceUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getMetrics(metric);
        return metric;
    }

    public static int getDpi(Context context) {
        int dpiValue;
        // On SDK levels up to and including Cupcake, the fixed default density is returned instead
        // of densityDpi.
        if (Env.getSDKLevel() <= Build.VERSION_CODES.CUPCAKE) {
            dpiValue = DisplayMetrics.DENSITY_DEFAULT;
        } else {
            DisplayMetrics dm = getDisplayMetrics(context);
            dpiValue = dm.densityDpi;
        }
        return dpiValue;
    }

    /**
     * 获取设备屏幕尺寸
     *
     * @param context
     * @return 屏幕尺寸（英寸）
     */
    public static int getInchScreenSize(Context context) {
        DisplayMetrics metric = getDisplayMetrics(context);
        return getInchScreenSize(context, metric);
    }

    private static int getInchScreenSize(Context context, DisplayMetrics metric) {
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）

        // Pixels divided by dots per inch give each side in inches. For example, 1080 px at 400
        // xdpi is 2.7 in and 1920 px at 400 ydpi is 4.8 in, so the diagonal is about 5.5 and the
        // int cast returns 5.
        float xin = width / metric.xdpi;
        float yin = height / metric.ydpi;

        return (int) Math.sqrt(xin * xin + yin * yin);
    }
}
