package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's banner listener; the stand-in banner loads no ad, so nothing calls it.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
