// Stand-in for the ad service's AdListener: not the service, only what this game calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
