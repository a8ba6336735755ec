/*
 * Runs one letter task at a time, indexed into LETTERS: showTask puts the letter's first picture
 * on cube side 0 and offers four choice pictures, exactly one of them matching. tryLetter accepts
 * a choice only when an unfilled side faces the user and the choice's name starts with the letter;
 * it fills the sides until four are used, then reveals navigation. The renderer reports face
 * changes and clicks through CubeListener, and those replay the sound of the picture stored for
 * that side in mSideMap. The index is saved to preferences on pause and read in onCreate, while
 * onResume rebuilds the task from scratch. A static instance lets outOfMemory reach the live
 * activity.
 */
package com.soltelix.android.phonics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cybezo.android.opengl.kidsphonics.CubeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shows an OpenGL letter cube; the user fills its sides with pictures
 * whose names begin with the current letter.
 */
public class BeginningSoundActivity extends BaseActivity implements CubeListener {
	/**
	 * Preference key for the saved letter index; changing it drops previously saved progress.
	 */
	private static final String TASK_INDEX_KEY = "task_index_6";
	
	/**
	 * Cleared in onDestroy only if it still points at this object, so destroying an older activity
	 * does not wipe a newer one's reference.
	 */
	private static BeginningSoundActivity sInstance;
	
	private SharedPreferences mPreferences;
	
	private View mPrevButton;
	private View mNextButton;
	
	private String mLetter = null;
	private int mIndex;
	/**
	 * Suffix of the next matching picture; it starts at 2 because the letter_1 picture already
	 * sits on side 0, and grows by one per accepted choice.
	 */
	private int mImageSuffix;
	
	private GLSurfaceView mView = null;
	private Bitmap mCubeEmptySide;
	
	private BeginningSoundRenderer renderer = null;
	/**
	 * Maps a cube side to the picture name placed on it; a size of 4 means every side is filled.
	 */
	private final Map<Integer, String> mSideMap = new HashMap<Integer, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    sInstance = this;
	    
	    setContentView(R.layout.beginning_sound);
	    mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    
	    mView = findViewById(R.id.main);
        mView.requestFocus();
        mView.setFocusableInTouchMode(true);

        
        renderer = new BeginningSoundRenderer(this);
        renderer.setCubeListener(this);
        
        mView.setRenderer(renderer);
        mView.setOnTouchListener(renderer);
        
        mPrevButton = findViewById(R.id.prev_button);
        mNextButton = findViewById(R.id.next_button);
        registerNavigationButtonListeners();
        
        mIndex = mPreferences.getInt(TASK_INDEX_KEY, 0);
        
        // Decoded once and handed to resetCube on each new task as the look of an empty side.
        mCubeEmptySide = BitmapFactory.decodeResource(getResources(), R.drawable.cube_bg);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Index 0 is the first letter; it gets the spoken intro and hides navigation until all
		// four sides are filled, and keeps both once they are.
		if (hasFocus && mIndex == 0 && mSideMap.size() < 4) {
			play("beginning_sound_intro", 1500);
			hideNavigationButtons();
		}
	}
	
	/**
	 * Returns true only when the choice was placed; pressedLetter is a picture name such as "b_3".
	 */
	public boolean tryLetter(String pressedLetter) {
		boolean result = true;
		Integer side = renderer.getCubeFacingSide();
		if (renderer.getCubeFacingSide() == -1 || mSideMap.containsKey(side)) {
			// no free cube side is facing the user
			result = false;
			play("empty_side_hint");
		} else {
			// Names are letter + "_" + number, so a prefix test decides the match: "c_3" matches
			// letter c, "k_2" does not.
			if (pressedLetter.startsWith(mLetter)) {
				renderer.setCubeImage(getCubeDrawable(pressedLetter));
		        mSideMap.put(side, pressedLetter);
		        renderer.hideChoices();
		        
		        play("click1");
		        play(pressedLetter, 600);
		        
		        // Spoken hints only for the first three letters: after the first accepted choice
		        // (suffix 2) and the second (suffix 3), each 4000 ms later so the word is spoken
		        // first.
		        if (mIndex < 3) {
		        	if (mImageSuffix == 2) {
			        	play("next_side_hint", 4000);
			        } else if (mImageSuffix == 3) {
			        	play("turn_the_letter_cube", 4000);
			        }
		        }
		        mImageSuffix++;
		        
		        // Side 0 plus three accepted choices makes four entries; then no new choices are
		        // offered and the navigation appears.
		        if (mSideMap.size() < 4) {
		    		showNewImageSet();
		        } else {
		        	showNavigationButtons(); 
		        	if (mIndex < 2) {
		        		// The blink is posted to the UI thread so it starts there whatever thread
		        		// called tryLetter.
		        		runOnUiThread(new Runnable() {
		        			@Override
		        			public void run() {
		        				mNextButton.startAnimation(createBlinkingAnimation());
		        			}
		        		});
		        	}
		        }
			} else {
				// A wrong picture vibrates for 200 ms and leaves the side empty and the current
				// choices in place.
				result = false;
				
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(200);
			}
		}
		
		return result;
	}
	
	private void showTask() {
		// Resets all progress on the letter; since onResume calls this, coming back to the
		// activity restarts the current letter.
		mImageSuffix = 2;
		mLetter = LETTERS[mIndex];
        
        String imageName = mLetter + "_" + 1;
		renderer.resetCube(getCubeDrawable(imageName), mCubeEmptySide);
        
        mSideMap.clear();
        mSideMap.put(0, imageName);
        showNewImageSet();
	}
	
	private void showNewImageSet() {
		List<String> images = selectOtherImages(mLetter);
		// Three non-matching names plus the one matching name, shuffled so the right answer's slot
		// is random; the loop below relies on exactly four entries.
		images.add(mLetter + "_" + mImageSuffix);
		Collections.shuffle(images);
		for (int i = 0; i < 4; i++) {
			String image = images.get(i);
	        renderer.setImage(i, image, getDrawable(image));
			// Each offered name is registered as a sound so it can be played later by that same
			// name.
			SoundManager.getInstance(this).addSound(image);
		}
        renderer.remakeTextures();
	}

	private Bitmap getDrawable(String name) {
		try {
			// Looks up the R.drawable field with that name by reflection; an unknown name raises
			// NoSuchFieldException, rethrown unchecked.
			int id = R.drawable.class.getField(name).getInt(null);
			return BitmapFactory.decodeResource(getResources(), id);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Draws the picture over a freshly decoded cube background, both at the origin with no
	 * scaling; the result takes the background's size and pixel config.
	 */
	private Bitmap getCubeDrawable(String name) {
		Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.cube_bg);
		Bitmap fg = getDrawable(name);
		Bitmap result = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), bg.getConfig());
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bg, new Matrix(), null);
		canvas.drawBitmap(fg, new Matrix(), null);
		return result;
	}

	private List<String> selectOtherImages(String letter) {
		// Builds suffixes 2 to 4 for all 26 letters, 78 names in all, then keeps the first three
		// after shuffling that do not start with the letter; for "c", the 3 k names are removed
		// and the 3 c names skipped.
		List<String> allImages = new ArrayList<String>();
		for (String l : LETTERS) {
			Collections.addAll(allImages, new String[] {
					l + "_2",
					l + "_3",
					l + "_4",
			});
		}
		
		removeSameSoundLetters(allImages, letter);
		
		Collections.shuffle(allImages);
		
		List<String> result = new ArrayList<String>();
		for (String image : allImages) {
			if (!image.startsWith(letter)) {
				result.add(image);
				if (result.size() == 3) {
					return result;
				}
			}
		}
		
		throw new RuntimeException("Coudn't find images which don't start with " + letter);
	}

    /**
     * These pairs count as sharing a beginning sound, so pictures of the partner letter are left
     * out of the wrong choices.
     */
    private void removeSameSoundLetters(List<String> allImages, String letter) {
		// c<->k
		if (letter.equals("c")) {
			remove(allImages, "k");
		} else if (letter.equals("k")) {
			remove(allImages, "c");
		}

		// a<->x
		if (letter.equals("a")) {
			remove(allImages, "x");
		} else if (letter.equals("x")) {
			remove(allImages, "a");
		}
	}

	private void remove(List<String> allImages, String letter) {
		Iterator<String> i = allImages.iterator();
		while (i.hasNext()) {
			String image = i.next();
			if (image.startsWith(letter)) {
				// Removing through the iterator avoids ConcurrentModificationException during the
				// loop.
				i.remove();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sInstance == this) {
			sInstance = null;
		}
	}

	@Override
    public void onPause() {
        super.onPause();
        
        mView.onPause();
        // The GL view is paused before the renderer is cleared, and the index is saved after both.
        renderer.clear();
        
        storeTaskIndex();
    }
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    
	    // When the sound manager is not initialized the activity closes instead of building a
	    // task.
	    if (!SoundManager.getInstance(this).isInitialized()) {
	    	finish();
	    } else {
		    renderer.setCubeLogo(getCubeDrawable("soltelix"));
		    showTask();
		    if (mIndex == 0) {
		    	// Only the first letter gets the half rotation of the cube.
		    	renderer.semiRotateCube();
		    } 
		    
		    mView.onResume();
	    }
	}
	
	private void registerNavigationButtonListeners() {
		mPrevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPreviousTask();
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNextButton.clearAnimation();
				showNextTask();
			}
		});
	}
	
	private void showNextTask() {
		increaseIndex();
		showTask();
	}

	private void showPreviousTask() {
		decreaseIndex();
		showTask();
	}
	
	private void increaseIndex() {
		// Wraps past the end: index 25 becomes 0.
		mIndex = (mIndex + 1) % LETTERS.length;
	}
	
	private void decreaseIndex() {
		// Adding the length first keeps the operand non-negative, so 0 becomes 25 rather than -1,
		// since Java's % keeps the sign.
		mIndex = (mIndex + LETTERS.length - 1) % LETTERS.length;
	}
	
	private void storeTaskIndex() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(TASK_INDEX_KEY, mIndex);
        // commit writes synchronously before onPause returns.
        editor.commit();
    }
	
	@Override
	public void cubeFaceChanged(int cubeFace) {
		if (mSideMap.containsKey(cubeFace)) {
			SoundManager.getInstance(this).play(mSideMap.get(cubeFace));
		}
	}

	@Override
	public void cubeClicked(int cubeFace) {
		// Clicks during a drag are ignored; a click on an empty side plays the letter_1 sound, the
		// picture on side 0.
		if (!renderer.hasChoiceDragging()) {
			if (mSideMap.containsKey(cubeFace)) {
				SoundManager.getInstance(this).play(mSideMap.get(cubeFace));
			} else {
				SoundManager.getInstance(this).play(LETTERS[mIndex] + "_1");
			}
		}
	}

	/**
	 * Static entry point for low-memory handling; it does nothing when no instance is live.
	 */
	public static void outOfMemory() {
		if (sInstance != null) {
			sInstance.freeMemoryAndFinish();
		}
	}
	
	public void freeMemoryAndFinish() {	
		// In the background the activity just finishes; in the foreground it frees bitmaps first,
		// then waits for the user to acknowledge a dialog before finishing.
		if (!mActive) {
			finish();
			gc();
		} else {
			mCubeEmptySide = null;
			renderer.clear();
			gc();
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(BeginningSoundActivity.this);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.oom_error_title);
					builder.setMessage(R.string.oom_error_text);
					builder.setPositiveButton(R.string.oom_error_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.create().show();
				}
			});
		}
	}
	
	private Animation createBlinkingAnimation() {
		// Fades from opaque to clear in 600 ms and repeats 8 times, reversing each time, so it
		// runs 9 passes, about 5.4 s.
		AlphaAnimation result = new AlphaAnimation(1, 0);
		result.setDuration(600);
		result.setRepeatCount(8);
		result.setRepeatMode(Animation.REVERSE);
		return result;
	}

	private void hideNavigationButtons() {
		// GONE removes the buttons from layout, not just from view.
		mPrevButton.setVisibility(View.GONE);
		mNextButton.setVisibility(View.GONE);
	}

	private void showNavigationButtons() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPrevButton.setVisibility(View.VISIBLE);
				mNextButton.setVisibility(View.VISIBLE);
			}
		});
	}
}
