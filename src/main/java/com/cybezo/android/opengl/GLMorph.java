/*
 * Holds the translation, rotation, scale and color that morph applies to a GL10 context, in that
 * order, with the color multiplied by alpha. Rotations are in half-turns, so each value times 180
 * gives degrees. A morph built with deltaNotBase true has zeroForDelta 0, so zero() sets its
 * scales and colors to 0 instead of 1. setTo copies every field except temp, zeroForDelta
 * included.
 */
package com.cybezo.android.opengl;

import javax.microedition.khronos.opengles.GL10;

public class GLMorph {
  public float temp = 0;
  
  public float translateX = 0;
  public float translateY = 0;
  public float translateZ = 0;
  
  public float rotateX = 0;
  public float rotateY = 0;
  public float rotateZ = 0;
  public float postRotateY = 0;
  
  public float scaleX = 1;
  public float scaleY = 1;
  public float scaleZ = 1;
  
  public float colorR = 1;
  public float colorG = 1;
  public float colorB = 1;
  public float colorA = 1;
  
  /**
   * The value zero() gives the scales and colors: 1 for a base morph, 0 for a delta morph.
   */
  private float zeroForDelta = 1;
  
  
  public GLMorph() {}
  public GLMorph(GLMorph that) { setTo(that); }
  public GLMorph(boolean deltaNotBase) {
    if (deltaNotBase) {
      zeroForDelta = 0;
      zero();
    }
  } 
  
  public void setTo(GLMorph that) {
    translateX = that.translateX;
    translateY = that.translateY;
    translateZ = that.translateZ;
    rotateX = that.rotateX;
    rotateY = that.rotateY;
    rotateZ = that.rotateZ;
    postRotateY = that.postRotateY;
    scaleX = that.scaleX;
    scaleY = that.scaleY;
    scaleZ = that.scaleZ;
    colorR = that.colorR;
    colorG = that.colorG;
    colorB = that.colorB;
    colorA = that.colorA;
    
    zeroForDelta = that.zeroForDelta;
  }
  public void zero() {
    translateX = 0;
    translateY = 0;
    translateZ = 0;
    rotateX = 0;
    rotateY = 0;
    rotateZ = 0;
    postRotateY = 0;
    scaleX = zeroForDelta;
    scaleY = zeroForDelta;
    scaleZ = zeroForDelta;
    colorR = zeroForDelta;
    colorG = zeroForDelta;
    colorB = zeroForDelta;
    colorA = zeroForDelta;
  }
  
  public void morph(GL10 gl) {
    gl.glTranslatef(translateX, translateY, translateZ);
    // rotateY turns about the x-axis and rotateX about the y-axis, so a rotateX of 0.5 is a 90
    // degree turn about y.
    gl.glRotatef(rotateY * 180, 1, 0, 0);
    gl.glRotatef(rotateX * 180, 0, 1, 0);
    gl.glRotatef(rotateZ * 180, 0, 0, 1);
    if (postRotateY != 0) gl.glRotatef(postRotateY * 180, 1, 0, 0);
    gl.glScalef(scaleX, scaleY, scaleZ);
    // RGB is multiplied by alpha: colorR 1 with colorA 0.5 sends 0.5. This matches the ONE,
    // ONE_MINUS_SRC_ALPHA blend that GLStage sets.
    gl.glColor4f(colorR * colorA, colorG * colorA, colorB * colorA, colorA);
  }
  
  /**
   * Wraps rotateX and rotateZ into (-1, 1], so 1.5 becomes -0.5. It clamps rotateY to [-0.1, 0.15]
   * instead of wrapping it.
   */
  public void normalizeRotation() {
    while (rotateX > 1) rotateX -= 2;
    while (rotateX <= -1) rotateX += 2;
    if (rotateY > 0.15f) rotateY = 0.15f;
    if (rotateY < -0.1f) rotateY = -0.1f;
    while (rotateZ > 1) rotateZ -= 2;
    while (rotateZ <= -1) rotateZ += 2;
  }
  
  public void roundOffRotation() {
    rotateX = round(rotateX);
    rotateY = round(rotateY);
    rotateZ = round(rotateZ);
  }
  /**
   * Snaps to the nearest half-turn: 0.6 gives 0.5 and 0.8 gives 1. A value on a boundary, such as
   * 0.25, rounds up.
   */
  protected float round(float x) {
    return
      x < -0.75 ? -1 :
      x < -0.25 ? -0.5f :
      x < 0.25 ? 0 :
      x < 0.75 ? 0.5f :
      1;
  }
  
  public void swapScaleXZ() {
    temp = scaleX;
    scaleX = scaleZ;
    scaleZ = temp;
  }
  public void swapScaleYZ() {
    temp = scaleY;
    scaleY = scaleZ;
    scaleZ = temp;
  }
}
