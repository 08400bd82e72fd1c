/*
 * Clock widget provider whose view shows the current time, hides the loading indicator and opens
 * DispatchActivity when tapped. Adding the first instance starts TimeService and removing the last
 * stops it, and each of these logs a StatService event.
 */
package com.brivino.widget.cat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.mobstat.StatService;

public class CatWidget extends BaseWidget {

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		context.startService(new Intent(context, TimeService.class));
		StatService.onEvent(context, "onEnabled", "添加了第一个桌面插件");
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		StatService.onEvent(context, "onDisabled", "删除了最后一个桌面插件");
		context.stopService(new Intent(context, TimeService.class));
	}

	@Override
	protected RemoteViews getWidgetView(Context context, int appWidgetId) {
		return buildWidgetViews(context);
	}

	public static RemoteViews buildWidgetViews(Context context) {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		// The kk pattern is the 1 to 24 hour field, so five past midnight shows as 24:05 rather
		// than 00:05.
		String time = DateFormat.format("kk:mm", System.currentTimeMillis())
				.toString();
		rv.setTextViewText(R.id.time, time);
		rv.setViewVisibility(R.id.loading, View.GONE);
		Intent intent = new Intent(context, DispatchActivity.class);
		// FLAG_IMMUTABLE stops the launcher from changing the intent it fires.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		rv.setOnClickPendingIntent(R.id.main_layout, pendingIntent);
		return rv;
	}

}
