package com.cybezo.android.opengl;

import android.graphics.Bitmap;

import com.cybezo.android.opengl.utility.Utility;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A simplified class for drawing bitmaps to the device's screen.  This is useful for drawing 2D
 * graphics and pictures.
 */
public class DrawableTexture extends Texture {
  protected int extraFlags = 0;
  private Bitmap bitmap = null;
  
  // Drawing points
  private FloatBuffer vertices = null;
  private FloatBuffer normals = null;
  private FloatBuffer textureCoordinates = null;
  
  /**
   * C'tor.
   */
  public DrawableTexture() {
    super();
    // Keeps the parent's width and height as the bitmap's own, which makeArrays relies on.
    lieAboutDimensions = false;
  }
  
  /**
   * Gives the source Bitmap.
   * @param b The bitmap to draw.
   */
  public void setBitmap(Bitmap b) { bitmap = b; }
  public void setExtraFlags(int flags) { extraFlags = flags; }
  
  /**
   * Rebuilds the Texture after the GL10 instance has been created or recreated.  This must be
   * called after the DrawableTexture's normal c'tor and anytime the GLSurfaceView's
   * onSurfaceCreated method gets called.
   */
  public boolean remake(GL10 gl) {
    // On failure empty buffers replace the old ones so draw never uses stale data.
    if (!super.remake(bitmap, gl)) {
      vertices = Utility.GetFastFloatBuffer(0);
      normals = Utility.GetFastFloatBuffer(0);
      textureCoordinates = Utility.GetFastFloatBuffer(0);
      return false;
    }
    else {
      makeArrays();
      return true;
    }
  }
  private void makeArrays() {
    // The quad is centred on the origin; e.g. a 64x32 bitmap spans -32..32 by -16..16.
    float hw = width * 0.5f, hh = height * 0.5f;
    float[] a = new float[]{-hw, -hh, 0}, b = new float[]{hw, -hh, 0},
            c = new float[]{hw, hh, 0}, d = new float[]{-hw, hh, 0};

    // Create vertices
    vertices = Utility.ToFastFloatBuffer(1, new float[][]{a, b, c, c, d, a});

    // Create normals
    normals = Utility.ToFastFloatBuffer(6, new float[][]{new float[]{0, 0, 1}});

    // Create texture coordinates
    float left = 0, top = 0;
    // The image may fill only part of a larger canvas; e.g. width 100 on canvas 128 gives u =
    // 0.78125.
    float right = (float)(width) / canvasWidth;
    float bottom = (float)(height) / canvasHeight;
    // Pairs follow the vertex order a,b,c,c,d,a; bottom maps to the quad's lower edge.
    textureCoordinates = Utility.ToFastFloatBuffer(new float[]{left, bottom, right, bottom,
      right, top, right, top, left, top, left, bottom});
  }
  
  /**
   * Draws the Texture on the GL surface.
   */
  public void draw(GL10 gl) {
    int flags = GLStage.VERTEX_ARRAY | GLStage.NORMAL_ARRAY | GLStage.TEXTURE_COORD_ARRAY | extraFlags;
    GLStage.SetOptions(gl, flags);
    
    // Name the objects that are to be used for plotting
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
    gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoordinates);

    // Bind the texture to draw
    gl.glBindTexture(GL10.GL_TEXTURE_2D, texturePointer);

    // Plot the triangles; the empty buffers left by a failed remake plot none
    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertices.capacity() / 3);
  }
}
