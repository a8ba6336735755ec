/*
 * Describes one puzzle piece before it is placed: its background image, target point and letter.
 * It scales the target for the current screen and renders the letter onto a copy of the image with
 * a paint shared by all instances.
 */
package com.soltelix.android.phonics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

public class PuzzlePieceData {

    private static final int TEXT_SIZE = 50;

    private static final String FONT_NAME = "GEOMETRI.ttf";

    private static Paint sTextPaint;

    private int mImageResource;

    private Point mDestination;
    
    private String mLetter; 
    
    public PuzzlePieceData(int imageResource, final Point destination, String letter) {
        mImageResource = imageResource;
        mDestination = destination;
        mLetter = letter;
    }
    
    public String getLetter() {
        return mLetter;
    }

    /**
     * Scales and truncates: (120, 45) at scale 1.5 becomes (180, 67).
     */
    public Point getDestination(float scale) {
        return new Point((int)(mDestination.x * scale), (int)(mDestination.y * scale));
    }
    
    public Bitmap createBitmap(final Context context) {
        // A decoded resource bitmap is immutable by default, so it is copied onto a new ARGB_8888
        // bitmap before text is drawn.
        Bitmap bg = BitmapFactory.decodeResource(context.getResources(), mImageResource);
        Bitmap result = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bg, new Matrix(), null);
        // With centre alignment, x is the horizontal middle; y is the baseline, 16 px below the
        // vertical middle.
        canvas.drawText(mLetter, bg.getWidth() / 2, bg.getHeight() / 2 + 16, getTextPaint(context));
        
        return result;
    }

    /**
     * Built on first use and reused by every instance; the typeface comes from the assets of the
     * first context passed in.
     */
    private Paint getTextPaint(final Context context) {
        if (sTextPaint == null) {
            sTextPaint = createTextPaint(context);
        }

        return sTextPaint;
    }
    
    private Paint createTextPaint(final Context context) {
        Paint result = new Paint();
        result.setAntiAlias(true);
        result.setDither(true);
        result.setColor(Color.WHITE);
        result.setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_NAME));
        result.setTextSize(TEXT_SIZE);
        result.setTextAlign(Paint.Align.CENTER);
        
        return result;
    }
}
