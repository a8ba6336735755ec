package com.cybezo.android.opengl.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.cybezo.android.utility.BitmapUtility;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Helpers to create, delete and fill GL texture names. Every call needs the GL thread that owns
 * the context.
 */
public class TextureUtility {
    /**
     * Return a new texture pointer
     */
    public static int NewTexture(GL10 gl) {
        // glGenTextures fills the array with new texture names, and this returns the first of
        // them.
        return NewTextures(gl, 1)[0];
    }

    /**
     * Return a new texture pointer array
     */
    private static int[] NewTextures(GL10 gl, int count) {
        //Create the new list of textures
        int[] newTextures = new int[count];
        //Generate a new set of texture pointers
        gl.glGenTextures(count, newTextures, 0);
        //Return the result
        return newTextures;
    }

    /**
     * Delete a texture pointer
     */
    public static void DeleteTexture(GL10 gl, int texture) {
        // Deleting a name that does not exist, or the name 0, is ignored by GL.
        DeleteTextures(gl, new int[]{ texture });
    }

    /**
     * Delete some texture pointers
     */
    public static void DeleteTextures(GL10 gl, int[] textures) {
        // The whole array is deleted, so textures.length must match the names to delete.
        gl.glDeleteTextures(textures.length, textures, 0);
    }

    /**
     * Return a new texture pointer, and prepare it with the
     * requested bitmap resource
     */
    public static int LoadNearestFilteredTexture(GL10 gl, Context context, int sourceBitmapID, boolean repeat) {
        //Get a new texture
        int texture = NewTexture(gl);
        //Load up the texture
        LoadNearestFilteredTexture(gl, context, sourceBitmapID, texture, repeat);
        //Return the new texture
        return texture;
    }

    /**
     * Creates a new texture name. The caller owns the bitmap and must still release it.
     */
    public static int LoadNearestFilteredTexture(GL10 gl, Bitmap sourceBitmap, boolean repeat) {
        //Get a new texture
        int texture = NewTexture(gl);
        //Load up the texture
        LoadNearestFilteredTexture(gl, sourceBitmap, texture, repeat);
        //Return the new texture
        return texture;
    }

    /**
     * Prepare the specified texture pointer (which was
     * probably created via a call to 'TextureUtility.NewTexture()')
     * with the requested bitmap resource
     */
    public static void LoadNearestFilteredTexture(GL10 gl, Context context, int sourceBitmapID, int texture, boolean repeat) {
        //Get the image in the form of a bitmap
        Bitmap tempBitmap = BitmapUtility.GetResource(context, sourceBitmapID);
        //Populate the texture
        LoadNearestFilteredTexture(gl, tempBitmap, texture, repeat);
        //Release the original image
        BitmapUtility.Release(tempBitmap); 
    }

    /**
     * The bind must come before the parameter and image calls because those apply to whatever
     * texture is currently bound.
     */
    public static void LoadNearestFilteredTexture(GL10 gl, Bitmap sourceBitmap, int texture, boolean repeat) {
        //Get the texture in focus
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        //Setup some default texture parameters
        SetUpTexParameters(gl, GL10.GL_NEAREST, repeat);
        //Turn the bitmap into a texture
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, sourceBitmap, 0);
    }

    /**
     * Return a new texture pointer, and prepare it with the
     * requested bitmap resource
     */
    public static int LoadLinearFilteredTexture(GL10 gl, Context context, int sourceBitmapID, boolean repeat) {
        //Get a new texture
        int texture = NewTexture(gl);
        //Load up the texture
        LoadLinearFilteredTexture(gl, context, sourceBitmapID, texture, repeat);
        //Return the new texture
        return texture;
    }

    /**
     * Creates a new texture name. The caller owns the bitmap and must still release it.
     */
    public static int LoadLinearFilteredTexture(GL10 gl, Bitmap sourceBitmap, boolean repeat) {
        //Get a new texture
        int texture = NewTexture(gl);
        //Load up the texture
        LoadLinearFilteredTexture(gl, sourceBitmap, texture, repeat);
        //Return the new texture
        return texture;
    }

    /**
     * Prepare the specified texture pointer (which was
     * probably created via a call to 'TextureUtility.NewTexture()')
     * with the requested bitmap resource
     */
    public static void LoadLinearFilteredTexture(GL10 gl, Context context, int sourceBitmapID, int texture, boolean repeat) {
        //Get the image in the form of a bitmap
        Bitmap tempBitmap = BitmapUtility.GetResource(context, sourceBitmapID);
        //Populate the texture
        LoadLinearFilteredTexture(gl, tempBitmap, texture, repeat);
        //Release the original image
        BitmapUtility.Release(tempBitmap); 
    }

    /**
     * The bind must come before the parameter and image calls because those apply to whatever
     * texture is currently bound.
     */
    public static void LoadLinearFilteredTexture(GL10 gl, Bitmap sourceBitmap, int texture, boolean repeat) {
        //Get the texture in focus
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        //Setup some default texture parameters
        SetUpTexParameters(gl, GL10.GL_LINEAR, repeat);
        //Turn the bitmap into a texture
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, sourceBitmap, 0);
    }
    
    /**
     * Return a new texture pointer, and prepare it with the
     * requested bitmap resource
     */
    public static int LoadMipMappedTexture(GL10 gl, Context context, int sourceBitmapID, boolean repeat) {
        //Get a new texture
        int texture = NewTexture(gl);
        //Load up the texture
        LoadMipMappedTexture(gl, context, sourceBitmapID, texture, repeat);
        //Return the new texture
        return texture;
    }

    /**
     * Creates a new texture name. The caller owns the bitmap and must still release it.
     */
    public static int LoadMipMappedTexture(GL10 gl, Bitmap sourceBitmap, boolean repeat) {
        //Get a new texture
        int texture = NewTexture(gl);
        //Load up the texture
        LoadMipMappedTexture(gl, sourceBitmap, texture, repeat);
        //Return the new texture
        return texture;
    }

    /**
     * Prepare the specified texture pointer (which was
     * probably created via a call to 'TextureUtility.NewTexture()')
     * with the requested bitmap resource
     */
    public static void LoadMipMappedTexture(GL10 gl, Context context, int sourceBitmapID, int texture, boolean repeat) {
        //Get the image in the form of a bitmap
        Bitmap tempBitmap = BitmapUtility.GetResource(context, sourceBitmapID);
        //Populate the texture
        LoadMipMappedTexture(gl, tempBitmap, texture, repeat);
        //Release the original image
        BitmapUtility.Release(tempBitmap); 
    }

    /**
     * The bind must come before the parameters and the image upload so both apply to this texture.
     */
    public static void LoadMipMappedTexture(GL10 gl, Bitmap sourceBitmap, int texture, boolean repeat) {
        //Get the texture in focus
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        //Setup some default texture parameters
        SetUpTexParameters(gl, GL10.GL_LINEAR_MIPMAP_NEAREST, repeat);
        //Let GL11 devices generate the mip maps themselves
        if(gl instanceof GL11) {
            // GL_GENERATE_MIPMAP must be set before the level 0 upload so the smaller levels are
            // built from that upload.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, sourceBitmap, 0);
        }
        else {
            //Manually build the new mip maps
            int mipLevel = 0;
            // Each pass halves both sides, never below 1. For 256x64 the levels are 256x64,
            // 128x32, 64x16, 32x8, 16x4, 8x2, 4x1, 2x1 and 1x1, and the loop stops at 1x1.
            int sourceHeight = sourceBitmap.getHeight();
            int sourceWidth = sourceBitmap.getWidth();
            Bitmap tempBitmap = sourceBitmap;
            Bitmap previousTempBitmap = null;
            while(true) {
                //Apply the bitmap to the current level of mipmap
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, mipLevel, tempBitmap, 0);
                //Reduce the height for the next go around
                //or bail once both have reached 1
                if(sourceHeight == 1 && sourceWidth == 1) 
                    break;
                mipLevel++;
                sourceHeight = Math.max(1, sourceHeight / 2);
                sourceWidth = Math.max(1, sourceWidth / 2);
                //Build a new bitmap scaled to the size
                previousTempBitmap = tempBitmap;
                // Intermediate bitmaps are released once the next level is scaled from them, and
                // the last one after its upload, but the caller's bitmap never is.
                tempBitmap = Bitmap.createScaledBitmap(tempBitmap, sourceWidth, sourceHeight, true);
                if(previousTempBitmap != sourceBitmap) 
                    BitmapUtility.Release(previousTempBitmap);
            }
            if(tempBitmap != sourceBitmap) 
                BitmapUtility.Release(tempBitmap);
        }
    }

    /**
     * Setup some default texture parameters
     */
    private static void SetUpTexParameters(GL10 gl, int minFilter, boolean repeat) {
        // The magnification filter takes the minification filter without its mipmap mode.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, minFilter == GL10.GL_NEAREST ? GL10.GL_NEAREST : GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
        // Clamp-to-edge keeps edge texels from blending with the opposite edge.
        int wrapMode = repeat ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapMode);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapMode);
    }
}
