/*
 * Loads five sound effects, from raw resources gamesound0 to gamesound4, into a SoundPool, and
 * prepares a looping background track at low volume. playSound plays an effect by its index.
 * stopBGM releases the player, and playBGM creates it again when needed.
 */
package com.evrinex.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.evrinex.robobokkolite.R;

//-- Sound & BGM
public class RoboSound {
	//-- Sound
	static final int kSoundMax	= 5;
	SoundPool sp = new SoundPool(kSoundMax, AudioManager.STREAM_MUSIC, 0);
	int[] soundID= new int[kSoundMax];
	//-- BGM 
	MediaPlayer mplayer;

	/*****************/
	//	 Initializer
	/*****************/
	public RoboSound(Activity activity){
		// load se 
		for (int i=0; i<kSoundMax; i++) {
			String path = "gamesound"+i;
			int id= activity.getResources().getIdentifier(path, "raw", activity.getPackageName());
			// soundID[i] holds the SoundPool id for gamesound i, so index i later plays that file.
			soundID[i] = sp.load(activity, id, 1);
		}

		//  load BGM
		mplayer = MediaPlayer.create(activity, R.raw.bgm678_2);
		mplayer.setLooping(true); // 繰り返し再生する
		mplayer.setVolume(0.1f, 0.1f);
	}

	/*****************/
	//	 Sound
	/*****************/
	public void playSound(int soundIndex){
		// soundIndex must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
		int id = soundID[soundIndex];
		sp.play(id, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	/*****************/
	//	 BGM
	/*****************/
	public void playBGM(Activity activity){
		if(mplayer==null){
			mplayer = MediaPlayer.create(activity, R.raw.bgm678_2);
			mplayer.setLooping(true); // 繰り返し再生する
			mplayer.setVolume(0.1f, 0.1f);
		}
		if(!mplayer.isPlaying()){
			// Playback restarts from the beginning instead of resuming from where it stopped.
			mplayer.seekTo(0); 
			mplayer.start();
		}
	}
	
	public void release(){
		sp.release();
	}

	public void stopBGM(){
		if(mplayer==null){
			return;
		}
		//	Stop
		mplayer.stop();
		mplayer.release();
		// Setting the field to null tells playBGM to create a new player.
		mplayer= null;
	}
}
