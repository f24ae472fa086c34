// Stand-in for the ad service's banner view (no registry here serves it): it logs each request
// and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The real banner view fetches and shows an ad; this one only logs under "Ads", which
     * WeatherFragmentTest counts.
     */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner ad requested");
    }
}
