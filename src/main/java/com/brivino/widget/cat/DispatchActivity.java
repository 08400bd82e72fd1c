/*
 * Routes a widget tap and then closes itself. If the package named by SUPERMONEY_PKG_NAME is
 * installed, it launches that app; otherwise it opens HomeActivity.
 */
package com.brivino.widget.cat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.pelvavan.tools.supermoney.utils.ApkUtils;

public class DispatchActivity extends Activity {
	private static final String SUPERMONEY_PKG_NAME = "com.pelvavan.tools.supermoney";

	@Override
	protected void onStart() {
		super.onStart();
		ApplicationInfo info = ApkUtils.getApkInfo(this, SUPERMONEY_PKG_NAME);
		if (info == null) {
			startActivity(new Intent(this, HomeActivity.class));
		} else {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					SUPERMONEY_PKG_NAME);
			// When the package is installed but has no launch entry, nothing opens and the
			// activity simply finishes.
			if (intent != null) {
				startActivity(intent);
			}
		}
		finish();
	}
}
