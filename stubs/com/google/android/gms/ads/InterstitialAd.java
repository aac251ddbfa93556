// Stand-in for the ad service's interstitial: loadAd answers as a filled request and show puts up
// a plain full-screen dialog. Not the service, only what this game calls.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;

public class InterstitialAd {
    final Context context;
    AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Calls back at once; the real ad loads asynchronously.
     */
    public void loadAd(AdRequest request) {
        adListener.onAdLoaded();
    }

    public void show() {
        new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).show();
    }
}
