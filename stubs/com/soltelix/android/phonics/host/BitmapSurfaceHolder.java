/*
 * Stand-in for the device's compositor and the surface it gives a SurfaceView, which are not
 * rebuilt here. Robolectric creates no surface, so this holder's canvas draws into a bitmap of the
 * surface's size; a test hands it to the view's own SurfaceHolder.Callback, as the compositor
 * would, and each posted frame takes about one display refresh.
 */
package com.soltelix.android.phonics.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public class BitmapSurfaceHolder implements SurfaceHolder {

    private static final long FRAME_MILLIS = 10;

    private final Bitmap mBitmap;

    public BitmapSurfaceHolder(int width, int height) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(mBitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    /**
     * Keeps no callback, unlike a real SurfaceHolder, which calls its callbacks on surface
     * changes; tests call them directly.
     */
    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Surface getSurface() {
        return null;
    }
}
