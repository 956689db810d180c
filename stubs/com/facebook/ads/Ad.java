// Stand-in for the Audience Network ad SDK (com.facebook.ads): an ad request.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
