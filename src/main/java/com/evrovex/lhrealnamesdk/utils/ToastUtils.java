/*
 * Shows short toasts through the context held by RealNameManager's singleton, so the manager must
 * be initialised before either method runs.
 */
package com.evrovex.lhrealnamesdk.utils;

import android.widget.Toast;

import com.evrovex.lhrealnamesdk.R;
import com.evrovex.lhrealnamesdk.RealNameManager;

/**
 * Short toasts on RealNameManager's context; call on the main thread.
 */
public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(RealNameManager.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showNoNetworkToast() {
        // The no-network text comes from the SDK's own string resources.
        showToast(RealNameManager.getInstance().getContext().getString(R.string.no_network));
    }
}
