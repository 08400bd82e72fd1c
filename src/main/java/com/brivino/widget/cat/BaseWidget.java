/*
 * Base for home-screen widget providers that redraws instances on demand. onReceive and onUpdate
 * both lead into updateView, which asks the subclass's getWidgetView for one RemoteViews per
 * widget id and pushes it through AppWidgetManager. updateWiddgets instead pushes a single view to
 * every instance of a provider class given by name.
 */
package com.brivino.widget.cat;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public abstract class BaseWidget extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast, not only an update, ends in a redraw of all instances of the concrete
		// subclass found through getClass.
		super.onReceive(context, intent);

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				getClass()));
		updateView(context, ids);
	}

	@Override
	public final void onUpdate(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateView(context, appWidgetIds);
	}

	protected final void updateView(Context context, int[] appWidgetIds) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = getWidgetView(context, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	public static void updateWiddgets(Context context, String widgetClassName,
			RemoteViews views) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName provider = new ComponentName(context, widgetClassName);
		widgetManager.updateAppWidget(provider, views);
	}

	protected abstract RemoteViews getWidgetView(Context context, int appWidgetId);
}
