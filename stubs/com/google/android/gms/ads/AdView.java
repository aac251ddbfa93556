// Stand-in for the ad service's banner: a plain grey bar of banner height, whose loadAd answers
// as a filled request. Not the service, only what this game calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        int height = (int) (adSize.heightDp * getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Calls back at once; the real view loads asynchronously.
     */
    public void loadAd(AdRequest request) {
        adListener.onAdLoaded();
    }

    public void destroy() {
        setVisibility(GONE);
    }
}
