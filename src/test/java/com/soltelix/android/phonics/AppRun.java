package com.soltelix.android.phonics;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.soltelix.android.phonics.host.GLThreadDriver;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Drives the app as a child and Android would: starts from Home, lets time pass, touches views. */
final class AppRun {

    private AppRun() {
    }

    static ActivityController<HomeActivity> startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** Lets the given time pass on the UI thread's clock, running what falls due. */
    static void advance(long millis) {
        // Runs every task posted to the main looper that falls due within this time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the activity that an action started, letting time pass (Home starts games 1 s late). */
    static Intent nextStarted(Activity from) throws InterruptedException {
        // Up to 100 tries of 100 ms each, about 10 s of UI clock, well past Home's 1 s delay.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            // Real time passes too, for work that is not on the UI thread's clock.
            Thread.sleep(20);
            advance(100);
        }
        throw new AssertionError("nothing was started");
    }

    /** Clicks a Home button and starts the screen it asks for, shown with the window's focus. */
    static <T extends Activity> ActivityController<T> startFromHome(int buttonId, Class<T> screen)
            throws InterruptedException {
        HomeActivity home = startHome().get();
        home.findViewById(buttonId).performClick();
        Intent intent = nextStarted(home);
        assertNotNull(intent.getComponent());
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Focus is given as the window would receive it once shown.
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
    }

    /** The sounds that the app's SoundManager played. */
    static ShadowSoundPool sounds() {
        // Reads the private field by name, so renaming mSoundPool in SoundManager breaks this.
        SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(null), "mSoundPool");
        return shadowOf(pool);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch, so views must not keep it.
        event.recycle();
    }

    /** A finger put down and lifted at one point. */
    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // 50 ms between down and up, far below the long-press timeout, so this stays a tap.
        SystemClock.sleep(50);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Gives a GL screen its 800x480 surface through the GL stand-in and draws 40 frames. */
    static GLThreadDriver showSurface(Activity activity) {
        GLThreadDriver gl = new GLThreadDriver((GLSurfaceView) activity.findViewById(R.id.main));
        // 800x480 is the size every touch coordinate in the tests is written for.
        gl.surfaceCreated(800, 480);
        // 40 frames at 16 ms is 640 ms of animation.
        drawFrames(gl, 40);
        return gl;
    }

    /** Draws frames 16 ms apart, as the GL thread would. */
    static void drawFrames(GLThreadDriver gl, int count) {
        for (int i = 0; i < count; i++) {
            advance(16);
            gl.drawFrame();
        }
    }

    /** A finger put down at one point, moved in steps to another and lifted there. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int step = 1; step <= 10; step++) {
            // 20 ms per step, so a drag spans 200 ms.
            SystemClock.sleep(20);
            // Step 10 lands exactly on the target; for example, 640 to 240 moves 40 px per step.
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }
}
