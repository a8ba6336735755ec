package com.cybezo.android.opengl;

import com.cybezo.android.opengl.utility.FrameClock;
import com.cybezo.android.opengl.utility.Utility;

import javax.microedition.khronos.opengles.GL10;

/**
 * A simplified class for drawing on the device's screen.  It keeps track of the GL states that
 * are turned on and off, sets up the frustum and initializes the lights.
 */
public class GLStage {
  public static final int LIGHTING = 1;
  public static final int COLOR_MATERIAL = 2;
  public static final int DEPTH_TEST = 4;
  public static final int CULL = 8;
  public static final int CULL_FRONT_NOT_BACK = 16;
  public static final int BLEND = 32;
  
  public static final int VERTEX_ARRAY = 64;
  public static final int NORMAL_ARRAY = 128;
  public static final int COLOR_ARRAY = 256;
  public static final int TEXTURE_COORD_ARRAY = 512;
  
  public static final int DITHER = 1024;
  private static final int HIGHEST_FLAG = DITHER;
  private static int LastFlags = 0;
  public static void SetOptions(GL10 gl, int flags) {
    // LastFlags caches the GL state so repeated calls issue no GL commands; state changed outside
    // SetOptions is not seen here.
    if (LastFlags == flags) return;

    // Detect the flags that need toggling
    boolean on;
    // Walks each single-bit flag from 1 up to 1024.
    for (int t = LIGHTING; t <= HIGHEST_FLAG; t <<= 1) {
      on = (flags & t) == t;
      if (on == ((LastFlags & t) == t)) continue;
      
      switch (t) {
      case LIGHTING: if (on) gl.glEnable(GL10.GL_LIGHTING); else gl.glDisable(GL10.GL_LIGHTING); break;
      case COLOR_MATERIAL: if (on) gl.glEnable(GL10.GL_COLOR_MATERIAL); else gl.glDisable(GL10.GL_COLOR_MATERIAL); break;
      case TEXTURE_COORD_ARRAY: if (on) {
        gl.glEnable(GL10.GL_TEXTURE_2D); gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      }
      else {
        gl.glDisable(GL10.GL_TEXTURE_2D); gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      }
        break;
      case DEPTH_TEST: if (on) { gl.glEnable(GL10.GL_DEPTH_TEST); gl.glDepthFunc(GL10.GL_LEQUAL); }
      else gl.glDisable(GL10.GL_DEPTH_TEST); break;
      // Toggling only chooses which face is culled; CULL enables culling.
      case CULL_FRONT_NOT_BACK: gl.glCullFace(on ? GL10.GL_FRONT : GL10.GL_BACK); break;
      case CULL: if (on) gl.glEnable(GL10.GL_CULL_FACE); else gl.glDisable(GL10.GL_CULL_FACE); break;
      case BLEND: if (on) { gl.glEnable(GL10.GL_BLEND); gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); } else gl.glDisable(GL10.GL_BLEND); break;
      case VERTEX_ARRAY: if (on) gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); else gl.glDisableClientState(GL10.GL_VERTEX_ARRAY); break;
      case NORMAL_ARRAY: if (on) gl.glEnableClientState(GL10.GL_NORMAL_ARRAY); else gl.glDisableClientState(GL10.GL_NORMAL_ARRAY); break;
      case COLOR_ARRAY: if (on) gl.glEnableClientState(GL10.GL_COLOR_ARRAY); else gl.glDisableClientState(GL10.GL_COLOR_ARRAY); break;
      case DITHER: if (on) gl.glEnable(GL10.GL_DITHER); else gl.glDisable(GL10.GL_DITHER); break;
      }
    }
    
    LastFlags = flags;
  }
  
  private static final float FAR_CLIPPING_DEPTH = -10000;
  private static final float NEAR_CLIPPING_DEPTH = -1.5f;
  
  // These define the coordinate system of the stage.
  public int width = 0;
  public int height = 0;
  public boolean portraitNotLandscape = false;
  public float left = 0;
  public float right = 0;
  public float bottom = 0;
  public float top = 0;
  public float near = 0;
  public float far = 0;
  
  // Some ratios used for quickly converting between x/y/z values when the need
  // arises.
  public float xyRatio = 0;
  public float xzRatio = 0;
  public float yxRatio = 0;
  public float yzRatio = 0;
  public float zxRatio = 0;
  public float zyRatio = 0;
  
  private GLStageLight[] lighting = null;
  
  /**
   * C'tor.
   */
  public GLStage() {
    lighting = new GLStageLight[8];
    FrameClock.Tick();
  }
  
  /**
   * Sets a GLStageLight at the given index.  Up to 8 lights (light0, light1, ..., light7) are
   * kept.
   */
  public void setLight(int index, GLStageLight light) { lighting[index] = light; }
  public GLStageLight getLight(int index) { return lighting[index]; }
  
  public void onSurfaceCreated(GL10 gl) {
    Utility.SetEnvironmentParameters(gl);
    
    gl.glClearColor(0, 0, 0, 1);
    gl.glColor4f(1, 1, 1, 1);
    gl.glClearDepthf(1);
    
    gl.glShadeModel(GL10.GL_SMOOTH);

    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    
    // Initialize the lights
    for (int t = 0; t < 8; ++t) if (lighting[t] != null) lighting[t].turnOn(gl, t);
    
    // Mark every flag as on so that all of them get turned off
    LastFlags = HIGHEST_FLAG * 2 - 1;
    SetOptions(gl, 0);
  }
  
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    gl.glViewport(0, 0, width, height);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();

    // Calculate the frustum for the device screen
    resize(width, height);
    // near and far are negative, so negating them gives positive distances 1.5 and 10000.
    gl.glFrustumf(left, right, bottom, top, -near, -far);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    
    FrameClock.Tick();
  }
  
  protected void resize(int width, int height) {
    this.width = width;
    this.height = height;
    portraitNotLandscape = height >= width;
    
    // The left, right, top, and bottom all denote distances from the screen's center
    right = portraitNotLandscape ? 0.5f : width / (float)(height) / 2;
    left = 0 - right;
    
    // `right - left` yields 1 for every square device
    top = portraitNotLandscape ? height / (float)(width) / 2 : 0.5f;
    bottom = 0 - top;
    
    near = NEAR_CLIPPING_DEPTH;
    far = FAR_CLIPPING_DEPTH;
    
    // Set ratios
    xyRatio = (right - left) / (top - bottom);
    xzRatio = (right - left) / (0 - near);
    yxRatio = (top - bottom) / (right - left);
    yzRatio = (top - bottom) / (0 - near);
    zxRatio = (0 - near) / (right - left);
    zyRatio = (0 - near) / (top - bottom);
  }
  
  /**
   * Units per pixel along the shorter side, which spans 1 unit.
   */
  public float getPixelRatio() { return portraitNotLandscape ? 1f / width : 1f / height; }
}
