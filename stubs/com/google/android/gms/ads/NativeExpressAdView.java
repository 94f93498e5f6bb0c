/*
 * Inherits the empty loadAd of the AdView stub, so it never loads, where the real view requests a
 * native ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the ad service's native ad: like the AdView stand-in, it shows no ad.
 */
public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
