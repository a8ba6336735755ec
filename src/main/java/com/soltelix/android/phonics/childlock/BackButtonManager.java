/*
 * Counts back presses inside a time window so that the lock only lets go after several quick
 * presses, showing a hint toast whenever a new window opens.
 */
package com.soltelix.android.phonics.childlock;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelix.android.phonics.R;

public class BackButtonManager {
	private long mLastHintTimestamp;
	private int mPressCounter;
	private int mRequiredPressCount;
	private int mHintRes;
	private Activity mActivity;
	private Toast mToast;
	private static final long HINT_INTERVAL_MILLIS = 5000;
	
	public BackButtonManager(Activity activity, int requiredPressCount, int hintRes) {
		// A count of 1 already needs two presses: the hint press plus one more.
		if (requiredPressCount < 1) {
			throw new IllegalArgumentException();
		}
		
		mActivity = activity;
		mRequiredPressCount = requiredPressCount;
		mHintRes = hintRes;
	}
	
	public boolean onBackButtonPressed() {
		final long currentTimestamp = System.currentTimeMillis();
		
		// The window runs from the last hint, not the last press, and the initial timestamp of 0
		// makes the first press always open one. With a required count of 3, the hint press sets
		// the counter to 0 and three more presses within five seconds raise it to 3, so the fourth
		// press overall returns false.
		if (currentTimestamp - mLastHintTimestamp > HINT_INTERVAL_MILLIS) {
			showHint();
			mLastHintTimestamp = currentTimestamp;
			mPressCounter = 0;
		} else {
			mPressCounter++;
		}
		
		// if false, then back button pressed the required number of times,
		// parent wants to exit
		return (mPressCounter < mRequiredPressCount);
	}
	
	private void showHint() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
	    View hintView = inflater.inflate(R.layout.child_lock_hint, null);
	    
	    TextView textView = hintView.findViewById(R.id.text);
	    textView.setText(mHintRes);
	    
	    mToast = new Toast(mActivity);
	    mToast.setGravity(Gravity.CENTER, 0, 0);
	    mToast.setDuration(Toast.LENGTH_LONG);
	    mToast.setView(hintView);
	    mToast.show();
	}
	
	public void hideHint() {
		// Nothing to cancel before the first hint has been shown.
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
