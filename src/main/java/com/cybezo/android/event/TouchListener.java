package com.cybezo.android.event;

import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * Listens for onTouch(...) events and passes them on to a TouchHandler.  It also handles
 * the following:
 *  - converting pixel distances to distances relative to the screen size
 *  - deciding whether a gesture was a click or a drag
 *  - tracks the distance between multitouch fingers for you
 *  - measures the recent speed of the finger
 */
public class TouchListener implements View.OnTouchListener, View.OnLongClickListener {
  /**
   * Relative screen distance per millisecond; move samples faster than this get their time zeroed
   * and are then left out of getRate.
   */
  private static final float SPIN_TOO_FAST_THRESHOLD = 0.02f;

  private TouchHandler handler = null;
  private GLSurfaceView glView = null;

  // Holds the previous N number of finger speeds
  private static final int SAMPLE_SIZE = 4;
  /**
   * Ring-buffer slot of the latest move sample, always in 0..SAMPLE_SIZE-1 after the increment and
   * modulo.
   */
  private int index = 0;
  private float[] deltasX = new float[SAMPLE_SIZE];
  private float[] deltasY = new float[SAMPLE_SIZE];
  /**
   * A zero entry marks an empty or discarded sample that getRate skips.
   */
  private long[] millis = new long[SAMPLE_SIZE];
  private long lastMillis = 0;

  // Window dimensions.  Used for converting pixel values to relative values
  private int width = 1;
  /**
   * Start at 1 so the divisions stay finite before setScreenDimensions is called.
   */
  private int height = 1;

  /**
   * C'tor.
   * @param handler The handler to get the event calls.
   */
  public TouchListener(TouchHandler handler) { this.handler = handler; }
  
  /**
   * Sets the expected width and height of the device's screen.  This value is often known ahead of
   * time by acquiring the width/height of the viewport, or screen.  If the width and height are
   * unknown, they can be retrieved from the android.view.Display object's getWidth and getHeight
   * methods.
   */
  public void setScreenDimensions(int width, int height) {
    // Zero would make every relative delta divide by zero.
    if (width < 1 || height < 1) throw new IllegalArgumentException("A positive width and height "
      + "must be assigned to a TouchListener.");
    
    this.width = width;
    this.height = height;
  }
  
  private boolean multitouchMode = false;
  /**
   * Distance between two fingers as a fraction of the smaller screen side, refreshed on each
   * two-finger move.
   */
  private float lastMultitouchDistance = -1;
  
  private float lastTouchX = -1;
  private float lastTouchY = -1;
  
  private long downTime = 0;
  private float downX = 0;
  private float downY = 0;
  private boolean dragging = false;
  
  /**
   * Takes Euclidean pixel distance over min(width, height); e.g. fingers 300 px apart on a
   * 600x1000 screen give 0.5.
   */
  private float getMultitouchDistance(MotionEvent event) {
    double x = Math.abs(event.getX(0) - event.getX(1));
    double y = Math.abs(event.getY(0) - event.getY(1));
    double val = Math.sqrt(x * x + y * y);
    return (float)(val / Math.min(width, height));
  }
  
  public boolean onTouch(View view, android.view.MotionEvent androidEvent) {
    MotionEvent event = new MotionEvent(androidEvent);
    
    // Pixel coordinates of the finger
    float x = event.getX();
    float y = event.getY();
    
    // Handle the mouse action
    int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
    switch (actionCode) {
    case MotionEvent.ACTION_DOWN:
      // Clear the spin
      index = 0;
      // Clears all samples so getRate ignores the previous gesture; the loop leaves index at
      // SAMPLE_SIZE, which the next move's modulo wraps back to 0.
      for (index = 0; index < millis.length; ++index) millis[index] = 0;
      
      downTime = System.currentTimeMillis();
      downX = x;
      downY = y;
      dragging = false;
      
      multitouchMode = false;
      
      // Sample durations are measured from the down time.
      lastMillis = downTime;
      
      if (glView == null) handler.touchDown(view, x, y);
      else glView.queueEvent(new Runnable() {
        public void run() {
          handler.touchDown(view, x, y);
        }
      });
      break;

    case MotionEvent.ACTION_UP:
      // Tell the handler the user has finished dragging
      downTime = System.currentTimeMillis() - downTime;
      final float deltaXFromDown = (x - downX) / width;
      final float deltaYFromDown = (y - downY) / height;
      
      if (glView == null) {
        handler
          .touchUp(view, x, y, deltaXFromDown, deltaYFromDown, getRate(true), getRate(false),
                   !dragging, downTime);
      }
      else glView.queueEvent(new Runnable() {
        // When queued, getRate and dragging are read on the GL thread, so they may reflect later
        // events.
        public void run() {
          handler
            .touchUp(view, x, y, deltaXFromDown, deltaYFromDown, getRate(true), getRate(false),
                     !dragging, downTime);
        }
      });
      break;

    case MotionEvent.ACTION_MOVE:
      // Moving this many pixels away from the starting point makes the gesture a drag
      final float DRAGGING_THRESHOLD = 8f;
      // Once set, dragging stays true until the next ACTION_DOWN.
      if (Math.abs(x - downX) > DRAGGING_THRESHOLD || Math.abs(y - downY) > DRAGGING_THRESHOLD)
        dragging = true;
      
      if (multitouchMode) {
        // Any pointer count but two is ignored while in multitouch mode.
        if (event.getPointerCount() == 2) {
          final float multitouchDistance = getMultitouchDistance(event);
          // Positive when the fingers close up, matching the handler's contract.
          final float val = lastMultitouchDistance - multitouchDistance;
          lastMultitouchDistance = multitouchDistance;
          if (glView == null) handler.multitouchMove(view, val);
          else glView.queueEvent(new Runnable() {
            public void run() {
              handler.multitouchMove(view, val);
            }
          });
        }
      }
      else {
        float deltaXPixels = x - lastTouchX;
        float deltaYPixels = y - lastTouchY;
        
        // Convert the x and y delta values to relative values
        final float deltaX = deltaXPixels / width;
        final float deltaY = deltaYPixels / height;

        // Record the drag; samples that are too fast are discarded
        ++index;
        index %= SAMPLE_SIZE;
        deltasX[index] = deltaX;
        deltasY[index] = deltaY;
        // A zero elapsed time makes the ratio below infinite or NaN; infinite exceeds the
        // threshold and zeroes the sample.
        millis[index] = System.currentTimeMillis() - lastMillis;
        if (Math.abs(deltaX / millis[index]) > SPIN_TOO_FAST_THRESHOLD || Math.abs(deltaY / millis[index]) > SPIN_TOO_FAST_THRESHOLD) millis[index] = 0;
        // lastMillis only advances by kept samples, so a discarded sample's time is folded into
        // the next one.
        lastMillis += millis[index];
        
        // Measure the movement since touchDown (relative to the screen size)
        final float deltaXFromDown2 = (x - downX) / width;
        final float deltaYFromDown2 = (y - downY) / height;
        
        if (glView == null) {
          handler.touchMove(view, deltaX, deltaY, deltaXFromDown2, deltaYFromDown2);
        }
        else glView.queueEvent(new Runnable() {
          public void run() {
            handler
              .touchMove(view, deltaX, deltaY, deltaXFromDown2, deltaYFromDown2);
          }
        });
      }
      break;

    case MotionEvent.ACTION_POINTER_DOWN:
      multitouchMode = true;
      // Marking a drag keeps the gesture from counting as a click or long touch.
      dragging = true;
      lastMultitouchDistance = getMultitouchDistance(event);
      break;
    }
    
    // Saved for every action so the next move's delta starts from here.
    lastTouchX = x;
    lastTouchY = y;

    // Not consumed, so the view itself still sees the gesture and can detect a long press.
    return false;
  }

  // Gets the finger's spinning rate from the recorded samples
  private float getRate(boolean getX) {
    long ms = 0;
    float z = 0;
    for (int i = 0; i < millis.length; ++i) {
      if (millis[i] > 0) {
        ms += millis[i];
        z += getX ? deltasX[i] : deltasY[i];
      }
    }
    // Total distance over total kept time, divided by pi/2; returns 0 when every sample was empty
    // or discarded.
    return ms == 0 ? 0 : (float)(z / ms / (Math.PI / 2));
  }

  public boolean onLongClick(View view) {
    // Fires at most once per gesture, because it sets dragging itself.
    if (!dragging) {
      // A long click without dragging fires the long touch handler method
      dragging = true;
      if (glView == null) {
        handler.longTouch(view);
      }
      else {
        glView.queueEvent(new Runnable() {
          public void run() {
            handler.longTouch(view);
          }
        });
      }
    }
    
    return true;
  }
}
