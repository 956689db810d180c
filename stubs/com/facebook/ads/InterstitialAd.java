// Stand-in for the Audience Network ad SDK (com.facebook.ads): an interstitial (never loads).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends NoFillAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        setListener(listener);
    }

    public boolean show() {
        return false;
    }
}
