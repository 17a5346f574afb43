/*
 * Stand-in for the ad post SDK's banner view (the ad service is not rebuilt here): it takes its
 * place in the layout and shows no ad.
 */
package com.nbpcorp.mobilead.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MobileAdView extends View {

    public MobileAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MobileAdListener listener) {
    }

    /**
     * Empty, so no listener ever hears onReceive; the SDK's start loads ads.
     */
    public void start() {
    }

    public void destroy() {
    }
}
