/*
 * Turns connectivity broadcasts into a single int for one listener. Until setNetWorkStateListener
 * has supplied a listener, the receiver ignores every broadcast.
 */
package com.evrovex.lhrealnamesdk.inface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports CONNECTIVITY_ACTION broadcasts as the active network's type, or -1 when there is no
 * connected network.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private NetWorkStateListener mListener;

    public void setNetWorkStateListener(NetWorkStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions and a missing listener are dropped before any system service is looked up.
        if (mListener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none, so the listener sees -1
        // rather than the network's type.
        mListener.onNetWorkStateChanged(info != null && info.isConnected() ? info.getType() : -1);
    }

    public interface NetWorkStateListener {
        void onNetWorkStateChanged(int networkState);
    }
}
