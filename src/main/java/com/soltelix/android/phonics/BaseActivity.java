/*
 * Serves as the base activity: it points the volume keys at the music stream, creates the
 * child-lock managers and a Handler, and tracks whether the activity is in the foreground. mActive
 * is true only between onResume and onPause, and both play methods check it, so no sound starts
 * while paused. onKeyDown swallows the search key and, when child lock is on, hands back presses
 * to BackButtonManager, finishing only when the manager does not handle the press.
 */
package com.soltelix.android.phonics;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.soltelix.android.phonics.childlock.BackButtonManager;
import com.soltelix.android.phonics.childlock.HomeButtonManager;
import com.soltelix.android.phonics.util.DrawableUtils;

import java.util.Random;

public class BaseActivity extends Activity {
	protected static final Random RANDOM = new Random();
	/**
	 * Subclasses pick the task letter by index into this array.
	 */
	static final String[] LETTERS = new String[] { "a", "b", "c", "d", "e",	"f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p",
			"q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };

	protected HomeButtonManager mHomeButtonManager; 
	private BackButtonManager mBackButtonManager; 
	
	protected boolean mActive;
	protected Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Makes the hardware volume keys adjust the music stream while this activity is shown.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
   		mHomeButtonManager = new HomeButtonManager(this);
   		mBackButtonManager = new BackButtonManager(this, 2, R.string.child_lock_back_button_hint_2);
   		mHandler = new Handler();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    mActive = true;
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
	    mActive = false;
	    // The back-button hint is hidden on pause so it is not left showing when the activity
	    // returns.
	    SoundManager.getInstance(this).autoPause();
	    mBackButtonManager.hideHint();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
    	// Returning true consumes the search key so the system does not act on it.
    	if (keyCode == KeyEvent.KEYCODE_SEARCH) {
    		result = true;
    	} else if (mHomeButtonManager.isChildLockEnabled() && (keyCode == KeyEvent.KEYCODE_BACK)) {
    		result = true;
    		// true is returned either way, so the default back handling never runs on top of this.
    		boolean processed = mBackButtonManager.onBackButtonPressed();
    		if (!processed) {
    			finish();
    		}
    	} else {
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
	}
	
	protected int getDrawableResourceByResolution(String resourceName) {
		return DrawableUtils.getDrawableResourceByResolution(getResources(), resourceName);
    }
	
	protected void play(String sound) {
		if (mActive) {
			SoundManager.getInstance(this).play(sound);
		}
	}
	
	/**
	 * The flag is checked when the runnable fires rather than when it is posted, so a sound queued
	 * before onPause is dropped if the delay ends while paused.
	 */
	public void play(final String sound, long delay) {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if (mActive) {
            		SoundManager.getInstance(getBaseContext()).play(sound);
            	}
            }
        }, delay);
	}
	
	protected void gc() {
		// System.gc is only a request to the VM, so three calls in a row do not guarantee any
		// collection.
		System.gc();
		System.gc();
		System.gc();
	}
}
