/*
 * Holds the cube's rotation and turns drags into snapped side changes. rotate adds drag deltas,
 * snapTo picks the side the cube mostly shows and sets targets, and morph eases toward them each
 * frame before applying the transform through GLMorph. On this scale a rotateX of 0.5 faces LEFT
 * and 1 faces BACK. While a snap runs, rotate and snapTo do nothing.
 */
package com.cybezo.android.opengl.kidsphonics;

import com.cybezo.android.opengl.GLMorph;
import com.cybezo.android.opengl.utility.FrameClock;

import javax.microedition.khronos.opengles.GL10;

public class CubeMorph extends GLMorph {

    /**
     * Progress per elapsed millisecond, so a snap lasts about 125 ms whatever the frame rate.
     */
    private static final float SNAP_MILLI_INCREMENT = .008f;
    private CubeListener listener = null;
    private int side = 0, toSide = 0;
    private float fromX = 0, toX = 0;
    private float fromY = 0, toY = 0;
    private float toZ = 0;
    private boolean postYRotate = false;
    /**
     * Snap progress from 0 to 1; 1 means no snap is running.
     */
    private float snapPercent = 1;

    /**
     * @return the listener
     */
    public CubeListener getListener() {
        return listener;
    }

    /**
     * @param listener
     *     the listener to set
     */
    public void setListener(CubeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the exact rotation for the side; a value matching no case changes only rotateZ and
     * postRotateY.
     */
    public void setFacingSide(int side) {
        this.side = side;
        switch (side) {
            case Cube.FRONT:
                rotateX = 0;
                rotateY = 0;
                break;
            case Cube.BACK:
                rotateX = 1;
                rotateY = 0;
                break;
            case Cube.LEFT:
                rotateX = .5f;
                rotateY = 0;
                break;
            case Cube.RIGHT:
                rotateX = -.5f;
                rotateY = 0;
                break;
            case Cube.TOP:
                rotateX = 0;
                rotateY = .5f;
                break;
            case Cube.BOTTOM:
                rotateX = 1;
                rotateY = -.5f;
                break;
        }
        rotateZ = 0;
        postRotateY = 0;
    }

    /**
     * @return the side
     */
    public int getFacingSide() {
        return side;
    }

    public void rotate(float deltaX, float deltaY) {
        if (snapPercent < 1) {
            return;
        }
        rotateX += deltaX;
        rotateY += deltaY;
        normalizeRotation();
    }

    public void snapTo() {
        if (snapPercent < 1) {
            return;
        }
        toSide = calculateFacingSide();
        fromX = rotateX;
        fromY = rotateY;
        toX = round(rotateX);
        toY = round(rotateY);
        toZ = 0;
        postYRotate = false;
        // Top and bottom snap with X at 0, or to plus or minus 1 for bottom on the side X started
        // from, matching BOTTOM's rotateX of 1.
        if (toSide == Cube.TOP || toSide == Cube.BOTTOM) {
            toX = 0;
            if (toSide == Cube.BOTTOM) {
                toX = fromX < 0 ? -1 : 1;
            }
        }
        else if (Math.abs(fromY) > .5) {
            if (toSide == Cube.BACK || toSide == Cube.FRONT) {
                toZ = 1;
            }
            else {
                postYRotate = true;
            }
        }
        snapPercent = 0;
    }

    /**
     * With rotateY within 0.5 the sides read normally; beyond it the cube is flipped, so front and
     * back, and left and right, swap. Example: Y 0.1, X 0.3 gives LEFT; Y 0.8, X 0.9 gives FRONT.
     */
    private int calculateFacingSide() {
        boolean front = Math.abs(rotateY) <= .5;
        return front ? rotateY > .25 ? Cube.TOP : rotateY < -.25 ? Cube.BOTTOM : Math
            .abs(rotateX) > .75 ? Cube.BACK : rotateX > .25 ? Cube.LEFT : rotateX < -.25
            ? Cube.RIGHT : Cube.FRONT : rotateY > 0 && rotateY < .75 ? Cube.TOP
            : rotateY < 0 && rotateY > -.75 ? Cube.BOTTOM : Math.abs(rotateX) > .75
            ? Cube.FRONT : rotateX > .25 ? Cube.RIGHT : rotateX < -.25 ? Cube.LEFT : Cube.BACK;
    }

    /**
     * @see com.cybezo.android.opengl.GLMorph#morph(GL10)
     */
    @Override public void morph(GL10 gl) {
        if (snapPercent < 1) {
            snapPercent += FrameClock.MillisDelta * SNAP_MILLI_INCREMENT;
            if (snapPercent < 1) {
                // Squared progress eases in: at half the time the rotation has covered a quarter
                // of the way.
                float transition = snapPercent * snapPercent;
                rotateX = transition * toX + (1 - transition) * fromX;
                rotateY = transition * toY + (1 - transition) * fromY;
                if (postYRotate) {
                    postRotateY = snapPercent;
                }
                rotateZ = transition * toZ;
            }
            else {
                // The listener hears only about a real change, then the exact side values replace
                // the eased ones.
                if (toSide != side && listener != null) {
                    listener.cubeFaceChanged(toSide);
                }
                setFacingSide(toSide);
            }
        }
        super.morph(gl);
    }

    public void semiRotate() {
        setFacingSide(Cube.FRONT);
        // -1 matches no side, so the next snap reports whatever side it lands on, and a click
        // before then reports -1.
        side = -1;
        rotateX = .25f;
    }

    public void notifyCubeClicked() {
        getListener().cubeClicked(getFacingSide());
    }
}
