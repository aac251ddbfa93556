/*
 * An ImageView that runs a timed state machine for one robot. displayRobo stores the new status,
 * changes the image or starts an animation, and then schedules nextAction through a Handler;
 * nextAction reads status to choose the next state. This gives the sequences Up, Appear (held 2000
 * ms), Down, Hidden; Hit, Down, Hidden; and Demo, Hidden. The fields status and color are public
 * so that game code can read them.
 */
package com.evrinex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evrinex.robobokkolite.R;

import java.util.Random;

public class RoboButton extends ImageView{
    Activity activity;
    Handler mHandler;
    Runnable runNextAction;
    
    public  int	status;
    public  int color;
    
    /**
     * State codes stored in status; displayRobo and nextAction switch on these values.
     */
    private final int kRoboHidden	= 0; 
    private final int kRoboUp		= 1; 
    private final int kRoboAppear	= 2; 
    private final int kRoboDown		= 3; 
    private final int kRoboHit		= 4; 
    private final int kRoboDemo		= 5; 
    
    public RoboButton(Context context) {
        super(context);
        init(context);
    }
    
    public RoboButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public RoboButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
	public void init(Context context){
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity)context;
		mHandler = new Handler(); 
		runNextAction = new Runnable(){
			public void run() {
				nextAction();
			}
		};
		status = kRoboHidden;
	}
	
	void doNext(int delay){
		// Removing the pending step first means a new state cancels the old transition. For
		// example, a hit during the 2000 ms Appear wait leads to Down 10 ms later, not 2000 ms
		// later.
		mHandler.removeCallbacks(runNextAction);
    	mHandler.postDelayed(runNextAction, delay);		
	}
	
	@SuppressLint("DefaultLocale")
	public void displayRobo(int newStatus){
		Random rnd = new Random();
		status =newStatus;
		switch(newStatus){
		case	kRoboHidden:
			//No action
			break;
		case	kRoboDown:
			{
			Animation anim_down =  AnimationUtils.loadAnimation(activity, R.anim.anim_robodown);
			// setFillAfter keeps the robot at the animation's end position after it finishes.
			anim_down.setFillAfter(true);
			setAnimation(anim_down);
			doNext(500); // Next Action 
			}
			break;
		case	kRoboUp:
			{
			// color is 0, 1 or 2. It is kept so that a later Hit picks a sprite from the same
			// colour set.
			color = rnd.nextInt(3);
			if (color==0)
				setImageResource(R.drawable.img_robo00);
			else if (color==1)
				setImageResource(R.drawable.img_robo10);
			else 
				setImageResource(R.drawable.img_robo20);
			
			Animation anim_up =  AnimationUtils.loadAnimation(activity, R.anim.anim_roboup);
			anim_up.setFillAfter(true);
			setAnimation(anim_up);
			doNext(500); // Next Action 
			}
			break;
		case	kRoboAppear:
			doNext(2000); // Next Action
			break;
		case	kRoboDemo:
			{
				color = rnd.nextInt(3);
				// For example, color 2 gives the name "img_robo20", which is looked up by name at
				// run time.
				String path = String.format("img_robo%d0", color);
				int id = activity.getResources().getIdentifier(path, "drawable", activity.getPackageName());
				setImageResource(id);

				//Animation
				Animation anim_down =  AnimationUtils.loadAnimation(activity, R.anim.anim_robodown);
				anim_down.setFillAfter(true);
				setAnimation(anim_down);
				doNext(500); // Next Action 
			}
			break;
		case	kRoboHit:
			{
			// For example, color 1 and nextInt(4) of 2 give "img_robo13", one of four hit sprites
			// for that colour.
			String path = String.format("img_robo%d%d", color, rnd.nextInt(4)+1);
			int id = activity.getResources().getIdentifier(path, "drawable", activity.getPackageName());
			setImageResource(id);
			
			// The short delay shows the hit sprite briefly before the robot moves to Down.
			doNext(10); // Next Action 
			}
			break;
		}
	}
	
	// Advance to the next state after the delayed callback
	void nextAction(){
		switch(status){
		case	kRoboHidden:
			// Hidden ends the chain, because no further callback is scheduled.
			break;
		case	kRoboAppear:
		case	kRoboHit:
			displayRobo(kRoboDown);
			break;
		case	kRoboDown:
		case	kRoboDemo:
			displayRobo(kRoboHidden);
			break;
		case	kRoboUp:
			displayRobo(kRoboAppear);
			break;
		}
	}
}
