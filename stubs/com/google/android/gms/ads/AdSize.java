// Stand-in for the ad service's AdSize: not the service, only what this game calls.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Fixed at 50 dp; real smart banners vary with screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
