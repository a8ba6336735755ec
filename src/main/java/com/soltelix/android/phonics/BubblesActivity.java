/*
 * Runs the bubbles letter game. Each onResume installs a fresh BubblesView and checks every 1.5 s
 * until its thread exists. Then it registers for task events, plays the intro once, and asks for a
 * first letter. Each completed task plays the letter's sound and picks a new letter 3.5 s later.
 * All timers share one Handler, which onPause empties.
 */
package com.soltelix.android.phonics;

import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

/**
 * The main activity of the bubbles game.
 */
public class BubblesActivity extends BaseActivity implements TaskListener {
	
	private static final String[] LETTERS_TO_BEGIN_WITH = new String[] {
		"a", "d", "e", "g"
	};
	
	private FrameLayout mRoot;
	private BubblesView mBubblesView;
	private BubblesView.BubbleThread mBubbleThread;
	
	private String mLetter;
	
	private Handler mHandler = new Handler();
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Without loaded sounds the game cannot speak its prompts, so the activity closes instead.
		if (!SoundManager.getInstance(this).isInitialized()) {
			finish();
		} else {
			setContentView(R.layout.bubbles);

			mBubblesView = new BubblesView(this);
			mRoot = findViewById(R.id.root);
			mRoot.addView(mBubblesView, LayoutParams.FILL_PARENT, 
					LayoutParams.FILL_PARENT);
			
			startDelayed();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mRoot != null) {
			mRoot.removeView(mBubblesView);
		}
		// Pending polls and tasks stop here; onResume starts them again.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Kept across pause and resume, so a later resume skips the intro and goes straight to a task.
	 */
	private boolean mIntroWasSaid; 
	
	private void startDelayed() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
           		// Get the Bubbles View thread
            	mBubbleThread = mBubblesView.getThread();
            	// Verify if thread was created
            	if(mBubbleThread == null) {
            		// Execute the delay again 
            		startDelayed();
            	} else { // If Bubble Thread was created, then start the tasks
            		mBubbleThread.setTaskListener(BubblesActivity.this);
            		if (mIntroWasSaid) {
            			showNextTask();
            		} else {
            			play("bubbles_intro_1");
            			mIntroWasSaid = true;
            			// The first task waits 6.2 s after the intro starts playing.
            			mHandler.postDelayed(new Runnable() {
            				public void run() {
            					showNextTask();
            				}
            			}, 6200);
            		}
            	}
            }
		}, 1500);
	}
	
	private void showNextTask() {
    	// The first letter comes from the four starting letters. Later draws repeat until they
    	// differ from the current letter, so LETTERS must hold at least two distinct entries.
    	if (mLetter == null) {
    		mLetter = LETTERS_TO_BEGIN_WITH[RANDOM.nextInt(LETTERS_TO_BEGIN_WITH.length)];
    	} else {
    		String tmpLetter;
    		do {
    			tmpLetter = LETTERS[RANDOM.nextInt(LETTERS.length)];
    		} while (tmpLetter.equals(mLetter));
    		mLetter = tmpLetter;
    	}
    	mBubbleThread.setLetter(mLetter);
    	// The _5 sound is registered now so that onTaskCompleted can play it; _6 is the prompt
    	// played at once.
    	SoundManager.getInstance(this).addSound(mLetter + "_5");
    	play(mLetter + "_6");
	}

	@Override
	public void onTaskStarted() {
	}

	@Override
	public void onTaskCompleted() {
		play(mLetter + "_5", 500);
 		mHandler.postDelayed(new Runnable() {
			public void run() {
				showNextTask();
			}
		}, 3500);
	}
	
}
