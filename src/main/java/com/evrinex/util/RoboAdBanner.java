/*
 * Attaches a smart-size AdMob banner to a RelativeLayout in the given activity and plays an
 * animation on it once its ad loads. Unless the caller says an interstitial was already shown, it
 * also requests an interstitial ad that displays itself as soon as it finishes loading.
 */
package com.evrinex.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evrinex.robobokkolite.R;

public class RoboAdBanner {
	Activity activity;
	public	AdView adView 		= null;
	InterstitialAd interstitial = null;
	
	BroadcastReceiver mMessageReceiver;

	public RoboAdBanner(Activity act, boolean isShowedInterstitial) {
		activity = act;
		// The banner is set up first, and it needs the activity's content view already in place so
		// that the container lookup finds it.
		doAdMobBanner();
		if (! isShowedInterstitial) {
			doInterstitial();
		}
	}

	/******************/
	// AdMob Interstitial
	/******************/
	public void doInterstitial(){
		// Each call creates a new InterstitialAd and replaces the one held in the field.
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdListener adl = new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			    // Showing from the load callback means callers never call show themselves; the ad
			    // appears as soon as loading finishes.
			    interstitial.show();
			}
		};
		interstitial.setAdListener(adl);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	/******************/
	// AdMob Banner
	/******************/
	void doAdMobBanner(){
		// The current layout must contain a RelativeLayout with this id, or the later addView call
		// fails on null.
		RelativeLayout layout_adView = (RelativeLayout)activity.findViewById(R.id.adView);
		adView = new AdView(activity);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);
		AdListener adl = new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// start animation
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_adview);
				adView.startAnimation(animation);
			}
		};
		adView.setAdListener(adl);

		layout_adView.addView(adView);

		//	Empty 
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
}
