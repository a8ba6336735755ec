/*
 * Plays the bubbles game on a bitmap surface that the view's own thread draws on. The test moves
 * the UI clock with AppRun.advance, then sleeps real time so that thread can draw each step.
 * Bubbles are found by reading the thread's mBubbleSprites by reflection while holding mSurface's
 * monitor. The prompted letter is recovered from which "_6" sound played. The one test covers the
 * intro, a wrong and a right touch, the stored score, the next prompt and its repeat.
 */
package com.soltelix.android.phonics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.soltelix.android.phonics.host.BitmapSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BubblesActivityTest {

    private static final Rect SCREEN = new Rect(0, 0, 800, 480);

    private BubblesView mView;

    private BitmapSurfaceHolder mSurface;

    @Test
    public void bubblesOfThePromptedLetterPopScoreAndBringTheNextLetter() throws InterruptedException {
        ActivityController<BubblesActivity> bubbles =
                AppRun.startFromHome(R.id.identifying_letter_sounds, BubblesActivity.class);
        mView = (BubblesView) ((FrameLayout) bubbles.get().findViewById(R.id.root)).getChildAt(0);
        mSurface = new BitmapSurfaceHolder(800, 480);
        // Creating and sizing the surface hands the view its 800x480 canvas; the finally block
        // destroys it even when an assertion fails.
        mView.surfaceCreated(mSurface);
        mView.surfaceChanged(mSurface, PixelFormat.RGBA_8888, 800, 480);
        try {
            ShadowSoundPool sounds = AppRun.sounds();
            AppRun.advance(1500);
            assertTrue(sounds.wasResourcePlayed(R.raw.bubbles_intro_1));
            // 6.2 s after the intro, 7.7 s in all, the first prompt has played.
            AppRun.advance(6200);
            String letter = promptedLetter(sounds);

            // A touch on a bubble without the letter leaves the letter's bubbles flying and buzzes
            // for 50 ms.
            assertFalse(touchBubble(letter, false));
            Vibrator vibrator = (Vibrator) bubbles.get().getSystemService(Context.VIBRATOR_SERVICE);
            assertEquals(50, shadowOf(vibrator).getMilliseconds());
            // Cleared so that the pop checked below comes from the right touch, not an earlier
            // one.
            sounds.clearPlayed();
            assertTrue(touchBubble(letter, true));
            assertTrue(sounds.wasResourcePlayed(R.raw.pop));
            assertEquals(1, PreferenceManager.getDefaultSharedPreferences(bubbles.get()).getInt("bubble_scores", 0));
            AppRun.advance(500);
            assertTrue(sounds.wasResourcePlayed(raw(letter + "_5")));

            sounds.clearPlayed();
            AppRun.advance(2900);
            // The next prompt comes after 2.9 s but by 3 s, and it is for another letter.
            assertNull(promptedLetter(sounds));
            AppRun.advance(100);
            String next = promptedLetter(sounds);
            assertNotEquals(letter, next);

            passTime(9500, 250);
            // 9.5 s later that prompt has still played only once; one more second brings the
            // repeat.
            assertEquals(1, sounds.getResourcePlaybacks(raw(next + "_6")).size());
            passTime(1000, 250);
            for (int i = 0; i < 100 && sounds.getResourcePlaybacks(raw(next + "_6")).size() < 2; i++) {
                Thread.sleep(20); // the bubbles' thread may still be drawing the last step
            }
            assertEquals(2, sounds.getResourcePlaybacks(raw(next + "_6")).size());
        } finally {
            mView.surfaceDestroyed(mSurface);
        }
    }

    /** Lets time pass in steps, each drawn by the bubbles' own thread. */
    private static void passTime(long millis, long step) throws InterruptedException {
        // Example: 9500 ms in 250 ms steps is 38 clock moves, each followed by 20 ms of real time.
        for (long t = 0; t < millis; t += step) {
            AppRun.advance(step);
            Thread.sleep(20);
        }
    }

    /**
     * Waits for a whole bubble on screen with (or without) the letter and touches it; returns
     * whether the touch popped it and every other bubble of its letter.
     */
    private boolean touchBubble(String letter, boolean ofLetter) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            // Up to 400 rounds of 50 ms, 20 s of game time, for a bubble to rise fully into view.
            passTime(50, 50);
            synchronized (mSurface) {
                for (BubbleSprite bubble : (BubbleSprite[]) ReflectionHelpers.getField(mView.getThread(), "mBubbleSprites")) {
                    // A copy, so the bounds used for the touch stay fixed while the thread moves
                    // the sprite.
                    Rect bounds = new Rect(bubble.getBounds());
                    if (bubble.isFlying() && letter.equals(bubble.getLetter()) == ofLetter && SCREEN.contains(bounds)) {
                        AppRun.touch(mView, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
                        // Checked at once after the touch, for the touched bubble's letter.
                        return noneFlies(bubble.getLetter());
                    }
                }
            }
        }
        throw new AssertionError("no bubble rose");
    }

    private boolean noneFlies(String letter) {
        for (BubbleSprite bubble : (BubbleSprite[]) ReflectionHelpers.getField(mView.getThread(), "mBubbleSprites")) {
            if (bubble.isFlying() && letter.equals(bubble.getLetter())) {
                return false;
            }
        }
        return true;
    }

    /** The letter whose prompt played, or null. */
    private static String promptedLetter(ShadowSoundPool sounds) {
        // Returns the first letter in LETTERS whose prompt is in the played list; clearing the
        // list beforehand makes this the latest prompt.
        for (String letter : BaseActivity.LETTERS) {
            if (sounds.wasResourcePlayed(raw(letter + "_6"))) {
                return letter;
            }
        }
        return null;
    }

    private static int raw(String name) {
        // Looks up the R.raw field by name, for example a letter followed by "_6".
        return ReflectionHelpers.getStaticField(R.raw.class, name);
    }
}
