/*
 * Robolectric tests for the cat widget app. Launching goes either to a home screen or to an
 * installed supermoney package. The home screen lists three apps, installs or downloads them and
 * shows an about dialog. The home-screen widget shows the time, kept fresh by TimeService. The
 * WidgetHost shadow, enabled only for timeTickUpdatesEveryWidget, makes provider-wide widget
 * updates reach every widget id. now and assertShowsTime tolerate a minute boundary passing
 * between reading the clock and the widget drawing the time.
 */
package com.brivino.widget.cat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatAppTest {
	/**
	 * Package that DispatchActivity hands over to once it has a launcher activity installed.
	 */
	private static final String SUPERMONEY = "com.pelvavan.tools.supermoney";
	private final Application app = RuntimeEnvironment.getApplication();

	/** The launcher's host updates every widget of a provider; Robolectric's shadow leaves that out. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Sends a provider-wide update to each id the shadow holds for that provider, through
			// the id-array overload.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private static String now() {
		// Recomputed on each call, so assertShowsTime can accept the minute after the widget was
		// drawn.
		return DateFormat.format("kk:mm", System.currentTimeMillis()).toString();
	}

	/** The widget shows the time of day, read before it was drawn or now, in case a minute passed. */
	private static void assertShowsTime(String before, View widget) {
		String shown = ((TextView) widget.findViewById(R.id.time)).getText().toString();
		// The shown text is the failure message, so a mismatch prints what the widget held.
		assertTrue(shown, shown.equals(before) || shown.equals(now()));
	}

	@Test
	public void launchOpensHomeOrTheInstalledSupermoney() {
		// With no supermoney installed, dispatch falls back to HomeActivity and finishes itself.
		DispatchActivity first = Robolectric.buildActivity(DispatchActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// Registering a package, its Main activity and a main/launcher filter makes supermoney
		// resolvable as a launchable app.
		PackageInfo info = new PackageInfo();
		info.packageName = SUPERMONEY;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(SUPERMONEY, SUPERMONEY + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		DispatchActivity second = Robolectric.buildActivity(DispatchActivity.class).setup().get();
		// Once supermoney resolves, a second dispatch opens its Main directly.
		assertEquals(main, shadowOf(second).getNextStartedActivity().getComponent());
		assertTrue(second.isFinishing());
	}

	@Test
	public void homeShowsGuideAndAppsAndStartsTimeService() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		String name = app.getString(R.string.app_name);
		assertEquals(app.getString(R.string.how_to_add_widget, name), ((TextView) home.findViewById(R.id.title_how)).getText().toString());
		assertEquals(app.getString(R.string.guide, name), ((TextView) home.findViewById(R.id.guide)).getText().toString());
		ListView apps = (ListView) home.findViewById(R.id.apps);
		// Expected icon, name and description for each row, in adapter order.
		int[][] rows = { { R.drawable.ico_supermoney, R.string.app_supermoney, R.string.desc_supermoney },
				{ R.drawable.ico_zdclock, R.string.app_zdclock, R.string.desc_zdclock },
				{ R.drawable.ico_zdbox, R.string.app_zdbox, R.string.desc_zdbox } };
		assertEquals(3, apps.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = apps.getAdapter().getView(i, null, apps);
			// Compares the resource the icon's drawable was created from, not the drawable object.
			assertEquals(rows[i][0], shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
			assertEquals(app.getString(rows[i][1]), ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertEquals(app.getString(rows[i][2]), ((TextView) row.findViewById(R.id.desc)).getText().toString());
		}
		// Opening the home screen also starts TimeService.
		assertEquals(TimeService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, about 5 s, idling the main looper each round so
	 * work posted back from the copy is delivered. Returns null if nothing started.
	 */
	private static Intent awaitStart(HomeActivity home) throws InterruptedException {
		Intent started = null;
		for (int i = 0; i < 500 && started == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(home).getNextStartedActivity();
		}
		return started;
	}

	@Test
	public void firstRowCopiesTheBundledPackageThenInstallsIt() throws Exception {
		// Mounted storage gives the copy a destination.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView apps = (ListView) home.findViewById(R.id.apps);
		File apk = new File(Environment.getExternalStorageDirectory(), ".catwidget/apps/supermoney.apk");
		assertFalse(apk.exists());

		// The first row copies the bundled package and shows a dialog until the copy ends and the
		// install starts.
		shadowOf(apps).performItemClick(0);
		Dialog copying = ShadowDialog.getLatestDialog();
		assertTrue(copying.isShowing());
		Intent install = awaitStart(home);
		assertFalse(copying.isShowing());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file://" + apk.getPath()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The copy must match the asset exactly: the asset fills a buffer of the file's length and
		// then has no byte left.
		InputStream asset = app.getAssets().open("supermoney.apk");
		byte[] expected = new byte[(int) apk.length()];
		assertEquals(expected.length, asset.read(expected));
		assertEquals(-1, asset.read());
		assertTrue(Arrays.equals(expected, java.nio.file.Files.readAllBytes(apk.toPath())));

		// With an intact copy, a second click shows no new dialog and starts the install at once,
		// without awaiting.
		shadowOf(apps).performItemClick(0);
		assertSame(copying, ShadowDialog.getLatestDialog());
		assertEquals(install.getData(), shadowOf(home).getNextStartedActivity().getData());
		// A two-byte file no longer matches, so the next click copies again and restores the
		// asset's bytes.
		java.nio.file.Files.write(apk.toPath(), new byte[] { 1, 2 });
		shadowOf(apps).performItemClick(0);
		assertEquals(install.getData(), awaitStart(home).getData());
		assertTrue(Arrays.equals(expected, java.nio.file.Files.readAllBytes(apk.toPath())));

		// With storage removed, the click only shows a toast and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(apps).performItemClick(0);
		assertEquals(app.getString(R.string.install_sdcard_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void otherRowsOpenTheirDownloadAddress() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView apps = (ListView) home.findViewById(R.id.apps);
		// Rows 1 and 2 open their download addresses in a viewer instead of installing.
		shadowOf(apps).performItemClick(1);
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://downloads.example/clock/clock_latest_partner.apk", view.getDataString());
		shadowOf(apps).performItemClick(2);
		assertEquals("http://downloads.example/clock/box_latest_partner.apk", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void catOpensAbout() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.cat).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		// The title is formatted with the app name; the message is HTML, compared as rendered
		// text.
		assertEquals(app.getString(R.string.about_title, app.getString(R.string.app_name)), shadowOf(about).getTitle().toString());
		TextView message = (TextView) shadowOf(about).getView();
		assertEquals(Html.fromHtml(app.getString(R.string.about_message)).toString(), message.getText().toString());
	}

	@Test
	public void widgetShowsTimeOpensDispatchAndRunsTimeService() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		String before = now();
		// Creating the first widget starts TimeService.
		int id = widgets.createWidget(CatWidget.class, R.layout.widget_layout);
		assertEquals(TimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		View view = widgets.getViewFor(id);
		assertShowsTime(before, view);
		// The loading indicator is hidden once the time is drawn.
		assertEquals(View.GONE, view.findViewById(R.id.loading).getVisibility());

		view.findViewById(R.id.main_layout).performClick();
		assertEquals(DispatchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The disabled broadcast, which a provider gets when its last widget goes, stops
		// TimeService.
		widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(TimeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	@Config(shadows = WidgetHost.class)
	public void timeTickUpdatesEveryWidget() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Both widgets are overwritten with a dummy time, so the test can tell that the tick
		// rewrote each one.
		int[] ids = widgets.createWidgets(CatWidget.class, R.layout.widget_layout, 2);
		RemoteViews stale = new RemoteViews(app.getPackageName(), R.layout.widget_layout);
		stale.setTextViewText(R.id.time, "--:--");
		AppWidgetManager.getInstance(app).updateAppWidget(ids, stale);
		// Creating the service directly keeps it running when the tick is sent.
		Robolectric.buildService(TimeService.class).create();
		String before = now();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// The broadcast is delivered only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : ids) {
			assertShowsTime(before, widgets.getViewFor(id));
		}
	}

	/**
	 * Joins each row's name with ';' so the adapter's contents compare as one string.
	 */
	private static String names(HomeActivity.AppAdapter adapter) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.append(((TextView) adapter.getView(i, null, null).findViewById(R.id.name)).getText()).append(';');
		}
		return names.toString();
	}

	@Test
	public void appAdapterChangesWhatItHolds() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		HomeActivity.App money = new HomeActivity.App(R.string.app_supermoney, R.drawable.ico_supermoney, R.string.desc_supermoney);
		HomeActivity.App clock = new HomeActivity.App(R.string.app_zdclock, R.drawable.ico_zdclock, R.string.desc_zdclock);
		HomeActivity.App box = new HomeActivity.App(R.string.app_zdbox, R.drawable.ico_zdbox, R.string.desc_zdbox);
		final boolean[] refuse = { false };
		// Backed by an empty list; onDelete vetoes removals while refuse[0] is set.
		HomeActivity.AppAdapter adapter = home.new AppAdapter(home, new java.util.ArrayList<HomeActivity.App>()) {
			@Override
			protected boolean onDelete(int position) {
				return !refuse[0];
			}
		};
		final int[] changes = { 0 };
		adapter.registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		adapter.addItem(money);
		adapter.addItem(null);
		adapter.addItems(Arrays.asList(clock, box));
		adapter.insert(0, box);
		// Four names: the null add is not kept, and box, inserted at 0, comes before money.
		assertEquals("工具箱;超级钱包;闹钟;工具箱;", names(adapter));
		// Position 2 is the clock row, leaving box, money, box.
		assertTrue(adapter.remove(2));
		refuse[0] = true;
		assertFalse(adapter.remove(0));
		// Removal by object still succeeds while the position removal above is vetoed.
		assertTrue(adapter.remove(money));
		assertEquals("工具箱;工具箱;", names(adapter));
		adapter.refresh(Arrays.asList(clock));
		assertEquals("闹钟;", names(adapter));
		// getList hands out the held list, so an item added to it survives a refresh with that
		// same list.
		adapter.getList().add(box);
		adapter.refresh(adapter.getList());
		assertEquals("闹钟;工具箱;", names(adapter));
		// Seven: the money add, addItems, insert, two successful removals and two refreshes. The
		// null add and the vetoed removal notify nothing.
		assertEquals(7, changes[0]);
		adapter.clear();
		assertEquals(0, adapter.getCount());
		// A position past the end gives null rather than throwing.
		assertNull(adapter.getItem(0));
	}
}
