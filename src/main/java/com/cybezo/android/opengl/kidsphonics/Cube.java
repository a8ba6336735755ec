/*
 * Draws a six-faced image cube that the user drags to turn and that can play a switch animation.
 * Each CubeFace holds a bitmap and its texture, and Cube pushes a face's texture name and crop
 * area into the ImageCube whenever it remakes that face; CubeMorph holds the rotation, snapping
 * and listener. Uploads happen only inside draw on the GL thread: setters mark one dirtyFace or
 * the whole dirty flag, and draw remakes them before drawing. Touch events go through a
 * TouchListener that calls back the touch methods, which feed drag deltas and snaps into the
 * morph.
 */
package com.cybezo.android.opengl.kidsphonics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.android.event.TouchHandler;
import com.cybezo.android.event.TouchListener;
import com.cybezo.android.opengl.GLStage;
import com.cybezo.android.opengl.shape.ImageCube;

import javax.microedition.khronos.opengles.GL10;

public class Cube implements TouchHandler {

    public static final int FRONT = 0;
    public static final int BACK = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int TOP = 4;
    public static final int BOTTOM = 5;

    private static final int NONE = -1;
    /**
     * Rotation change per frame during a switch; from rotateY 0 it takes 15 frames to reach the
     * clamp at 0.5.
     */
    private static final float SPEED = 0.035f;
    private CubeFace[] faces = null;
    private ImageCube imageCube = null;

    private boolean switchingForward = false;
    private boolean switchingBackward = false;
    /**
     * The single face to re-upload on the next draw, or NONE.
     */
    private int dirtyFace = NONE;
    private CubeMorph morph = null;
    private TouchListener touchListener = null;
    private boolean touched = false;
    private Bitmap logo;
    /**
     * Set when every face's texture must be remade on the next draw; isSwitching also reports it.
     */
    private boolean dirty;

    public Cube(int diameter) {
        faces = new CubeFace[6];
        for (int i = 0; i < 6; i++)
            faces[i] = new CubeFace();

        imageCube = new ImageCube(diameter);
        imageCube.setExtraFlags(GLStage.LIGHTING | GLStage.DITHER);

        morph = new CubeMorph();
        touchListener = new TouchListener(this);
    }

    public void setListener(CubeListener listener) {
        morph.setListener(listener);

    }

    public void setImage(int side, Bitmap image) {

        faces[side].setBitmap(image);
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
        setImage(TOP, logo);
        setImage(BOTTOM, logo);
    }

    public void dirty() {
        dirty = true;
    }

    /**
     * Copies the front image onto the top face, which the upward turn in draw brings into view;
     * draw uploads it before the first animated frame.
     */
    public void switchForward() {
        setImage(TOP, faces[FRONT].getBitmap());
        dirtyFace = TOP;
        switchingForward = true;
    }

    public void switchBackward() { // the front image goes onto the bottom face turned by 180 degrees
        setImage(BOTTOM, rotate(faces[FRONT].getBitmap()));
        dirtyFace = BOTTOM;
        switchingBackward = true;
    }

    /**
     * @return <code>true</code> while the cube is switching or its textures
     *         are waiting to be remade
     */
    public boolean isSwitching() {
        return switchingBackward || switchingForward || dirty;
    }

    /**
     * Instantly turns the cube to show the given side.
     */
    public void setFacingSide(int side) {
        morph.setFacingSide(side);
    }

    public int getFacingSide() {
        return morph.getFacingSide();
    }

    /**
     * Immediately requests a position change. No transition will be performed.
     */
    public void position(GLStage canvas, int centerX, int centerY) {
        // Depth is the stage's near value times the width in portrait or the height in landscape,
        // minus half the cube size.
        morph.translateX = centerX;
        morph.translateY = centerY;
        morph.translateZ = canvas.near
            * (canvas.portraitNotLandscape ? canvas.width : canvas.height)
            - imageCube.getSize() / 2f;

        touchListener.setScreenDimensions(canvas.width, canvas.height);
    }

    /**
     * Each frame uploads any single dirty face, steps the switch, rebuilds all textures if dirty,
     * then draws. X eases back to 0 by SPEED while Y moves to plus or minus 0.5; both done flags
     * keep coming true every frame once each value sits at its clamp, so the switch ends when both
     * have arrived.
     */
    public void draw(GL10 gl) {

        if (dirtyFace != NONE) {
            remakeTexture(gl, dirtyFace);
            dirtyFace = NONE;
        }

        boolean doneX = false, doneY = false;

        if (switchingForward) {
            morph.rotateY += SPEED;

            if (morph.rotateY >= .5f) {
                morph.rotateY = .5f;
                doneY = true;
            }
        }

        if (switchingBackward) {
            morph.rotateY -= SPEED;

            if (morph.rotateY <= -.5f) {
                morph.rotateY = -.5f;
                doneY = true;
            }
        }

        if (switchingForward || switchingBackward) {
            if (morph.rotateX > 0) {
                morph.rotateX -= SPEED;

                if (morph.rotateX <= 0) {
                    morph.rotateX = 0;
                    doneX = true;
                }
            }
            else {
                morph.rotateX += SPEED;

                if (morph.rotateX >= 0) {
                    morph.rotateX = 0;
                    doneX = true;
                }
            }
        }

        // Remaking all six faces, then putting the logo back on top and bottom and remaking those
        // two, undoes the front image a switch copied there; setImage marks a face only when its
        // bitmap differs, so the logo is re-uploaded only in that case.
        if (dirty) {
            for (int i = 0; i < 6; i++) {
                remakeTexture(gl, i);
            }
            setImage(TOP, logo);
            setImage(BOTTOM, logo);
            remakeTexture(gl, TOP);
            remakeTexture(gl, BOTTOM);
            dirty = false;
        }

        gl.glLoadIdentity();
        morph.morph(gl);
        imageCube.draw(gl);

        // Setting dirty makes the next frame rebuild textures and restore the logo faces after the
        // cube jumps back to FRONT.
        if (doneX && doneY) {
            switchingForward = false;
            switchingBackward = false;
            dirty = true;
            setFacingSide(FRONT);
            if (morph.getListener() != null)
                morph.getListener().cubeFaceChanged(FRONT);
        }
    }

    /**
     * The ImageCube gets the face's current name and crop even when the face was clean and nothing
     * was uploaded.
     */
    private void remakeTexture(GL10 gl, int face) {
        faces[face].remakeTexture(gl);
        imageCube.setTexturePointer(face, faces[face].getTexturePointer());
        imageCube.setCropping(face, faces[face].getTextureImageArea());
    }

    /**
     * Only frees each face's texture name and resets it to -1; a face uploads again only once
     * CubeFace is given a different bitmap.
     */
    public void remakeTextures(GL10 gl) {
        for (int i = 0; i < 6; i++)
            faces[i].deleteTexture(gl);
    }

    /**
     * Returns true when a touch was in progress before or after this event, so the up event that
     * ends a drag still counts as handled although touchUp clears touched.
     */
    public boolean onTouch(MotionEvent event) {
        boolean result = touched;
        touchListener.onTouch(null, event);
        return result || touched;
    }

    @Override
    public void touchDown(View view, float currentX, float currentY) {
        touched = true;
    }

    @Override
    public void touchMove(View view, float deltaX, float deltaY,
                          float fromDownDeltaX, float fromDownDeltaY) {
        // Deltas reach the morph only after a touchDown has been seen, and the morph ignores them
        // while a snap is running.
        if (touched)
            morph.rotate(deltaX, deltaY);
    }

    @Override
    public void multitouchMove(View view, float difference) { /* ignored */ }

    @Override
    public void touchUp(View view, float currentX, float currentY,
                        float fromDownDeltaX, float fromDownDeltaY,
                        float xVelocity, float yVelocity,
                        boolean clicked, long duration) {
        if (touched)
            morph.snapTo();

        // clicked marks a tap; the listener must be set or this call fails.
        if (clicked)
            morph.notifyCubeClicked();

        touched = false;
    }

    @Override
    public void longTouch(View view) { /* ignored */ }

    /**
     * Instantly faces the front and turns the cube a little off it.
     */
    public void semiRotate() {
        // Marks all textures for rebuild on the next draw.
        morph.semiRotate();
        dirty = true;
    }

    private Bitmap rotate(Bitmap image) {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.rotate(180f, image.getWidth() / 2, image.getHeight() / 2);
        canvas.drawBitmap(image, new Matrix(), null);
        return result;
    }

    /**
     * CubeFace.remakeTexture skips null bitmaps, so cleared faces keep their last uploaded texture
     * until new images are set.
     */
    public void clear() {
        setImage(FRONT, null);
        setImage(BACK, null);
        setImage(LEFT, null);
        setImage(RIGHT, null);
        setImage(TOP, null);
        setImage(BOTTOM, null);
    }
}
