/*
 * Holds a three-letter word and its picture, and derives from the word an audio clip name and
 * three single-letter puzzle pieces.
 */
package com.soltelix.android.phonics;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Task {
	private String mWord;
	private int mImageResource;
	
	public Task(String word, int imageResource) {
		// Exactly three characters are required because getPieces splits the word into three
		// letters.
		if (word.length() != 3) {
			throw new IllegalArgumentException("Invalid puzzle word: " + word);
		}
		// Locale.US keeps case mapping independent of the device language.
		mWord = word.toUpperCase(Locale.US);
		mImageResource = imageResource;
	}
	
	public String getAudioName() {
		// e.g. "Cat" is stored as "CAT" and gives "cat_1".
		return mWord.toLowerCase(Locale.US) + "_1";
	}
	
	public int getImageResource() {
		return mImageResource;
	}
	
	public void setImageResource(int resourceId) {
		mImageResource = resourceId;
	}
	
	public List<PuzzlePieceData> getPieces() {
		final List<PuzzlePieceData> pieces = new ArrayList<PuzzlePieceData>();

		// Each call builds a fresh list at fixed positions: for CAT, C goes to (15, 215), A to
		// (137, 215), T to (315, 215).
		pieces.add(new PuzzlePieceData(R.drawable.puzzle_part_1, 
				new Point(15, 215), mWord.substring(0, 1)));
		pieces.add(new PuzzlePieceData(R.drawable.puzzle_part_2, 
				new Point(137, 215), mWord.substring(1, 2)));
		pieces.add(new PuzzlePieceData(R.drawable.puzzle_part_3, 
				new Point(315, 215), mWord.substring(2, 3)));

		return pieces;
	}
}
