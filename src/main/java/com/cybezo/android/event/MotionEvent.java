package com.cybezo.android.event;

import java.lang.reflect.Method;

/**
 * This class imitates the actual android.view.MotionEvent class.  Unfortunately,
 * not all devices support the multitouch API.
 * <br/><br/>
 * This class does the job of the android.view.MotionEvent class using a few
 * reflection tricks.  For each method used from android.view.MotionEvent, there
 * is a correlate method here.
 * <br/><br/>
 * To determine whether android.view.MotionEvent supports the multitouch API, we
 * test for the existence of the methods "getPointerCount", "getX(int)" and
 * "getY(int)".  If they exist, the multitouch API will function normally.
 * Otherwise, "getPointerCount" returns 1 and "getX(int)"/"getY(int)" return the
 * position of the single point.  This is useful when looping through the
 * positions of all the fingers on the screen.
 * @see android.view.MotionEvent
 */
public class MotionEvent {
  /*********************** CONSTANTS MIRRORING MOTIONEVENT FOR MULTITOUCH ***********************/
  /** @see android.view.MotionEvent.ACTION_MASK */
  public static final int ACTION_MASK = 0xff;
  /** @see android.view.MotionEvent.ACTION_POINTER_DOWN */
  public static final int ACTION_POINTER_DOWN = 0x05;
  /** @see android.view.MotionEvent.ACTION_POINTER_UP */
  public static final int ACTION_POINTER_UP = 0x06;
  /** @see android.view.MotionEvent.ACTION_DOWN */
  public static final int ACTION_DOWN = 0x00;
  /** @see android.view.MotionEvent.ACTION_MOVE */
  public static final int ACTION_MOVE = 0x02;
  /** @see android.view.MotionEvent.ACTION_UP */
  public static final int ACTION_UP = 0x01;

  /*************************************** ANCILLARY METHODS ***********************************/
  private static Boolean Multitouch = null;
  /**
   * Looked up once per process by Initialize; left null when the device lacks the method.
   */
  private static Method GetPointerCount = null;
  private static Method GetX = null;
  private static Method GetY = null;
  private static Object[] ObjectArray = null;
  /**
   * Runs once: the first call sets Multitouch to TRUE or FALSE, and every later call returns at
   * once because it is no longer null. Synchronized so two threads cannot both probe.
   */
  private static synchronized void Initialize() {
    if (Multitouch != null) return;
    try {
      GetPointerCount = android.view.MotionEvent.class
        .getMethod("getPointerCount");
      GetX = android.view.MotionEvent.class
        .getMethod("getX", new Class[]{Integer.TYPE});
      GetY= android.view.MotionEvent.class
        .getMethod("getY", new Class[]{Integer.TYPE});
      // The empty argument array for invoking the no-argument getPointerCount.
      ObjectArray = new Object[0];
      // Set last so Multitouch is TRUE only when all three lookups succeeded; any failure leaves
      // it FALSE.
      Multitouch = Boolean.TRUE;
    }
    catch (Exception e) {
      Multitouch = Boolean.FALSE;
    }
  }

  /*********************************** INSTANCE CODE/METHODS ***********************************/
  // The wrapped event
  private android.view.MotionEvent event = null;
  /**
   * C'tor for the fake multitouch API.
   * @param event The event to mirror.
   * @see android.view.MotionEvent
   */
  public MotionEvent(android.view.MotionEvent event) {
    // Must run before any accessor, since they read Multitouch and would fail to unbox a null.
    MotionEvent.Initialize();
    this.event = event;
  }

  /** @see android.view.MotionEvent.getAction */
  public int getAction() { return event.getAction(); }
  /** @see android.view.MotionEvent.getX getX */
  public float getX() { return event.getX(); }
  /** @see android.view.MotionEvent.getY getY */
  public float getY() { return event.getY(); }

  /**
   * Attempts to retrieve the number of touches on screen.  If this device
   * doesn't support the multitouch API, 1 is automatically returned.
   * @return The number of touches on the device's screen.
   * @see android.view.MotionEvent.getPointerCount()
   */
  public int getPointerCount() {
    // Without the multitouch API the device reports a single pointer.
    if (!Multitouch) return 1;

    try { return (Integer)(GetPointerCount.invoke(event, ObjectArray)); }
    catch (Exception e) { throw new RuntimeException("This device doesn't "
               + "appear to support the multitouch API.  Please call "
               + "'getMultitouch()' to decide whether to call this method.", e);
    }
  }
  /** @see android.view.MotionEvent#getX(int)
   * @see android.view.MotionEvent.getX(int)
   * @param i The point's number.  If this device doesn't support the multitouch
   *          API, the single point's position is returned for any number.
   */
  public float getX(int i) {
    // Any index maps to the single point, so loops up to getPointerCount still work.
    if (!Multitouch) return event.getX();

    // The int is autoboxed into the varargs call; the result comes back as a boxed Float.
    try { return (Float)(GetX.invoke(event, i)); }
    catch (Exception e) { throw new RuntimeException("This device doesn't "
               + "appear to support the multitouch API.  Please call "
               + "'getMultitouch()' to decide whether to call this method.", e);
    }
  }
  /** @see android.view.MotionEvent#getY(int)
   * @see android.view.MotionEvent.getY(int).
   * @param i The point's number.  If this device doesn't support the multitouch
   *          API, the single point's position is returned for any number.
   */
  public float getY(int i) {
    if (!Multitouch) return event.getY();

    try { return (Float)(GetY.invoke(event, i)); }
    catch (Exception e) { throw new RuntimeException("This device doesn't "
               + "appear to support the multitouch API.  Please call "
               + "'getMultitouch()' to decide whether to call this method.", e);
    }
  }
}
