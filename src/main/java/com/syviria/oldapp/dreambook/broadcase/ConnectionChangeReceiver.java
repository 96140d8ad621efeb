/*
 * Logs, for each broadcast it receives, whether the active network is connected now. It changes no
 * state.
 */
package com.syviria.oldapp.dreambook.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syviria.oldapp.dreambook.util.MXRDebug;

/**
 * Told when the network comes or goes.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and the null check below
        // reports that case as lost.
        NetworkInfo info = manager.getActiveNetworkInfo();
        MXRDebug.print("network " + (info != null && info.isConnected() ? "connected" : "lost"));
    }
}
