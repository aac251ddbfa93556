/*
 * Runs a tap game in which robots pop up at random in a grid of touchable buttons and the player
 * scores by touching them while they are up. onResume resets the state, starts a pop-up loop that
 * runs every 200 ms and shows a start dialog. The dialog's button leads to doStart, which begins a
 * 10 second round that tick_Timer checks every 20 ms. onTouch scores hits, gives combo bonuses and
 * extra time, and calls doWin when the hit count reaches countMax; tick_Timer calls gameOver when
 * time runs out. The fragment fills static fields with the views, the message helper and the sound
 * player, so every activity method relies on onCreateView having run; the high score is kept in
 * default SharedPreferences under "hiScore".
 */
package com.evrinex.robobokkolite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrinex.util.RoboAdBanner;
import com.evrinex.util.RoboButton;
import com.evrinex.util.RoboMessage;
import com.evrinex.util.RoboSound;

import java.util.Date;
import java.util.Random;

public class MainActivity extends ActionBarActivity implements DialogInterface.OnClickListener, View.OnTouchListener {

    static final boolean kAmazon = false;

    RoboAdBanner roboAdBanner;
    /**
     * Passed to RoboAdBanner when a banner is first built and then set true. It is static, so it
     * outlives a recreated activity; onCreateView sets it back to false.
     */
    static boolean isShowedInterstitial;

    /**
     * These are static so that PlaceholderFragment.onCreateView can fill them and the activity's
     * methods can read them.
     */
    static TextView lab_hiScore;
    static TextView lab_score;
    static TextView lab_scoreRed;
    static TextView lab_scoreOrange;
    static TextView lab_scoreGreen;
    static ProgressBar pv_timer;
    static ProgressBar pv_count;
    static RoboButton[] robo;
    static RoboMessage roboMessage;
    static RoboSound roboSound;
    Handler mHandlerLoop;
    /**
     * Ids passed to showDialog and matched in onCreateDialog's switch.
     */
    static final int DIALOG_FIGHT_ID = 0;
    static final int DIALOG_GAMEOVER_ID = 1;
    static final int DIALOG_CLEAR_ID = 2;
    /**
     * isPause ends both the pop-up loop and the timer tick chain. canSound decides whether loop
     * plays the pop-up sound.
     */
    boolean isPause;
    boolean shouldInitialize;
    boolean canSound;
    boolean isTimerRunning;
    /**
     * startTimeInterval is the wall-clock millisecond count taken in doStart. gameLength is the
     * round length in ms: 10000 at start, plus 10000 for each combo.
     */
    long startTimeInterval;
    long gameLength;
    int score;
    int hiScore;
    int scoreRed;
    int scoreOrange;
    int scoreGreen;
    /**
     * Track runs of consecutive hits on robos of the same color.
     */
    int comboColor;
    int comboCount;
    /**
     * countMax is the number of hits needed to clear a round. doInitialize sets it to 10 and each
     * doStart adds 2, so the first round needs 12 hits, a cleared round leads to one needing 14,
     * and after a game over it is back to 12.
     */
    int level;
    int count;
    int countMax;

    // ロボの表示状態
    private final int kRoboHidden = 0;
    /**
     * State codes compared with RoboButton.status and passed to displayRobo. Only kRoboAppear can
     * be hit, and loop raises only robos in kRoboHidden.
     */
    private final int kRoboUp = 1;
    private final int kRoboAppear = 2;
    private final int kRoboHit = 4;
    private final int kRoboDemo = 5;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The fragment is added only on first creation; when the activity is recreated, the
		// fragment manager restores it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}

	    mHandlerLoop = new Handler();
	}
	
	@Override
	public void onResume(){
		super.onResume();

        // onPause destroys the banner and nulls this field, so each resume builds a new banner.
        if(roboAdBanner==null){
            roboAdBanner = new RoboAdBanner(this,isShowedInterstitial);
            isShowedInterstitial = true;//インタースティシャルフラグ
            // Keeps roboMessage.iv_answer drawn above its sibling views.
            roboMessage.iv_answer.bringToFront();
        }

	
		isPause = false;
		canSound = false;
		// loop reschedules itself every 200 ms for as long as isPause is false, so this call
		// starts the pop-up cycle; a step still pending from before is dropped first, so only one
		// cycle runs.
		mHandlerLoop.removeCallbacksAndMessages(null);
		loop();
		
		// Each resume starts a fresh game. Setting shouldInitialize makes the start dialog's
		// button reset the scores again before the round begins.
		stopTimer();
		shouldInitialize = true;
		doInitialize();
		
		//SOUND
		roboSound.playSound(3);
		// showDialog builds a dialog through onCreateDialog only the first time an id is shown,
		// and reuses it after that.
		showDialog(DIALOG_FIGHT_ID);
		
		roboSound.playBGM(this);

	}
	
	@Override
	public void onPause(){
		super.onPause();
		stopTimer();//タイマーを止める
		roboSound.stopBGM();
		isPause = true;//サウンドループを止める
        if(roboAdBanner!=null){
            // The ad view is destroyed and the reference dropped, so the next onResume builds a
            // new banner.
            roboAdBanner.adView.destroy();
            roboAdBanner=null;
        }
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		roboSound.release();
	}

	//ダイアログ
	@Override
	@SuppressLint("DefaultLocale")
	protected Dialog onCreateDialog(int id) {
		// Every dialog routes its button to onClick and cannot be cancelled, so that button is the
		// only way to continue. The game-over dialog replaces the "OK" label with the tryagain
		// string.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.ROBO);
		dialog.setPositiveButton("OK", this);
		dialog.setIcon(null);
		dialog.setCancelable(false);
		// Pop-ups that happen while a dialog is up stay silent until doStart turns sound back on.
		canSound = false;
		Dialog newDialog = null;
		switch (id) {
		case DIALOG_FIGHT_ID:
			dialog.setMessage(R.string.battleMessage_fight);
			newDialog = dialog.create();
			break;
		case DIALOG_GAMEOVER_ID:
			dialog.setMessage(R.string.battleMessage_gameover);
			dialog.setPositiveButton(R.string.tryagain, this);
			newDialog = dialog.create();
			break;
		case DIALOG_CLEAR_ID:
			dialog.setMessage(R.string.battleMessage_clear);
			newDialog = dialog.create();
			break;
		default:
			break;
		}
		return newDialog;
	}
	//ダイアログハンドラ
	@Override
	public void onClick (DialogInterface dialog, int id){
		// Every dialog's button ends here. shouldInitialize decides between a full reset (after
		// the start or game-over dialog) and keeping the score for the next level (after a clear).
		isPause = false;

			//闘いをスタート
			if(shouldInitialize){
				doInitialize();
			}
		
		doStart();
	}
	void displayCount(){
		pv_count.setProgress(count);
		pv_count.setMax(countMax);
	}
	void displayScore(){
		// %08d zero-pads to eight digits, so 120 shows as "Score:00000120"; %03d pads each color
		// count to three digits.
		lab_hiScore.setText(String.format("High-Score:%08d",hiScore));
		lab_score.setText(String.format("Score:%08d",score));
		lab_scoreRed.setText(String.format("%03d",scoreRed));
		lab_scoreOrange.setText(String.format("%03d",scoreOrange));
		lab_scoreGreen.setText(String.format("%03d",scoreGreen));
	}
    void stopTimer(){
		isTimerRunning = false;
		canSound = false;
	}
	void startTimer(){
		// The timer starts only when doStart has just set isTimerRunning; stopTimer cancels pending
		// ticks by clearing isTimerRunning, not by removing them from a Handler.
		if (isTimerRunning) {
			canSound = true;
			for(int i=0;i<16;i++){
				robo[i].displayRobo(kRoboDemo);
			}
			
	        // The first tick comes 20 ms after the round starts.
	        Handler mHandler = new Handler();
	        mHandler.postDelayed(new Runnable() {
	 
	            @Override
	            public void run() {
	            	tick_Timer();
	            }
	        }, 20 );
		}
	}
	void tick_Timer(){
		if(isTimerRunning&&!isPause){
			//時間を得る
			Date d = new Date();
	        long curTimeInterval = d.getTime();
	        //経過時間を表示
			long diff = curTimeInterval-startTimeInterval;
	        pv_timer.setProgress((int)diff);
	        pv_timer.setMax((int)gameLength);
	        // The round ends only once diff goes beyond gameLength. A new tick is scheduled only
	        // on this branch, so a stopped or paused timer ends the chain.
	        if(diff>gameLength)
	        	gameOver();
	        else{
		        Handler mHandler = new Handler();
		        mHandler.postDelayed(new Runnable() {
		 
		            @Override
		            public void run() {
		            	tick_Timer();
		            }
		        }, 20 );
	        }
		}
	}
    void doWin(){//クリア
		stopTimer();//タイマーを止める
		canSound = false;
		roboSound.playSound(3);
		shouldInitialize = false;
		showDialog(DIALOG_CLEAR_ID);
	}
    void gameOver(){
		stopTimer();//タイマーを止める
		roboSound.playSound(4);//GAMEOVER
		shouldInitialize = true;
		showDialog(DIALOG_GAMEOVER_ID);
	}
	void loop(){
		if(!isPause){
			Random rnd = new Random();
			// nextInt(10) returns 0..9, so a robo is raised in 6 of 10 steps, about three times a
			// second.
			if(rnd.nextInt(10)<6){
				int i=rnd.nextInt(12)+1;
				// Only slots 1..12 can pop up here; slots 0, 13 and 14 are shown once with kRoboDemo
				// in startTimer and never raised again, and the Random index never reaches 15.
				if(robo[i].status==kRoboHidden){//静止
					robo[i].displayRobo(kRoboUp);//ボコッ！
					if(canSound)
						roboSound.playSound(0);//出現
				}	
			}
			// The next step is scheduled only while isPause is false, so pausing ends the loop
			// until onResume calls it again.
			mHandlerLoop.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	loop();
			    }
			}, 200);
		}
	}
	void doStart(){
        Log.v("", "doStart");
		// Per-round counters are reset here, while score and color tallies carry over from earlier
		// rounds.
		count=0;
		displayCount();
		comboColor = 0;
		comboCount = 0;
		level++;
		countMax+=2;
		for(int i=1;i<=12;i++){
			robo[i].displayRobo(kRoboHidden);
		}
		Date d = new Date();
		startTimeInterval = d.getTime();//時間を計る
		// gameLength is set back to 10 seconds each round, so bonus time never carries into the
		// next one.
		gameLength = 10000;//10秒
		isTimerRunning = true;
		canSound = true;
		startTimer();
	}
	void doInitialize(){
        Log.v("", "doInitialize");
        // Reads the stored high score, or 0 if none has been saved.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        hiScore = pref.getInt("hiScore",0);
		score = 0;
		level = 0;
		scoreRed = 0;
		scoreOrange = 0;
		scoreGreen = 0;
		displayScore();
		countMax = 10;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The view's tag string is parsed as an index into robo. Views without a tag are ignored,
		// and only ACTION_DOWN counts.
		String strTag = (String) v.getTag();
		if(strTag != null){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				int tag = Integer.parseInt(strTag);
				// Only a robo in kRoboAppear can be hit, so repeated touches on the same robo score
				// once until it changes state again.
				if(robo[tag].status==kRoboAppear){//ボコボコ
					robo[tag].displayRobo(kRoboHit);//ゴシャ！
					roboSound.playSound(1);//強打

					//スコア計算
					score+=(robo[tag].color+1)*10;
					switch(robo[tag].color){
					case 0:
						scoreGreen++;
						break;
					case 1:
						scoreOrange++;
						break;
					case 2:
						scoreRed++;
						break;
					}
					// A run starts at comboColor 0 with comboCount 0, so the first green hit in a
					// round counts as 1. On the fifth hit of one color, the bonus is 400 for
					// green, 300 for orange and 200 for red. For example, five orange hits in a
					// row give 5*20+300 = 400, plus 10 seconds.
					if(robo[tag].color==comboColor){
						comboCount++;
						if(comboCount==5){
							comboCount=0;
							//コンボ
							switch(comboColor){
								case 0:	//GREEN
									score+=400;
									break;
								case 1: //ORANGE
									score+=300;
									break;
								case 2: //RED
									score+=200;
									break;
							}
							displayScore();
							roboSound.playSound(2);//コンボ
							roboMessage.showMessage(comboColor);//コンボメッセージ
							gameLength+=10000;//ボーナスタイム10秒
						}
					}else{//違う色を押したときはリセット
						// A hit of a different color starts a new run, counted as 1.
						comboCount=1;
						comboColor = robo[tag].color;
					}
					//ハイスコア
					if(hiScore<score){
						hiScore = score;

						  //ハイスコアを更新する
                        SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor edit = pref.edit();
						edit.putInt("hiScore", hiScore);
						edit.commit();
					}
					//スコア表示
					displayScore();
					
					//撃破数をあげる
					count++;
					displayCount();
					// The round is won exactly when the hit count reaches countMax, for example on
					// the 12th hit of the first round.
					if(count==countMax){
						doWin();
					}
				}
			}
		}
		// Returning false leaves the touch unconsumed.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_resetHighScore) {
            // The stored high score is set to 0, then onResume is called to reload it, reset the
            // game and show the start dialog.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor ed = pref.edit();
            ed.putInt("hiScore", 0);
            ed.commit();
			this.onResume();
		}
		
		// Opens a store search through ACTION_VIEW, which needs an app on the device that handles
		// that URI scheme.
		if (id == R.id.action_uri) {
			String str_uri = "market://search?q=pub:Example%20Games";
				
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(str_uri));
			startActivity(intent);
		}else
		if (id == R.id.action_exit) {
			finish();
		}else{
			return super.onOptionsItemSelected(item);
		}	
		return true;
	}
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main,
					container, false);
			
		    lab_hiScore = (TextView)rootView.findViewById(R.id.lab_hiScore);
			lab_score = (TextView)rootView.findViewById(R.id.lab_score);

	        lab_scoreRed = (TextView)rootView.findViewById(R.id.lab_scoreRed);
	        lab_scoreOrange = (TextView)rootView.findViewById(R.id.lab_scoreOrange);
	        lab_scoreGreen = (TextView)rootView.findViewById(R.id.lab_scoreGreen);
        	pv_timer = (ProgressBar)rootView.findViewById(R.id.pv_timer);
        	pv_count = (ProgressBar)rootView.findViewById(R.id.pv_count);
        	
			// There are 16 slots; each listener below is the activity, which implements
			// View.OnTouchListener, so every touch reaches MainActivity.onTouch.
			robo = new RoboButton[16];
			robo[0] = (RoboButton)rootView.findViewById(R.id.robo0);
			robo[1] = (RoboButton)rootView.findViewById(R.id.robo1);
			robo[2] = (RoboButton)rootView.findViewById(R.id.robo2);
			robo[3] = (RoboButton)rootView.findViewById(R.id.robo3);
			robo[4] = (RoboButton)rootView.findViewById(R.id.robo4);
			robo[5] = (RoboButton)rootView.findViewById(R.id.robo5);
			robo[6] = (RoboButton)rootView.findViewById(R.id.robo6);
			robo[7] = (RoboButton)rootView.findViewById(R.id.robo7);
			robo[8] = (RoboButton)rootView.findViewById(R.id.robo8);
			robo[9] = (RoboButton)rootView.findViewById(R.id.robo9);
			robo[10] = (RoboButton)rootView.findViewById(R.id.robo10);
			robo[11] = (RoboButton)rootView.findViewById(R.id.robo11);
			robo[12] = (RoboButton)rootView.findViewById(R.id.robo12);
			robo[13] = (RoboButton)rootView.findViewById(R.id.robo13);
			robo[14] = (RoboButton)rootView.findViewById(R.id.robo14);
			robo[15] = (RoboButton)rootView.findViewById(R.id.robo15);
			
			for(int i=0;i<16;i++){
				robo[i].setOnTouchListener((View.OnTouchListener) getActivity());
			}
			
			roboMessage = new RoboMessage(rootView);
			// A new sound player is created each time this view is created, and
			// MainActivity.onDestroy releases it.
			roboSound = new RoboSound(getActivity());
            isShowedInterstitial = false;
			
			return rootView;
		}
		
	
	}
}
