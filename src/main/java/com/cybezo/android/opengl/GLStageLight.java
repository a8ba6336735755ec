package com.cybezo.android.opengl;

import com.cybezo.android.opengl.utility.Utility;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Configures a light for use in an OpenGL ES scene.  The ambient, diffuse and specular colors
 * are optional; the position is always set.  A light is turned on by calling turnOn and can be
 * moved with reposition.
 */
public class GLStageLight {
  private float[] ambient = null;
  private float[] diffuse = null;
  private float[] specular = null;
  private FloatBuffer positionBuffer = null;
  
  /**
   * C'tor.
   * @param ambient   The ambient color of the light, or null.
   * @param diffuse   The diffuse color of the light, or null.
   * @param specular  The specular color of the light, or null.
   * @param position  The position that makes up the light.  Array size must be
   *                  4.  A W-position of 0 emits rays in the direction given by
   *                  the xyz-positions; otherwise light is emitted from the
   *                  xyz-position.
   */
  public GLStageLight(float[] ambient, float[] diffuse, float[] specular, float[] position) {
    this.ambient = ambient;
    this.diffuse = diffuse;
    this.specular = specular;
    // The buffer is kept and rewritten by reposition, so position needs 4 floats.
    this.positionBuffer = Utility.ToFastFloatBuffer(position);
  }
  
  /**
   * Turns on the light for the given light source ID.
   * @param gl        The GL instance.
   * @param lightID   The ID for this light.  Values from 0-7 are accepted.
   */
  public void turnOn(GL10 gl, int lightID) {
    // Light IDs are consecutive from GL_LIGHT0, so the index is added to it.
    lightID += GL10.GL_LIGHT0;
    gl.glEnable(lightID);
    if (ambient != null) gl.glLightfv(lightID, GL10.GL_AMBIENT, Utility.ToFastFloatBuffer(ambient));
    if (diffuse != null) gl.glLightfv(lightID, GL10.GL_DIFFUSE, Utility.ToFastFloatBuffer(diffuse));
    if (specular != null) gl.glLightfv(lightID, GL10.GL_SPECULAR, Utility.ToFastFloatBuffer(specular));
    gl.glLightfv(lightID, GL10.GL_POSITION, positionBuffer);
  }
  
  public void reposition(GL10 gl, int index, float[] position) {
    positionBuffer.position(0);
    positionBuffer.put(position[0]);
    positionBuffer.put(position[1]);
    positionBuffer.put(position[2]);
    positionBuffer.put(position[3]);
    positionBuffer.position(0);
    gl.glLightfv(index + GL10.GL_LIGHT0, GL10.GL_POSITION, positionBuffer);
  }
}
