/*
 * A draggable letter tile in the puzzle: it keeps its current and target top-left corners, stays
 * inside the playing field when moved, and locks onto the target once dragged close enough.
 */
package com.soltelix.android.phonics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

public class PuzzlePiece {

    public static final int DEFAULT_DEST_EPSILON = 10;
    
    /**
     * Snap radius in pixels, public and static, so changing it affects every piece at once.
     */
    public static int mDestEpsilon = DEFAULT_DEST_EPSILON;
    
    private boolean mFixed;
    
    private final int mFieldWidth;
    
    private final int mFieldHeight;
    
    private final int mWidth;
    
    private final int mHeight;
    
    private String mLetter;
    
    private Bitmap mImage;
    
    /**
     * Target top-left corner; once fixed, the current position is this same Point object.
     */
    private Point mDest;
    
    /**
     * Kept as passed in, so move changes the caller's Point in place.
     */
    private Point mCurrent;
    
    public PuzzlePiece(String letter, Bitmap image, Point dest, Point current, Rect field) {
        mLetter = letter;
        mImage = image;
        mDest = dest;
        mCurrent = current;
        
        mFieldWidth = field.width();
        mFieldHeight = field.height();
        
        mWidth = image.getWidth();
        mHeight = image.getHeight();
    }

    public String getLetter() {
        return mLetter;
    }

    /**
     * Moves by the drag delta, clamps to the field, then snaps. Example: field width 400, piece
     * width 80, x 350 plus dx 20 clamps to 320. Fixed pieces ignore moves.
     */
    public void move(int dx, int dy) {
        if (!mFixed) {
            mCurrent.x += dx;
            mCurrent.y += dy;
            
            if (mCurrent.x < 0) {
                mCurrent.x = 0;
            }
            else if (mCurrent.x + mWidth > mFieldWidth) {
                mCurrent.x = mFieldWidth - mWidth;
            }
            
            if (mCurrent.y < 0) {
                mCurrent.y = 0;
            }
            else if (mCurrent.y + mHeight > mFieldHeight) {
                mCurrent.y = mFieldHeight - mHeight;
            }

            // The snap test is Euclidean and strict: dest (100,50) and current (106,57) give about
            // 9.2, below the default 10, so the piece fixes.
            if (getDistance(mCurrent, mDest) < mDestEpsilon) {
                fix();
            }
        }
    }
    
    public void draw(final Canvas canvas) {
        canvas.drawBitmap(mImage, mCurrent.x, mCurrent.y, null);
    }
    
    /**
     * Hit test with a margin of epsilon on each side; points exactly on the widened bounds are
     * excluded by the strict comparisons.
     */
    public boolean contains(double x, double y, int epsilon) {
        return (mCurrent.x - epsilon < x && x < mCurrent.x + mWidth + epsilon) &&
                (mCurrent.y - epsilon < y && y < mCurrent.y + mHeight + epsilon);
    }
    
    public boolean isFixed() {
        return mFixed;
    }
    
    private double getDistance(Point p1, Point p2) {
        int deltaX = p1.x - p2.x;
        int deltaY = p1.y - p2.y;
        
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }
    
    private void fix() {
        mFixed = true;
        mCurrent = mDest;
    }
}
