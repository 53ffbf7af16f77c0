package com.bytedance.android;

import android.app.Application;

/**
 * Stand-in for the ad SDK's application class, which is not served here: it only holds the oaid
 * that the ad SDK would set.
 */
public class UnionApplication extends Application {

    public static String oaid;
}
