/*
 * initialize ignores both arguments and does nothing; the real call starts the ads SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service (play-services-ads is not served): initialising does nothing.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
