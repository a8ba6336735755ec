/*
 * Keeps one shared SoundPool of short clips for the current screen and plays them by name. Each
 * loadSoundsFor method first calls reset, which releases the old pool, builds a new one and
 * empties the name map, then registers that screen's clips through addSound. addSound resolves
 * each name to a raw resource by reflection. play pauses the stream it last started before playing
 * the requested clip once.
 */
package com.soltelix.android.phonics;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundManager {

	private SoundPool mSoundPool;
	/**
	 * Maps a clip name to the sound ID returned by SoundPool.load; emptied on every reset, so only
	 * the current screen's clips can be played.
	 */
	private HashMap<String, Integer> mSoundPoolMap = new HashMap<String, Integer>();
	/**
	 * Stream started by the most recent play, the one autoPause stops.
	 */
	private int mStreamId;
	private Context mContext;
	private boolean mInitialized;
	private static SoundManager sInstance;

	private SoundManager(Context context) {
		mContext = context;
	}

	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static SoundManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SoundManager(context);
		}
		return sInstance;
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public void play(String soundName) {
		if (mSoundPoolMap.containsKey(soundName)) {
			autoPause();

			final float volume = 0.99f;
			// Priority 1, no looping, normal rate; the previous stream was just paused, so only
			// one clip sounds at a time.
			mStreamId = mSoundPool.play(mSoundPoolMap.get(soundName), volume,
					volume, 1, 0, 1f);
		} else {
			Log.e("SoundManager", "++++++++++++ Cannot find audio for "
					+ soundName);
		}
	}

	public void addSound(String soundName) {
		try {
			if (!mSoundPoolMap.containsKey(soundName)) {
				// The name must match a field of R.raw exactly, e.g. "pop" reads R.raw.pop, and a
				// load method must already have created the pool; either failure surfaces as a
				// RuntimeException.
				addSound(soundName, R.raw.class.getField(soundName).getInt(null));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void autoPause() {
		if (mSoundPool != null) {
			mSoundPool.pause(mStreamId);
		}
	}

	public void loadSoundsForCube() {
		reset();
		addSound("turnabcblock");
	}

	public void loadSoundsForBeginningSoundActivity() {
		reset();
		addSound("beginning_sound_intro");
		addSound("next_side_hint");
		addSound("empty_side_hint");
		addSound("sticker_hint");
		addSound("turn_the_letter_cube");

		addSound("click1");

		for (String letterName : BaseActivity.LETTERS) {
			addSound(letterName + "_1");
		}
	}

	public void loadSoundsForPuzzle() {
		reset();
		addSound("puzzle_intro");
		addSound("click1");

		for (String letterName : BaseActivity.LETTERS) {
			addSound(letterName);
		}
	}

	public void loadSoundsForBubbles() {
		reset();
		addSound("bubbles_intro_1");
		addSound("bubbles_intro_2");
		addSound("pop");

		for (String letterName : BaseActivity.LETTERS) {
			addSound(letterName + "_6");
		}
	}

	private void addSound(String soundName, int soundId) {
		mSoundPoolMap.put(soundName, mSoundPool.load(mContext, soundId, 1));
	}

	private void reset() {
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		// Up to four streams at once on the music stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap.clear();
		gc();
		mInitialized = true;
	}

	private void gc() {
		System.gc();
		System.gc();
		System.gc();
	}
}
