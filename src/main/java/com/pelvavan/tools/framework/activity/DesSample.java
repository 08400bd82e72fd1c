/*
 * Activity that, on creation, asks the DESTools singleton to encrypt a fixed key string into a
 * file on external storage. It then shows a long toast with either a completion message or the
 * exception text.
 */
package com.pelvavan.tools.framework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvavan.tools.supermoney.utils.DESTools;

import java.io.FileOutputStream;

public class DesSample extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DESTools desTools = DESTools.getInstance();
		try {
			desTools.encryptKeyStr("haha", new FileOutputStream("/sdcard/test.a"));
			Toast.makeText(this, "加密完毕", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
}
