/*
 * Stand-in for the AdMob SDK's banner view (the ad service is not rebuilt here): it takes its
 * place in the layout and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the SDK's loadAd requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
