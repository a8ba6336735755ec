package com.soltelix.android.phonics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * This class represents a bubble image. It has many parameters:
 *  - the bubble image and letter drawn on it
 *  - the image size
 *  - the sprite position on the view (after each the sprite is move)
 *  - the sine function parameters (period and amplitude)
 *  - the movement speed
 *  - the sprite state
 *
 * Here are differents states of the sprite:
 *  - Sprite is ready for reset and ready for make fly
 *  - Sprite is flying
 *  - Sprite go in the brust state
 *
 * Speed and letter text size (upper or lower) are in DP,
 * then computes in pixels at creation.
 */
public class BubbleSprite {

    private double mPeriod;
    private static final int MAX_AMPLITUDE = 200;
    private double mAmplitude;
    private static final int SPEED_DP = 90; // dp per second 
    private static final int UPPER_TEXT_SIZE_DP = 27;
    private static final int LOWER_TEXT_SIZE_DP = 33;

    private int mLowerTextSize;
    private int mUpperTextSize;
    
    private Paint mTextPaint;
    private final Rect mBounds = new Rect();
    private final Context mContext;
    private double mSpeed;

    private double mInitialX;
    private double mX;
    private double mY;
    private int mDiameter;
    // Letter drawn on the bubble, to know which letter we must burst when popping
    private String mLetter;
    private List<String> mLetters;
    private Drawable mImage;

    private static final int STATE_READY_TO_RESET = 0;
    private static final int STATE_FLYING = 1;
    private static final int STATE_BURSTING = 2;
    private int mState = STATE_READY_TO_RESET;
    
    private static final int[] DRAWABLE_RESOURCES = new int[] { 
    		R.drawable.bubble_0, R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3 };
    
    private final Drawable[] mImages;

    private static final String FONT_NAME = "GEOMETRI.ttf";
    
    private static final Random RANDOM = new Random();
    
    /**
     * Constructs a new sprite, loading the bubble images and computing
     * the text sizes and speed in pixels.
     */
    public BubbleSprite(Context context) {
        mContext = context;

        mImages = new Drawable[DRAWABLE_RESOURCES.length];
        for (int i = 0; i < DRAWABLE_RESOURCES.length; i++) {
            mImages[i] = mContext.getResources().getDrawable(DRAWABLE_RESOURCES[i]);
        }

        final float density = context.getResources().getDisplayMetrics().density;
        
        mLowerTextSize = (int) (LOWER_TEXT_SIZE_DP * density);
        mUpperTextSize = (int) (UPPER_TEXT_SIZE_DP * density);
        mSpeed = SPEED_DP * density;

        initSplashes();
    }

    private static Drawable mSplash1;
    private static Drawable mSplash2;
    private static Drawable mSplash3;

    private void initSplashes() {
        Resources resources = mContext.getResources();
        mSplash1 = resources.getDrawable(R.drawable.bubble_splash_1);
        mSplash2 = resources.getDrawable(R.drawable.bubble_splash_2);
        mSplash3 = resources.getDrawable(R.drawable.bubble_splash_3);
    }
    
    public void setLetters(List<String> letters) {
        // Until letters are set, isReadyForReset stays false so reset never picks from a null
        // list.
        mLetters = letters;
    }
    
    /**
     * @return letter on the bubble
     */
    public String getLetter() {
    	return mLetter;
    }
    
    /**
     * @return bubble diameter (in pixels)
     */
    public int getDiameter() {
    	return mDiameter;
    }
    
    /**
     * Computes the sprite position according to elapsed time, keeping it
     * inside the canvas width.
     * 
     * @param elapsed the elapsed time since last update (in milliseconds).
     */
    public void updatePosition(long elapsed){
        if (mState == STATE_FLYING) {
            // Moves up at mSpeed pixels per second, e.g. density 2 gives 180 pixels per second, so
            // 16 ms moves about 2.9 pixels.
            mY -= (elapsed/1000.0)*mSpeed;
            // Stops only once the whole bubble is above the top edge, not when its top first
            // crosses it.
            if (mY + mDiameter < 0) { // if sprite is out of top bound then stop it
                mState = STATE_READY_TO_RESET;
            } else {
                // compute x(y)
                mX = mInitialX + (mAmplitude * Math.sin(mY/mPeriod))/2;
                if (mX < 0) {
                    mX = 0;
                }
                if (mX + mDiameter > BubblesView.sCanvasWidth){
                    mX = BubblesView.sCanvasWidth - mDiameter;
                }
            }
        } else if (mState == STATE_BURSTING) {
            // The burst timer only advances in updatePosition; draw reads it to choose a splash
            // frame.
            mSplashTimer += elapsed;
        }
    }
    
    private long mSplashTimer;

    /**
     * Draws the sprite to the canvas at its current position.
     * 
     * @param canvas View's canvas
     */
    public void draw(Canvas canvas) {
        if (mState == STATE_FLYING) {
            final Rect bounds = getBounds();
            mImage.setBounds(bounds);
            mImage.draw(canvas);
            canvas.drawText(mLetter, bounds.left + mDiameter / 2, 
                    bounds.top + mDiameter / 2 + mLowerTextSize / 3, mTextPaint);
        } else if (mState == STATE_BURSTING) {
            // Three splash frames of 150 ms each; after 450 ms the bubble becomes ready for reset
            // again.
            if (mSplashTimer < 150) {
                draw(canvas, mSplash1);
            } else if (mSplashTimer < 300) {
                draw(canvas, mSplash2);
            } else if (mSplashTimer < 450) {
                draw(canvas, mSplash3);
            } else {
                mState = STATE_READY_TO_RESET;
            }
        }
    }

    private void draw(Canvas canvas, Drawable drawable) {
        drawable.setBounds(getBounds());
        drawable.draw(canvas);
    }

    public Rect getBounds() {
        mBounds.left = (int) mX;
        mBounds.top = (int) mY;
        mBounds.right = (int) mX + mDiameter;
        mBounds.bottom = (int) mY + mDiameter;
        return mBounds;
    }

    public boolean isReadyForReset() {
        return mState == STATE_READY_TO_RESET && mLetters != null;
    }

    public boolean isFlying() {
        return mState == STATE_FLYING;
    }

    /**
     * Configure the sprite with random values from the canvas bounds.
     * The x is initialized between 5% and 90% of the canvas width.
     * The sprite starts flying with a random letter.
     */
    public void reset() {
        mImage = mImages[RANDOM.nextInt(mImages.length)];
        mDiameter = mImage.getIntrinsicWidth();
        // Start x spans 5% to 90% of the canvas width, e.g. width 1000 gives 50 to 900.
        mInitialX = BubblesView.sCanvasWidth * (0.05 + 0.85*RANDOM.nextDouble());
        mX = mInitialX;
        // Starts one diameter below the bottom edge so it rises into view.
        mY = BubblesView.sCanvasHeight + mDiameter;
        // Period ranges from 2d/pi to 8d/pi for diameter d, so one full sway takes between 2d and
        // 8d pixels of rise.
        mPeriod = mDiameter * 2 * (1.0 + 3.0 *RANDOM.nextDouble()) / Math.PI;
        // Amplitude is 100 to 200; it is halved in updatePosition, so sway is 50 to 100 pixels
        // either side.
        mAmplitude = MAX_AMPLITUDE * (1.0+RANDOM.nextDouble()) / 2.0;

        mLetter = mLetters.get(RANDOM.nextInt(mLetters.size()));
        mTextPaint = createTextPaint();
        mState = STATE_FLYING;
    }
    
    public boolean hasCollision(BubbleSprite sprite) {
        // Compares centre distance with the mean of both diameters, treating bubbles as circles.
        return getDistance(sprite) < (getDiameter() + sprite.getDiameter())/2;
    }
    
    public double getDistance(BubbleSprite sprite) {
        final float sX = getBounds().exactCenterX() - sprite.getBounds().exactCenterX(); 
        final float sY = getBounds().exactCenterY() - sprite.getBounds().exactCenterY();
        return Math.sqrt(sX*sX + sY*sY);
    }
    
    public void pop() {
        mState = STATE_BURSTING;
    	mSplashTimer = 0;
    }
    
    private Paint createTextPaint() {
        final Paint result = new Paint();

        result.setDither(true);
        result.setAntiAlias(true);
        result.setColor(Color.BLUE);
        result.setTypeface(Typeface.createFromAsset(mContext.getAssets(), FONT_NAME));
        // A letter unchanged by lower-casing counts as lower case and gets the lower-case size.
        if (mLetter.toLowerCase(Locale.US).equals(mLetter)) {
            result.setTextSize(mLowerTextSize);
        } else {
            result.setTextSize(mUpperTextSize);
        }
        result.setTextAlign(Paint.Align.CENTER);
        return result;
    }
}
