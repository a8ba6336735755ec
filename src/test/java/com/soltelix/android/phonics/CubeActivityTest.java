/*
 * Tests the cube game and the library pieces it uses under Robolectric. Two shadows change device
 * behaviour: Debug's native heap can be made to look full through a static flag that is reset
 * after each test, and GLUtils.texImage2D records each uploaded level. The cube test opens the
 * screen from Home, turns and taps the cube on a GLThreadDriver surface, and follows the letters
 * by the sounds played. The other tests cover low memory, mip-map loading and a TouchListener's
 * long press.
 */
package com.soltelix.android.phonics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.os.Debug;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cybezo.android.event.TouchHandler;
import com.cybezo.android.event.TouchListener;
import com.cybezo.android.opengl.utility.TextureUtility;
import com.cybezo.android.utility.BitmapUtility;
import com.soltelix.android.phonics.host.GLThreadDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CubeActivityTest {

    /** The native heap as the device reports it: full while sLow is set. */
    @Implements(Debug.class)
    public static class ShadowFullNativeHeap {
        static boolean sLow;

        @Implementation
        protected static long getNativeHeapAllocatedSize() {
            // Reporting the whole Java max memory as allocated native heap makes the heap read as
            // full.
            return sLow ? Runtime.getRuntime().maxMemory() : 0;
        }
    }

    @After
    public void memoryBack() {
        // The flag is static, so it is cleared after each test so that no later test sees a full
        // heap.
        ShadowFullNativeHeap.sLow = false;
    }

    @Test
    public void cubeOpensFromHomeTurnsToFacesPlaysThemAndKeepsItsLetter() throws InterruptedException {
        HomeActivity home = AppRun.startHome().get();
        home.findViewById(R.id.cube).performClick();
        // Home first shows the loading picture behind it.
        assertEquals(R.drawable.loading, shadowOf(home.findViewById(R.id.bg).getBackground()).getCreatedFromResId());
        ActivityController<CubeActivity> cube = Robolectric.buildActivity(CubeActivity.class, AppRun.nextStarted(home)).setup();
        GLThreadDriver gl = AppRun.showSurface(cube.get());
        ShadowSoundPool sounds = AppRun.sounds();

        // A 480 px drag from right to left turns the cube to a face, which plays a_2.
        AppRun.drag(cube.get().findViewById(R.id.main), 640, 240, 160, 240);
        AppRun.drawFrames(gl, 20);
        assertTrue(sounds.wasResourcePlayed(R.raw.a_2));

        sounds.clearPlayed();
        // A tap on the centre replays the face in front, not the letter's first sound.
        AppRun.tap(cube.get().findViewById(R.id.main), 400, 240);
        AppRun.drawFrames(gl, 20);
        assertTrue(sounds.wasResourcePlayed(R.raw.a_2));
        assertFalse(sounds.wasResourcePlayed(R.raw.a_1));

        View next = cube.get().findViewById(R.id.next_button);
        // Two quick clicks move on by one letter only: b_1 plays and c_1 never does.
        next.performClick();
        next.performClick();
        AppRun.drawFrames(gl, 40);
        assertTrue(sounds.wasResourcePlayed(R.raw.b_1));
        assertFalse(sounds.wasResourcePlayed(R.raw.c_1));
        cube.get().findViewById(R.id.prev_button).performClick();
        AppRun.drawFrames(gl, 40);
        assertTrue(sounds.wasResourcePlayed(R.raw.a_1));
        next.performClick();
        AppRun.drawFrames(gl, 40);

        // A new instance after stop plays b when tapped, so the letter is kept.
        cube.pause().stop();
        sounds.clearPlayed();
        CubeActivity again = Robolectric.buildActivity(CubeActivity.class).setup().get();
        gl = AppRun.showSurface(again);
        AppRun.tap(again.findViewById(R.id.main), 400, 240);
        AppRun.drawFrames(gl, 20);
        assertTrue(sounds.wasResourcePlayed(R.raw.b_1));
    }

    @Test
    @Config(shadows = ShadowFullNativeHeap.class)
    public void lowMemoryClosesTheCubeScreen() {
        // A process of its own: no beginning-sounds screen left open by another test.
        ReflectionHelpers.setStaticField(BeginningSoundActivity.class, "sInstance", null);
        // Without Home, the cube's sounds are loaded here, before the screen is built.
        SoundManager.getInstance(null).loadSoundsForCube();
        ActivityController<CubeActivity> open = Robolectric.buildActivity(CubeActivity.class).setup();
        GLThreadDriver gl = AppRun.showSurface(open.get());
        ShadowFullNativeHeap.sLow = true;
        open.get().findViewById(R.id.next_button).performClick();
        // The full heap shows up while the frames after next are drawn: an error dialog opens, and
        // the screen stays until its button is pressed.
        AppRun.drawFrames(gl, 40);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(open.get().getString(R.string.oom_error_title), shadowOf(dialog).getTitle());
        assertFalse(open.get().isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // advance(0) runs what is already due before isFinishing is read.
        AppRun.advance(0);
        assertTrue(open.get().isFinishing());

        ShadowFullNativeHeap.sLow = false;
        ShadowAlertDialog.reset();
        ActivityController<CubeActivity> paused = Robolectric.buildActivity(CubeActivity.class).setup();
        gl = AppRun.showSurface(paused.get());
        paused.pause();
        ShadowFullNativeHeap.sLow = true;
        // Low memory met on resuming, with the screen then paused again, ends it without any
        // dialog.
        paused.resume().pause();
        AppRun.drawFrames(gl, 2);
        assertTrue(paused.get().isFinishing());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Uploads as the device would, noting the size of each mip level. */
    @Implements(GLUtils.class)
    public static class ShadowLevelRecordingGLUtils {
        static final List<String> sLevels = new ArrayList<>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // Notes level and size as "level:WxH", for example "1:4x1".
            sLevels.add(level + ":" + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }

    @Test
    @Config(shadows = ShadowLevelRecordingGLUtils.class)
    public void mipMappedTexturesLoadEveryLevelOnPlainGL10AndForgetTheirBitmaps() {
        Bitmap bitmap = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        assertTrue(TextureUtility.LoadMipMappedTexture(GLThreadDriver.createGL(), bitmap, false) > 0);
        // Each level halves both sides but keeps them at least 1: 8x2, 4x1, 2x1, then 1x1.
        assertEquals(Arrays.asList("0:8x2", "1:4x1", "2:2x1", "3:1x1"), ShadowLevelRecordingGLUtils.sLevels);

        Map<?, ?> loaded = ReflectionHelpers.getStaticField(BitmapUtility.class, "ForDebugOnly");
        int before = loaded.size();
        TextureUtility.LoadMipMappedTexture(GLThreadDriver.createGL(), RuntimeEnvironment.getApplication(), R.drawable.soltelix, false);
        // BitmapUtility's static ForDebugOnly map is the same size after a load from a resource.
        assertEquals(before, loaded.size());
    }

    @Test
    public void aTouchListenerThatAlsoTakesLongClicksSeesAFingerHeldStill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        List<String> calls = new ArrayList<>();
        // The proxy records the name of each TouchHandler method that the listener calls.
        TouchListener listener = new TouchListener((TouchHandler) Proxy.newProxyInstance(TouchHandler.class.getClassLoader(),
                new Class<?>[] { TouchHandler.class }, (proxy, method, args) -> calls.add(method.getName())));
        view.setOnTouchListener(listener);
        view.setOnLongClickListener(listener);
        AppRun.touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        // Holds the finger still past the long-press timeout, with 100 ms to spare.
        AppRun.advance(ViewConfiguration.getLongPressTimeout() + 100);
        // The listener reports the press, then the long touch.
        assertEquals(Arrays.asList("touchDown", "longTouch"), calls);
    }
}
