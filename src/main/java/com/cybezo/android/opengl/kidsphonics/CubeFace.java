/*
 * Pairs a face bitmap with its Texture and re-uploads only after a different bitmap is set; the
 * edge trim is on, so the image area drops one pixel on padded edges.
 */
package com.cybezo.android.opengl.kidsphonics;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cybezo.android.opengl.Texture;

import javax.microedition.khronos.opengles.GL10;

public class CubeFace {

    private Bitmap bitmap = null;
    private Texture texture = null;
    private boolean dirty;

    public CubeFace() {
        texture = new Texture();
        texture.setEdgeFudgeWorkaround(true);
    }

    /**
     * Compared by reference, so setting the same bitmap object again triggers no upload.
     */
    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            dirty = true;
        }
    }

    /**
     * @return the bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void deleteTexture(GL10 gl) {
        texture.delete(gl);
    }

    /**
     * The flag clears even when remake returns false for lack of memory, so that bitmap is not
     * retried.
     */
    public void remakeTexture(GL10 gl) {
        if (dirty && bitmap != null) {
            texture.remake(bitmap, gl);
            dirty = false;
        }
    }

    public int getTexturePointer() {
        return texture.getTexturePointer();
    }

    public RectF getTextureImageArea() {
        return texture.getImageArea();
    }
}
