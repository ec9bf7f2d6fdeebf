/*
 * Stand-in for litesuits-common's ScreenReceiver (com.litesuits.common, which no registry serves).
 * Written from this app's calls: tells a listener when the screen goes on or off.
 */
package com.litesuits.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenReceiver extends BroadcastReceiver {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private ScreenStateListener screenStateListener;
    private boolean registered;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (screenStateListener == null) return;
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            screenStateListener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenStateListener.onScreenOff();
        }
    }

    public void registerScreenReceiver(Context context, ScreenStateListener screenStateListener) {
        this.screenStateListener = screenStateListener;
        if (registered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
        registered = true;
    }

    public void unRegisterScreenReceiver(Context context) {
        if (!registered) return;
        context.unregisterReceiver(this);
        registered = false;
    }
}
