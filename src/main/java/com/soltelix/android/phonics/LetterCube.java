/*
 * Holds the four side images of a cube for one letter, each found by name in R.drawable through
 * reflection when the cube is built.
 */
package com.soltelix.android.phonics;

import android.content.Context;

import java.lang.reflect.Field;

public class LetterCube {

    private CubeFace mFront;
    private CubeFace mRight;
    private CubeFace mBack;
    private CubeFace mLeft;

    /**
     * Faces are numbered 1 to 4 in the order front, right, back, left, so the letter "b" needs
     * drawables b_1 to b_4.
     */
    public LetterCube(Context context, String letter) {
        mFront = new CubeFace(context, letter, 1);
        mRight = new CubeFace(context, letter, 2);
        mBack = new CubeFace(context, letter, 3);
        mLeft = new CubeFace(context, letter, 4);
    }

    public CubeFace getFront() {
        return mFront;
    }

    public CubeFace getRight() {
        return mRight;
    }

    public CubeFace getBack() {
        return mBack;
    }

    public CubeFace getLeft() {
        return mLeft;
    }

    public class CubeFace {

        private int mImageResource;

        public CubeFace(Context context, String letter, int sideNumber) {
            mImageResource = getDrawableId(letter + "_" + sideNumber);
        }

        public int getImageResource() {
            return mImageResource;
        }

        /**
         * Reads the static int field of R.drawable with the given name; a missing name throws,
         * wrapped in a RuntimeException, so no cube can be built for a letter lacking any of its
         * four images.
         */
        private int getDrawableId(String name) {
            try {
                Field idField = R.drawable.class.getField(name);
                return idField.getInt(null);
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
