/*
 * Keeps a count stored in the default shared preferences and draws one prize icon for each
 * threshold the count has reached. The constructor loads the count and lays out the icons;
 * increaseScore bumps, wraps and saves it.
 */
package com.soltelix.android.phonics;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

public class ScoreSprite {
  private static final String PREFERENCE_KEY = "bubble_scores";
  private static final int[] SCORE_POINTS = new int[] {5, 10, 15, 20, 25, 30, 35, 40,
    50};
  private static final int PRIZES[] = { R.drawable.prize_1, R.drawable.prize_2, R.drawable.prize_3, R.drawable.prize_4, R.drawable.prize_5,
    R.drawable.prize_6, R.drawable.prize_7, R.drawable.prize_8, R.drawable.prize_9 };
  /**
   * Static, so it is shared by every instance and refilled by each constructor call.
   */
  private static final Drawable PRIZE_DRAWABLES[] = new Drawable[PRIZES.length];
      
  private final Context mContext;
  private SharedPreferences mPreferences;
  private int mScore;
  
  public ScoreSprite(final Context context) {
    mContext = context;
    mPreferences = 
        PreferenceManager.getDefaultSharedPreferences(context);
    mScore = mPreferences.getInt(PREFERENCE_KEY, 0);
    for (int i = 0; i < PRIZES.length; i++) {
      final Drawable drawable = mContext.getResources().getDrawable(PRIZES[i]);
      PRIZE_DRAWABLES[i] = drawable;
      // Icons sit in a row 10 pixels from the top-left corner: with width 40, icon 2 spans x from
      // 90 to 130.
      PRIZE_DRAWABLES[i].setBounds(drawable.getIntrinsicWidth() * i + 10, 10, drawable.getIntrinsicWidth() * (i + 1) + 10, drawable.getIntrinsicHeight() + 10);
    }
  }
  
  public void draw(final Canvas c) {
    for (int i = 0; i < SCORE_POINTS.length; i++) {
      // Thresholds pair with icons by index, so a score of 17 draws the first three icons.
      if (mScore >= SCORE_POINTS[i]) {
        PRIZE_DRAWABLES[i].draw(c);
      }
    }
  }
  
  public void increaseScore() {
    mScore++;
    // The wrap limit is the last threshold plus 10, which is 60, so a score of 61 resets to 0.
    if (mScore > (SCORE_POINTS[SCORE_POINTS.length-1] + 10)) {
      mScore = 0;
    }
    saveScore();
  }
  
  private void saveScore() {
    SharedPreferences.Editor editor = mPreferences.edit();
    editor.putInt(PREFERENCE_KEY, mScore);
    // commit writes synchronously before returning.
    editor.commit();
  }
}
