/*
 * Runs a letter-finding bubble game on a SurfaceView. Surface callbacks create, size and stop a
 * BubbleThread, whose loop locks the canvas, advances bubble physics, draws, and plays a spoken
 * reminder. setLetter starts a task by putting the target letter into three of the eight bubbles.
 * Touching a flying bubble with that letter pops every such bubble, plays a sound, scores and
 * notifies the TaskListener; touching a wrong letter vibrates. State read by both the UI thread
 * and the drawing thread is guarded by the SurfaceHolder lock, and drawing waits until doStart
 * sets mInitialized.
 */
package com.soltelix.android.phonics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.soltelix.android.phonics.util.DrawableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class BubblesView extends SurfaceView implements SurfaceHolder.Callback {

    private BubbleThread mThread;

    /**
     * Set in surfaceChanged; resetBubbles uses a quarter of it as the minimum spacing between two
     * consecutively launched bubbles.
     */
    static int sCanvasWidth;

    static int sCanvasHeight;

    class BubbleThread extends Thread {

        private static final int BUBBLES_COUNT = 8;

        /**
         * Minimum milliseconds between two bubble relaunches, so at most one bubble re-enters per
         * 300 ms.
         */
        private static final int BUBBLE_DELAY = 300;

        /**
         * Starts empty, so the physics, drawing and touch loops do nothing until setLetter creates
         * the sprites.
         */
        private BubbleSprite[] mBubbleSprites;

        private SurfaceHolder mSurfaceHolder;

        private Bitmap mBackgroundImage;

        private ScoreSprite mScoreSprite;

        /**
         * Read by the run loop on every pass; surfaceDestroyed clears it to end the loop.
         */
        private boolean mRunning;

        private boolean mInitialized;

        /**
         * Timestamp of the last physics step; the difference to now is the elapsed time passed to
         * each sprite.
         */
        private long mLastTime;

        private long mLastBubbleResetTime;

        /**
         * The bubble most recently relaunched; the next relaunched bubble is measured against it.
         */
        private BubbleSprite mLastBubble;

        private String mLetter;

        /**
         * True from setLetter until the right bubble is touched; it gates both touch handling and
         * the reminder.
         */
        private boolean mTaskActive;

        /**
         * Refreshed by setLetter, a correct touch, doStart and each reminder; checkReminder fires
         * once it is more than 10 s old.
         */
        private long mLastActionTime;

        private TaskListener mTaskListener;

        private Vibrator mVibrator;

        /**
         * The background is decoded once here, and setSurfaceSize later scales it to the surface.
         */
        public BubbleThread(final SurfaceHolder surfaceHolder) {
            mBubbleSprites = new BubbleSprite[0];
            mRunning = false;
            mInitialized = false;
            mSurfaceHolder = surfaceHolder;
            final Resources res = getContext().getResources();
            final int cloudsImageResId = DrawableUtils.getDrawableResourceByResolution(res, "clouds");
            mBackgroundImage = BitmapFactory.decodeResource(res, cloudsImageResId);
            mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            mScoreSprite = new ScoreSprite(getContext());
        }

        public void setTaskListener(final TaskListener taskListener) {
            mTaskListener = taskListener;
        }

        /**
         * Called from onTouchEvent while the holder lock is held. Touches are ignored unless a
         * task is active and a flying bubble is hit. This method always returns false.
         */
        public boolean onTouch(final MotionEvent event) {
            if (mTaskActive) {
                final BubbleSprite touchedBubble = getBubble(event);
                if (touchedBubble != null) {
                    // The comparison ignores case; on a match the task ends, so further touches
                    // are ignored until the next setLetter.
                    if (mLetter.equalsIgnoreCase(touchedBubble.getLetter())) {
                        popBubblesWithCurrentLetter();
                        SoundManager.getInstance(getContext()).play("pop");
                        mTaskActive = false;
                        mTaskListener.onTaskCompleted();
                        mScoreSprite.increaseScore();
                        updateLastActionTime();
                    } else {
                        mVibrator.vibrate(50);
                    }
                }
            }
            return false;
        }

        /**
         * Without this stamp mLastTime would still be 0, and the first elapsed value would equal
         * the whole current clock time in milliseconds.
         */
        public void doStart() {
            synchronized (mSurfaceHolder) {
                mLastTime = System.currentTimeMillis();
                updateLastActionTime();
                mInitialized = true;
            }
        }

        @Override
        public void run() {
            // If lockCanvas returns null, nothing is updated or drawn on that pass, but the loop
            // keeps running.
            while (mRunning) {
                Canvas c = null;
                try {
                    c = mSurfaceHolder.lockCanvas(null);
                    synchronized (mSurfaceHolder) {
                        // Physics runs before drawing, so each frame shows the positions just
                        // computed.
                        if (mInitialized && c != null) {
                            updatePhysics();
                            doDraw(c);
                            checkReminder();
                        }
                    }
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) {
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }

        /**
         * The sprites are created on the first call only; later calls just hand out new letter
         * lists.
         */
        public void setLetter(final String letter) {
            mTaskActive = true;
            mLetter = letter;
            synchronized (mSurfaceHolder) {
                if (mBubbleSprites.length == 0) {
                    createBubbleSprites();
                }
                // The three letter bubbles are two apart modulo 8 and so always distinct. For
                // example, a draw of 7 gives 7, 1 and 3. Each gets two copies of the target plus
                // one random filler letter; every other bubble gets the full filler list.
                final int letterBubbleIndex = RANDOM.nextInt(BUBBLES_COUNT);
                final int secondLetterBubbleIndex = (letterBubbleIndex + 2) % BUBBLES_COUNT;
                final int thirdLetterBubbleIndex = (secondLetterBubbleIndex + 2) % BUBBLES_COUNT;
                for (int i = 0; i < mBubbleSprites.length; i++) {
                    if (i == letterBubbleIndex || i == secondLetterBubbleIndex || i == thirdLetterBubbleIndex) {
                        mBubbleSprites[i].setLetters(createListWithAdditionalRandomLetter(letter));
                    } else {
                        mBubbleSprites[i].setLetters(new ArrayList<String>(Arrays.asList(SAFE_LETTERS)));
                    }
                }
            }
            updateLastActionTime();
        }

        private List<String> createListWithAdditionalRandomLetter(final String letter) {
            final List<String> letters = new ArrayList<String>();
            Collections.addAll(letters, letter, letter, SAFE_LETTERS[RANDOM.nextInt(SAFE_LETTERS.length)]);
            return letters;
        }

        private void createBubbleSprites() {
            mBubbleSprites = new BubbleSprite[BUBBLES_COUNT];
            for (int i = 0; i < BUBBLES_COUNT; i++) {
                mBubbleSprites[i] = new BubbleSprite(getContext());
            }
        }

        /**
         * After more than 10000 ms with no action, this plays the letter's "_6" sound and restarts
         * the timer, so the reminder repeats about every 10 s while the task stays unsolved.
         */
        private void checkReminder() {
            if (mTaskActive) {
                long t = System.currentTimeMillis();
                if (t - mLastActionTime > 10000) {
                    SoundManager.getInstance(getContext()).play(mLetter + "_6");
                    updateLastActionTime();
                }
            }
        }

        public void setRunning(final boolean running) {
            mRunning = running;
        }

        /**
         * This scales from the current bitmap, so each call rescales the result of the previous
         * one.
         */
        public void setSurfaceSize(final int width, final int height) {
            synchronized (mSurfaceHolder) {
                mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage, width, height, true);
            }
        }

        public void updateLastActionTime() {
            mLastActionTime = System.currentTimeMillis();
        }

        private void doDraw(final Canvas canvas) {
            canvas.drawBitmap(mBackgroundImage, 0, 0, null);
            for (int i = 0; i < mBubbleSprites.length; i++) {
                mBubbleSprites[i].draw(canvas);
            }
            mScoreSprite.draw(canvas);
        }

        /**
         * A negative elapsed value, meaning the clock went back, skips the step without moving
         * mLastTime. Collisions are tested on the old positions before moving, and relaunching
         * comes last.
         */
        private void updatePhysics() {
            final long now = System.currentTimeMillis();
            final long elapsed = now - mLastTime;
            if (elapsed >= 0) {
                detectCollisions();
                updatePositions(elapsed);
                resetBubbles();
                mLastTime = now;
            }
        }

        private void updatePositions(final long elapsed) {
            for (int i = 0; i < mBubbleSprites.length; i++) {
                mBubbleSprites[i].updatePosition(elapsed);
            }
        }

        /**
         * At most one bubble is relaunched per call. If it lands within sCanvasWidth / 4 of the
         * last launched bubble while that bubble still flies, it is popped at once and mLastBubble
         * keeps the older bubble. For example, a width of 800 gives a 200-pixel threshold.
         */
        private void resetBubbles() {
            final long now = System.currentTimeMillis();
            if (now - mLastBubbleResetTime >= BUBBLE_DELAY) {
                for (int i = 0; i < mBubbleSprites.length; i++) {
                    final BubbleSprite bubble = mBubbleSprites[i];
                    if (bubble.isReadyForReset()) {
                        bubble.reset();
                        mLastBubbleResetTime = now;
                        // The break in both branches stops the scan at the first bubble that is
                        // ready for reset.
                        if (mLastBubble != null && mLastBubble != bubble && mLastBubble.isFlying() && mLastBubble.getDistance(bubble) < sCanvasWidth / 4) {
                            bubble.pop();
                            break;
                        } else {
                            mLastBubble = bubble;
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Every ordered pair is tested, so each colliding pair is found twice, once from each
         * side.
         */
        private void detectCollisions() {
            for (int i = 0; i < mBubbleSprites.length; i++) {
                final BubbleSprite bubble1 = mBubbleSprites[i];
                for (int j = 0; j < mBubbleSprites.length; j++) {
                    final BubbleSprite bubble2 = mBubbleSprites[j];
                    if (bubble1 != bubble2) {
                        if (bubble1.isFlying() && bubble2.isFlying()) {
                            if (bubble1.hasCollision(bubble2)) {
                                bubble1.pop();
                                bubble2.pop();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Bubbles are checked in array order, so where flying bubbles overlap, the lower index
         * wins.
         */
        private BubbleSprite getBubble(final MotionEvent e) {
            for (int i = 0; i < mBubbleSprites.length; i++) {
                final BubbleSprite bubble = mBubbleSprites[i];
                if (bubble.isFlying() && bubble.getBounds().contains((int) e.getX(), (int) e.getY())) {
                    return bubble;
                }
            }
            return null;
        }

        /**
         * This pops every flying bubble carrying the target letter, not only the one that was
         * touched.
         */
        private void popBubblesWithCurrentLetter() {
            for (int i = 0; i < mBubbleSprites.length; i++) {
                final BubbleSprite bubble = mBubbleSprites[i];
                if (bubble.isFlying()) {
                    if (bubble.getLetter().equals(mLetter)) {
                        bubble.pop();
                    }
                }
            }
        }
    }

    private static final String[] SAFE_LETTERS = new String[]{
            "b", "d", "e", "f", "g", "h", "i", "j", "l", "m", "n",
            "o", "p", "q", "r", "s", "t", "u", "v", "w", "y", "z"};

    private static final Random RANDOM = new Random();

    /**
     * Only registers for surface callbacks; the drawing thread is created in surfaceCreated.
     */
    public BubblesView(final Context context) {
        super(context);
        getHolder().addCallback(this);
        setFocusable(true);
    }

    public BubbleThread getThread() {
        return mThread;
    }

    /**
     * Each call rescales the background and re-stamps timing through doStart, which also enables
     * drawing.
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        sCanvasWidth = width;
        sCanvasHeight = height;
        mThread.setSurfaceSize(width, height);
        mThread.doStart();
    }

    /**
     * mRunning is set before start so that run enters its loop.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        mThread = new BubbleThread(holder);
        mThread.setRunning(true);
        mThread.start();
    }

    /**
     * Joins repeatedly, ignoring interrupts, so this does not return while the thread may still
     * use the surface.
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        boolean retry = true;
        mThread.setRunning(false);
        while (retry) {
            try {
                mThread.join();
                retry = false;
            } catch (final InterruptedException e) {
                // we will try it again and again...
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Taken under the holder lock, like the drawing thread's updates.
        synchronized (mThread.mSurfaceHolder) {
            return mThread.onTouch(event);
        }
    }

}
