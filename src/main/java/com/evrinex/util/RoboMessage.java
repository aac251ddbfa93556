/*
 * Adds a message ImageView to the rootLayout RelativeLayout found under the given view, sized to
 * the full display width and a quarter of that width in height. showMessage shows a combo image
 * for colour 0, 1 or any other value, plays an animation and then hides the view.
 */
package com.evrinex.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrinex.robobokkolite.R;

public class RoboMessage {
	Activity activity;

	public	 ImageView iv_answer;

	public RoboMessage(View rootView) {
		// The view's context must be an Activity.
		activity = (Activity)rootView.getContext();

		iv_answer = new ImageView(activity); 
		
		RelativeLayout rlayout = (RelativeLayout)rootView.findViewById(R.id.rootLayout);

		WindowManager wm = (WindowManager)rlayout.getContext().getSystemService(Context.WINDOW_SERVICE);	
		int width = wm.getDefaultDisplay().getWidth() ;
		int height = wm.getDefaultDisplay().getHeight() ;
		
		// Message Image 
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width/4);
		// For example, a 1080x1920 display gives a 1080x270 image with a top margin of 960 - 540 =
		// 420 px.
		params.topMargin = height/2 - width/2;	//position
		iv_answer.setLayoutParams(params);
		rlayout.addView(iv_answer);
	}

	/*************************/
	//	Display Message Image
	/*************************/
	public void showMessage(int color) {
		// set message
		if (color==0)
			iv_answer.setImageResource(R.drawable.img_combo0);
		else if (color==1)
			iv_answer.setImageResource(R.drawable.img_combo1);
		else
			iv_answer.setImageResource(R.drawable.img_combo2);
			
			
		// FIT_XY stretches the image to fill the width by width/4 box, whatever the image's aspect
		// ratio.
		iv_answer.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_answer.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_answer);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				// Hiding the view when the animation ends leaves the message on screen only for
				// the animation's length.
				iv_answer.setVisibility(View.GONE);
			}
		});									
		iv_answer.startAnimation(animation);
	}
}
