/*
 * Uploads a bitmap as an OpenGL texture after copying it into the top-left of a canvas whose sides
 * are powers of two of at least 64, recording both the image size and the padded canvas size.
 * remake does the copy and upload and frees any earlier texture name first; getImageArea turns the
 * recorded sizes into texture coordinates covering only the image; delete frees the name and
 * resets the pointer to -1.
 */
package com.cybezo.android.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cybezo.android.opengl.utility.TextureUtility;
import com.cybezo.android.opengl.utility.Utility;
import com.cybezo.android.utility.BitmapUtility;
import com.soltelix.android.phonics.BeginningSoundActivity;
import com.soltelix.android.phonics.CubeActivity;

import javax.microedition.khronos.opengles.GL10;

public class Texture {

    protected int width = 0;
    protected int height = 0;
    protected boolean lieAboutDimensions = true;

    protected int canvasWidth = 0;
    protected int canvasHeight = 0;

    protected int texturePointer = -1;

    /**
     * Returns false when no padded copy could be made for lack of memory, and the previous texture
     * is then left untouched. The padded copy is released after upload, but a source that already
     * fits is not released here.
     */
    public boolean remake(Bitmap source, GL10 gl) {
        Bitmap resized = resizeTextureBitmap(source);
        if (resized == null)
            return false;

        delete(gl);
        texturePointer = TextureUtility.NewTexture(gl);
        TextureUtility.LoadLinearFilteredTexture(gl, resized, texturePointer, false);
        if (resized != source)
            BitmapUtility.Release(resized);

        return true;
    }

    /**
     * Sides start at 64 and double until they reach the image, so 100x30 becomes 128x64 while
     * 64x128 is returned as is. The copy is 4 bytes per pixel when GetMaximumTextureSize exceeds
     * 1024 or both sides are at most 128, else 2; with less free native memory than that, both
     * activities are told and null is returned before the sizes are recorded.
     */
    private Bitmap resizeTextureBitmap(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();

        int nw = 64;
        while (nw < w) {
            nw = nw << 1;
        }

        int nh = 64;
        while (nh < h) {
            nh = nh << 1;
        }

        if (nw != w || nh != h) {
            Bitmap original = source;
            boolean fullColor = Utility.GetMaximumTextureSize() > 1024
                || (nw <= 128 && nh <= 128);

            System.gc();
            long memoryAvailable = com.cybezo.android.utility.Utility
                .GetNativeMemoryAvailableSortOf();
            long memoryNeeded = nw * nh * (fullColor ? 4 : 2);
            if (memoryAvailable < memoryNeeded) {
                CubeActivity.outOfMemory();
                BeginningSoundActivity.outOfMemory();
                return null;
            }

            source = Bitmap.createBitmap(nw, nh, fullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(source);
            Rect src = new Rect(0, 0, w, h);
            // The destination rectangle is the original size, so the image is copied unscaled into
            // the top-left and the rest is padding.
            canvas.drawBitmap(original, null, src, null);
        }
        width = w;
        height = h;
        canvasWidth = nw;
        canvasHeight = nh;
        return source;
    }

    public void setEdgeFudgeWorkaround(boolean value) {
        lieAboutDimensions = value;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Example: a 100x64 image on a 128x64 canvas gives right 99/128 and bottom 64/64 = 1, since
     * only the padded width is trimmed.
     */
    public RectF getImageArea() {

        RectF rectF = new RectF(0, 0, width, height);

        if (lieAboutDimensions && width != canvasWidth)
            // the image is padded to a power of two; trim one pixel so
            // linear filtering does not blend in the padding
            rectF.right -= 1;

        if (lieAboutDimensions && height != canvasHeight)
            // same for the bottom edge, only when it was padded
            rectF.bottom -= 1;

        rectF.right /= canvasWidth;
        rectF.bottom /= canvasHeight;
        return rectF;
    }

    public int getTexturePointer() {
        return texturePointer;
    }

    public void delete(GL10 gl) {
        if (texturePointer != -1) {
            TextureUtility.DeleteTexture(gl, texturePointer);
            texturePointer = -1;
        }
    }
}
