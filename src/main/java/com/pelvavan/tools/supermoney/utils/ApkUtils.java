/*
 * Offers helpers for installed apps and APK files: it looks up installed packages, opens the
 * system screens that install, uninstall or show a package in a market app, and reads an APK
 * file's icon, label, package name and version without installing it. getApkFileInfo parses the
 * archive by reflection through the framework's package parser, then points a new AssetManager at
 * the archive. It wraps that in a Resources object so the archive's own resource IDs resolve to
 * its icon and label, and fills an AppInfoData with the result. Every method is static and no
 * state is shared between calls.
 */
package com.pelvavan.tools.supermoney.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.pelvavan.tools.framework.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApkUtils {
	
	/**
	 * Class names that getApkFileInfo loads with Class.forName; any of them being absent ends in
	 * the catch and a null result.
	 */
	private final static String PATH_PACKAGE_PARSER ="android.content.pm.PackageParser"; 
	private final static String PATH_ASSET_MANAGER ="android.content.res.AssetManager";

    /**
     * Queries with flags 0; a package that is not installed raises NameNotFoundException, which is
     * swallowed, so callers just get null.
     */
    public static ApplicationInfo getApkInfo(PackageManager pkgMgr,
            String packageName) {
        ApplicationInfo appinfo = null;

        try {
            appinfo = pkgMgr.getApplicationInfo(packageName, 0);
            if (appinfo != null) {
                return appinfo;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return null;
    }

    public static ApplicationInfo getApkInfo(Context context,
            String packageName) {
        PackageManager pkgMgr = context.getPackageManager();
        return getApkInfo(pkgMgr, packageName);
    }

    public static void installApk(Activity activity, String apkPath) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (!apkPath.startsWith("file://")) {
            apkPath = "file://" + apkPath;
        }
        installIntent.setDataAndType(Uri.parse(apkPath),
                "application/vnd.android.package-archive");
        activity.startActivityForResult(installIntent, 0);
    }

    /**
     * The "package:" URI names the app to remove; requestCode lets the caller match the result in
     * onActivityResult.
     */
    public static void unInstallApk(Activity activity, String packageName,
            int requestCode) {
        Intent it = new Intent(Intent.ACTION_DELETE);
        it.setData(Uri.parse("package:".concat(packageName)));
        activity.startActivityForResult(it, requestCode);
    }

    /**
     * Opens the market details page for packageName; when no app handles market URIs,
     * startActivity throws ActivityNotFoundException and a long toast is shown instead.
     */
    public static void startApkInfoByMarket(Context activity, String packageName) {
        String url = "market://details?id=" + packageName;
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setData(Uri.parse(url));
        try {
            activity.startActivity(installIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_market_found,
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 获取apk包的信息：版本号，图标等
     * 
     * @param apkPath
     *            apk包的绝对路径
     * @return apk包的信息，失败时返回null
     */
    public static AppInfoData getApkFileInfo(Context ctx,String apkPath) {
    	System.out.println(apkPath);
		File apkFile = new File(apkPath);
		// The suffix check ignores case, so "Game.APK" passes, while a missing file or another
		// extension returns null at once.
		if(!apkFile.exists() || !apkPath.toLowerCase().endsWith(".apk")){
			System.out.println("file path is not correct");
			return null;
		}
		AppInfoData app;
		try {
			//反射得到pkgParser
			Class<?> pkgParserCls = Class.forName(PATH_PACKAGE_PARSER);
			Class<?>[] typeArgs = {String.class};
			// Gets the constructor taking one String, which receives the archive path below.
			Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
			Object[] valueArgs = { apkPath };
			Object pkgParser = pkgParserCt.newInstance(valueArgs);
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			//反射得到pkgParser.parsePackage(...)方法
			typeArgs = new Class<?>[4];
			typeArgs[0] = File.class;
			typeArgs[1] = String.class;
			typeArgs[2] = DisplayMetrics.class;
			typeArgs[3] = Integer.TYPE;
			// getDeclaredMethod needs this exact parameter list of File, String, DisplayMetrics
			// and int; if it is absent, NoSuchMethodException falls to the catch and the method
			// returns null.
			Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
			valueArgs = new Object[4];
            valueArgs[0] = new File(apkPath);
            valueArgs[1] = apkPath;
            valueArgs[2] = metrics;
            valueArgs[3] = 0;
            //反射调用pkgParser.parsePackage获得PackageParser$Package
            Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser,valueArgs);
            if(pkgParserPkg==null){
            	return null;
            }

            // 应用程序信息
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
			if(appInfoFld.get(pkgParserPkg) == null){
				return null;
			}
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
			// A fresh AssetManager plus addAssetPath(apkPath) loads the archive's resources, so
			// the icon and label IDs below are looked up in the APK rather than in this app.
			Class<?> assetMagCls = Class.forName(PATH_ASSET_MANAGER);
			Object assetMag = assetMagCls.newInstance();
			typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",typeArgs);
			valueArgs = new Object[1];
			valueArgs[0] = apkPath;
			assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
			Resources res = ctx.getResources();
			typeArgs = new Class[3];
			typeArgs[0] = assetMag.getClass();
			// The constructor is matched on the runtime classes of this context's metrics and
			// configuration, and reusing them makes the archive's drawables match this screen.
			typeArgs[1] = res.getDisplayMetrics().getClass();
			typeArgs[2] = res.getConfiguration().getClass();
			Constructor<Resources> resCt = Resources.class.getConstructor(typeArgs);
			valueArgs = new Object[3];
			valueArgs[0] = assetMag;
			valueArgs[1] = res.getDisplayMetrics();
			valueArgs[2] = res.getConfiguration();
			res = resCt.newInstance(valueArgs);
			app = new AppInfoData();
			if (info != null) {
				// 获取icon
				if (info.icon != 0) {
					Drawable iconDraw =	res.getDrawable(info.icon);
					app.setAppicon(iconDraw);
					//获取名称
					if (info.labelRes != 0) {
						String neme = res.getText(info.labelRes).toString();
						app.setAppname(neme);
					}else{
						String apkName = apkFile.getName();
						app.setAppname(apkName.substring(0,apkName.lastIndexOf(".")));
					}
					//获取包名
					String pkgName = info.packageName;
					app.setApppackage(pkgName);
				}else{
					return null;
				}
			}else{
				return null;
			}
			PackageManager pm = ctx.getPackageManager();
			// Version data comes from the public getPackageArchiveInfo; when it returns null,
			// appversion stays null and appVersionCode stays 0.
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
			if(packageInfo!=null){
				app.setAppversion(packageInfo.versionName);
				app.setAppVersionCode(packageInfo.versionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			app = null;
		}
		return app;
	}

      
    /**
     * Holds what getApkFileInfo read from an archive; fields it did not fill keep their defaults,
     * null or 0.
     */
    public static class AppInfoData {

        private Drawable appicon;

        private String appname;

        private String appversion;

        private int appVersionCode;

        public int getAppVersionCode() {
            return appVersionCode;
        }

        public void setAppVersionCode(int appversionCode) {
            this.appVersionCode = appversionCode;
        }

        private String apppackage;

        public Drawable getAppicon() {
            return appicon;
        }

        public void setAppicon(Drawable appicon) {
            this.appicon = appicon;
        }

        public String getAppname() {
            return appname;
        }

        public void setAppname(String appname) {
            this.appname = appname;
        }

        public String getAppversion() {
            return appversion;
        }

        public void setAppversion(String appversion) {
            this.appversion = appversion;
        }

        public String getApppackage() {
            return apppackage;
        }

        public void setApppackage(String apppackage) {
            this.apppackage = apppackage;
        }

    }
}
