package com.cybezo.android.event;

import android.view.View;

/**
 * Defines methods capable of handling user finger/touch interactions on a touch
 * screen device.  Implementations that only care about some of the events may
 * leave the other methods empty.
 */
public interface TouchHandler {
  /**
   * Called when the user touches the screen.
   * @param view      The source of the onTouch(...) being handled.
   * @param x         The current x-position of the touch.
   * @param y         The current y-position of the touch.
   */
  public void touchDown(View view, float x, float y);
  /**
   * Called when the user's finger lifts off the screen.
   * @param view      The source of the onTouch(...) being handled.
   * @param x         The current x-position of the touch.
   * @param y         The current y-position of the touch.
   * @param deltaX    The movement of the touch in the overall gesture along the
   *                  x-axis, relative to the screen width.
   * @param deltaY    The movement of the touch in the overall gesture along the
   *                  y-axis, relative to the screen height.
   * @param rateX     The recent speed of the finger along the x-axis, per
   *                  millisecond.
   * @param rateY     The recent speed of the finger along the y-axis, per
   *                  millisecond.
   * @param clicked   True if the user's finger touched the screen without
   *                  dragging it.
   * @param ms        The number of milliseconds taken by the entire gesture.
   */
  public void touchUp(View view, float x, float y, float deltaX, float deltaY,
                      float rateX, float rateY, boolean clicked, long ms);
  /**
   * Called while the user uses his finger to drag across the screen in a single
   * motion.
   * @param view      The source of the onTouch(...) being handled.
   * @param deltaX    The movement of the touch since the previous touch event
   *                  along the x-axis, relative to the screen width.
   * @param deltaY    The movement of the touch since the previous touch event
   *                  along the y-axis, relative to the screen height.
   * @param totalX    The movement of the touch since touchDown along the x-axis,
   *                  relative to the screen width.
   * @param totalY    The movement of the touch since touchDown along the y-axis,
   *                  relative to the screen height.
   */
  public void touchMove(View view, float deltaX, float deltaY, float totalX, float totalY);
  /**
   * Called while the user drags with two fingers on screen.  This is very useful
   * for implementing pinching.
   * @param view      The source of the onTouch(...) being handled.
   * @param difference     Positive when the fingers move closer together,
   *                  negative when they move apart.
   */
  public void multitouchMove(View view, float difference);
  /**
   * Called on a long click when the user hasn't dragged across the screen.
   * @param view      The source of the onTouch(...) being handled.
   */
  public void longTouch(View view);
}
