/*
 * Refreshes every CatWidget instance once a minute. onCreate registers a receiver for the system
 * time-tick broadcast that rebuilds the widget view and pushes it to all instances, and onDestroy
 * unregisters that receiver; the service offers no binding.
 */
package com.brivino.widget.cat;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class TimeService extends Service {
    private BroadcastReceiver mTimeTickReciever;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("TimeService", "TimeService started!");
        // ACTION_TIME_TICK reaches only receivers registered in code, which is why the service
        // holds one.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        mTimeTickReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CatWidget.updateWiddgets(context, CatWidget.class.getName(), CatWidget.buildWidgetViews(context));
            }
        };
        registerReceiver(mTimeTickReciever, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering keeps a repeated onDestroy from unregistering
        // twice.
        if (mTimeTickReciever != null) {
            unregisterReceiver(mTimeTickReciever);
            mTimeTickReciever = null;
        }
    }
}
