// Stand-in for the Google Mobile Ads library, whose real package hands its work to Google Play
// services, which no machine here has; ads are not rebuilt: a view that a layout can hold and that
// never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ads are a service this build does not include, so loading shows nothing.
     */
    public void loadAd(AdRequest request) {
    }
}
