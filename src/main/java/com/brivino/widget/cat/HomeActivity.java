/*
 * Home screen that lists companion apps, explains how to add the widget, opens an about dialog
 * from the cat view and starts TimeService. Tapping the first row installs an apk bundled in
 * assets: it is copied to external storage on a background thread unless an identical copy is
 * already there, then handed to the installer. Other rows open their url, and resume and pause are
 * reported through BaiduStatUtils.
 */
package com.brivino.widget.cat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvavan.tools.framework.adapter.CustomerBaseAdapter;
import com.pelvavan.tools.supermoney.utils.ApkUtils;
import com.pelvavan.tools.supermoney.utils.DensityUtils;
import com.pelvavan.tools.supermoney.utils.FileUtils;
import com.pelvavan.tools.supermoney.utils.SDCardUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Row order matters because onItemClick treats position 0 as the bundled app, which has no
	 * url, while every other entry needs a url for Uri.parse.
	 */
	private static List<App> APPS = new ArrayList<App>();
	static {
		APPS.add(new App(R.string.app_supermoney, R.drawable.ico_supermoney,
				R.string.desc_supermoney));
		APPS.add(new App(R.string.app_zdclock, R.drawable.ico_zdclock,
				R.string.desc_zdclock,
				"http://downloads.example/clock/clock_latest_partner.apk"));
		APPS.add(new App(R.string.app_zdbox, R.drawable.ico_zdbox,
				R.string.desc_zdbox,
				"http://downloads.example/clock/box_latest_partner.apk"));
	}
	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Not cancelable, so it stays up until onPostExecute dismisses it.
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setTitle(R.string.copying);
		mLoadingDialog.setCancelable(false);
		startService(new Intent(this, TimeService.class));
		ListView lv = (ListView) findViewById(R.id.apps);
		lv.setAdapter(new AppAdapter(this, APPS));
		lv.setOnItemClickListener(this);
		TextView titleHow = (TextView) findViewById(R.id.title_how);
		String appName = getString(R.string.app_name);
		titleHow.setText(getString(R.string.how_to_add_widget, appName));

		TextView guideView = (TextView) findViewById(R.id.guide);
		guideView.setText(getString(R.string.guide, appName));
		findViewById(R.id.cat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAbout();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Position 0 is the entry without a url, and any other row hands its url to an ACTION_VIEW
		// intent.
		if (position == 0) {
			installSuperMoney();
		} else {
			App app = (App) adapterView.getItemAtPosition(position);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(app.url);
			intent.setData(uri);
			startActivity(intent);
		}
	}

	/**
	 * Builds the target file from the external-storage path plus the apk name and installs it
	 * directly when it matches the asset. Otherwise it copies the asset over it first, and a
	 * missing card or an IO error shows a toast instead.
	 */
	private void installSuperMoney() {
		String path = "/.catwidget/apps/";
		String name = "supermoney.apk";
		try {
			path = SDCardUtils.getPath(path);
			SDCardUtils.makeSureDirExist(path);
			// f is final so the anonymous task can still read it after this method has returned.
			final File f = new File(path.concat(name));
			// any app may write to the SD card, so a file there is installed only while it holds
			// the bundled apk; else the bundled one is copied over it
			if (f.exists() && isBundledApk(f, name)) {
				ApkUtils.installApk(this, f.getPath());
				return;
			} else {
				mLoadingDialog.show();
				// copy the bundled apk from assets to the SD card, then install it
				new AsyncTask<String, Void, String>() {

					// The asset name is also the file name, so the copy writes to path plus name,
					// which is the same file as f. Returning null marks a failed copy.
					@Override
					protected String doInBackground(String... params) {
						String path = params[0];
						String name = params[1];
						try {
							InputStream is = getResources().getAssets().open(
									name);
							boolean res = FileUtils.copy(is,
									path.concat(name));
							if (res) {
								return f.getPath();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						mLoadingDialog.dismiss();
						if (result != null) {
							ApkUtils.installApk(HomeActivity.this, f.getPath());
						} else {
							Toast.makeText(getApplication(),
									R.string.install_failed, Toast.LENGTH_LONG)
									.show();
						}
					}
				}.execute(path, name);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.install_failed, Toast.LENGTH_LONG).show();
		} catch (SDCardUtils.SDCardNotFoundExcetpion excetpion) {
			Toast.makeText(this, R.string.install_sdcard_not_found,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads both streams one byte at a time while they agree and returns true only when both reach
	 * end of stream together. For example, asset bytes 1 2 against file bytes 1 2 3 match twice,
	 * then -1 meets 3 and the loop ends with false.
	 */
	private boolean isBundledApk(File f, String name) throws IOException {
		InputStream asset = new BufferedInputStream(getAssets().open(name));
		InputStream file = new BufferedInputStream(new FileInputStream(f));
		try {
			int b;
			while ((b = asset.read()) == file.read()) {
				if (b == -1) {
					return true;
				}
			}
			return false;
		} finally {
			asset.close();
			file.close();
		}
	}

	/**
	 * Holds resource ids for name, icon and description. url stays null when the three-argument
	 * constructor is used.
	 */
	static class App {
		protected App(int name, int icon, int desc, String url) {
			this(name, icon, desc);
			this.url = url;
		}

		protected App(int name, int icon, int desc) {
			this.name = name;
			this.icon = icon;
			this.desc = desc;
		}

		private String url;
		private int icon;
		private int name;
		private int desc;
	}

	class AppAdapter extends CustomerBaseAdapter<App> {

		public AppAdapter(Context context, List<App> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup root) {
			// The three child views are looked up once per inflated row and kept in its tag, so
			// recycled rows skip findViewById.
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.app_item_layout, null);
				holder = new Holder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			App app = getItem(position);
			holder.icon.setImageResource(app.icon);
			holder.name.setText(app.name);
			holder.desc.setText(app.desc);
			return convertView;

		}

		class Holder {
			ImageView icon;
			TextView name;
			TextView desc;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// getInstance also rebinds the stats singleton to this activity before the pause is
		// reported.
		BaiduStatUtils.getInstance(this).onActivityPause();
	}

	private void showAbout() {
		TextView view = new TextView(this);
		// Ten times the factor from DensityUtils.get, cut to an int, so a factor of 1.5 gives 15.
		int padding = (int) (DensityUtils.get(this) * 10);
		view.setPadding(padding, padding, padding, padding);
		// The about text is parsed as HTML, and any web links, phone numbers, map addresses and
		// emails in it become tappable.
		view.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS
				| Linkify.MAP_ADDRESSES | Linkify.EMAIL_ADDRESSES);
		view.setText(Html.fromHtml(getString(R.string.about_message)));
		new AlertDialog.Builder(this)
				.setTitle(
						getString(R.string.about_title,
								getString(R.string.app_name))).setView(view)
				.setNegativeButton(R.string.btn_ok, null).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaiduStatUtils.getInstance(this).onActivityResume();
	}
}
