/*
 * Plays the beginning-sounds game as a child would, through Robolectric. The screen is opened from
 * Home and given its 800x480 surface with GLThreadDriver. It is then driven by taps and drags at
 * surface coordinates, each followed by drawn frames so the renderer acts on them. The outcome is
 * read from played sounds, the vibrator, button visibility and the renderer's choices array, taken
 * by reflection. The test walks the first letter from a refused drop to the opened next letter,
 * then checks that a new instance keeps that letter.
 */
package com.soltelix.android.phonics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.soltelix.android.phonics.host.GLThreadDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Touches go where the 800x480 surface shows things: the cube in the middle, the pictures along the bottom. */
@RunWith(RobolectricTestRunner.class)
public class BeginningSoundActivityTest {

    private ActivityController<BeginningSoundActivity> mController;

    private GLThreadDriver mGl;

    @Test
    public void picturesOfTheLetterStickOnEmptySidesAndThreeOpenTheNextLetter() throws InterruptedException {
        mController = AppRun.startFromHome(R.id.beginning_sound, BeginningSoundActivity.class);
        mGl = AppRun.showSurface(mController.get());
        ShadowSoundPool sounds = AppRun.sounds();
        View prev = view(R.id.prev_button);
        assertEquals(View.GONE, prev.getVisibility());

        // The side shown after the tap is not empty, so even the matching picture is refused with
        // the hint and no click.
        tapCube();
        dropOnCube(choice("a_2"));
        assertTrue(sounds.wasResourcePlayed(R.raw.empty_side_hint));
        assertFalse(sounds.wasResourcePlayed(R.raw.click1));

        turnCube();
        dropOnCube(choice("a_2"));
        assertTrue(sounds.wasResourcePlayed(R.raw.click1));
        // The picture's own word follows the click, here within 600 ms.
        AppRun.advance(600);
        assertTrue(sounds.wasResourcePlayed(R.raw.a_2));
        AppRun.drawFrames(mGl, 40);

        turnCube();
        int wrong = otherThan("a_3");
        dropOnCube(wrong);
        Vibrator vibrator = (Vibrator) mController.get().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        AppRun.drawFrames(mGl, 40);
        // After 40 frames the wrong picture is back in its slot; comprisesPoint takes points
        // relative to the surface centre, so slot 0 at x 100 is checked at -300.
        assertTrue(choices()[wrong].comprisesPoint(slotX(wrong) - 400, -240));

        dropOnCube(choice("a_3"));
        AppRun.drawFrames(mGl, 40);
        assertEquals(View.GONE, prev.getVisibility());
        turnCube();
        dropOnCube(choice("a_4"));
        // Runs the tasks already due on the UI thread before the buttons are checked.
        AppRun.advance(0);
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.next_button).getVisibility());
        mController.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(View.VISIBLE, view(R.id.next_button).getVisibility());

        view(R.id.next_button).performClick();
        AppRun.drawFrames(mGl, 40);
        assertTrue(choice("b_2") >= 0);
        mController.pause().stop();
        // A fresh instance after stop must still offer b's picture, so the letter outlives the
        // screen.
        mController = Robolectric.buildActivity(BeginningSoundActivity.class).setup();
        mGl = AppRun.showSurface(mController.get());
        assertTrue(choice("b_2") >= 0);
    }

    private View view(int id) {
        return mController.get().findViewById(id);
    }

    private BeginningSoundImage[] choices() {
        Object renderer = ReflectionHelpers.getField(mController.get(), "renderer");
        return ReflectionHelpers.getField(renderer, "choices");
    }

    /** The slot of the picture with that name, or -1. */
    private int choice(String name) {
        for (int i = 0; i < 4; i++) {
            if (name.equals(choices()[i].getLetter())) {
                return i;
            }
        }
        return -1;
    }

    /** A slot whose picture is not that one (only one picture of the letter is offered). */
    private int otherThan(String name) {
        // With that picture in slot 0 this gives slot 1, otherwise slot 0.
        return choice(name) == 0 ? 1 : 0;
    }

    private static int slotX(int slot) {
        // Four slots 200 px wide, with centres at 100, 300, 500 and 700.
        return 100 + 200 * slot;
    }

    private void dropOnCube(int slot) {
        // From the slot near the bottom edge to the cube at the surface centre.
        AppRun.drag(view(R.id.main), slotX(slot), 460, 400, 240);
        AppRun.drawFrames(mGl, 2);
    }

    private void tapCube() {
        AppRun.tap(view(R.id.main), 400, 240);
        AppRun.drawFrames(mGl, 40);
    }

    /** Turns the cube a quarter to the left. */
    private void turnCube() {
        // A 400 px drag from right to left across the middle row.
        AppRun.drag(view(R.id.main), 640, 240, 240, 240);
        AppRun.drawFrames(mGl, 40);
    }
}
