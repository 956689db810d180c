// Stand-in for the Audience Network ad SDK (com.facebook.ads): no ad service here, so every
// load ends, on the main thread, in the listener's onError with a no-fill error.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class NoFillAd implements Ad {
    private AdListener listener;

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NoFillAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }
}
