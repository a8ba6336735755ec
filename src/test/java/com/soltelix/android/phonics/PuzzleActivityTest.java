/*
 * Plays through the blending-sounds puzzle reached from the home screen. It drags letter pieces
 * with AppRun.drag and checks which sounds ShadowSoundPool recorded and when. It also checks when
 * the picture appears, moving between words, the menu toggling the arrows, and that a new activity
 * reopens on the last word. The pieces are found by reading PuzzleView's private mPieces list and
 * each piece's mCurrent position through reflection, so renaming those fields breaks these
 * helpers.
 */
package com.soltelix.android.phonics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {

    @Test
    public void lettersSnapOntoTheirPlacesAndCompleteTheWord() throws InterruptedException {
        ActivityController<PuzzleActivity> controller = AppRun.startFromHome(R.id.blending_sounds, PuzzleActivity.class);
        PuzzleActivity puzzle = controller.get();
        PuzzleView view = puzzle.findViewById(R.id.puzzle_view);
        ImageView image = puzzle.findViewById(R.id.image);
        ShadowSoundPool sounds = AppRun.sounds();

        // A 20 px nudge does not reach N's place, so no click plays and all three pieces stay in
        // the list.
        dragBy(view, "N", 20, 0);
        assertFalse(sounds.wasResourcePlayed(R.raw.click1));
        assertEquals(3, pieces(view).size());

        // Placing A plays the click at once, but A's own sound only after about 600 ms of
        // scheduled time.
        dragOntoPlace(view, "A", new Point(15, 215));
        assertTrue(sounds.wasResourcePlayed(R.raw.click1));
        assertFalse(sounds.wasResourcePlayed(R.raw.a));
        AppRun.advance(600);
        assertTrue(sounds.wasResourcePlayed(R.raw.a));
        dragOntoPlace(view, "N", new Point(137, 215));
        // After two of the three letters the picture stays hidden; placing T completes the word
        // and shows it.
        assertEquals(View.GONE, image.getVisibility());
        dragOntoPlace(view, "T", new Point(315, 215));
        assertEquals(View.VISIBLE, image.getVisibility());
        // 1500 ms later both the last letter's sound and the word's sound have played.
        AppRun.advance(1500);
        assertTrue(sounds.wasResourcePlayed(R.raw.t));
        assertTrue(sounds.wasResourcePlayed(R.raw.ant_1));

        // Clearing the record first shows that the tap itself plays the word sound again.
        sounds.clearPlayed();
        image.performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.ant_1));

        View prev = puzzle.findViewById(R.id.prev_button);
        View next = puzzle.findViewById(R.id.next_button);
        // The word order is traced as follows: next from ant gives bat, prev twice gives ant then
        // van, and next returns to ant.
        next.performClick();
        assertEquals(R.drawable.bat, pictureOf(image));
        prev.performClick();
        prev.performClick();
        assertEquals(R.drawable.van, pictureOf(image));
        next.performClick();
        assertEquals(R.drawable.ant, pictureOf(image));

        // The first press hides both arrows and the second shows them again.
        pressMenu(puzzle);
        assertEquals(View.GONE, prev.getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        pressMenu(puzzle);
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        // The puzzle moves to bat, then stops, and a fresh instance, given window focus as a
        // running one has, must open on bat. This means the current word has to be kept somewhere
        // that outlives the activity.
        controller.pause().stop();
        PuzzleActivity again = Robolectric.buildActivity(PuzzleActivity.class).setup().windowFocusChanged(true).get();
        assertEquals(R.drawable.bat, pictureOf((ImageView) again.findViewById(R.id.image)));
    }

    /**
     * Returns the view's own list, not a copy, so its size reflects the pieces the view currently
     * holds.
     */
    private static List<PuzzlePiece> pieces(PuzzleView view) {
        return ReflectionHelpers.getField(view, "mPieces");
    }

    private static Point topLeftOf(PuzzleView view, String letter) {
        for (PuzzlePiece piece : pieces(view)) {
            if (piece.getLetter().equals(letter)) {
                // Copies mCurrent so that later moves of the piece do not change the returned
                // point.
                return new Point((Point) ReflectionHelpers.getField(piece, "mCurrent"));
            }
        }
        throw new AssertionError("no loose piece " + letter);
    }

    /** Takes the piece by a point inside it and moves the finger by (dx, dy). */
    private static void dragBy(PuzzleView view, String letter, int dx, int dy) {
        Point at = topLeftOf(view, letter);
        // The touch lands 40 px inside the piece's top-left corner, so pieces must be larger than
        // 40 px in each direction for it to hit.
        AppRun.drag(view, at.x + 40, at.y + 40, at.x + 40 + dx, at.y + 40 + dy);
    }

    private static void dragOntoPlace(PuzzleView view, String letter, Point place) {
        Point at = topLeftOf(view, letter);
        // Moving the finger by place minus the current top-left puts the top-left on place; for
        // example, a piece at (100, 400) dragged to (15, 215) moves by (-85, -185).
        dragBy(view, letter, place.x - at.x, place.y - at.y);
    }

    private static int pictureOf(ImageView image) {
        // Compares pictures by the resource id Robolectric recorded when it created the image's
        // drawable.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The menu key opens the options menu, which the puzzle turns into the toggle. */
    private static void pressMenu(Activity activity) {
        activity.openOptionsMenu();
    }
}
