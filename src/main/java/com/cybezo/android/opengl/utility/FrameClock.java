/*
 * Tick, called once per frame, stores the current time and the milliseconds since the previous
 * Tick in shared static fields.
 */
package com.cybezo.android.opengl.utility;

public class FrameClock {
    public static long Millis = 0;
    public static long MillisDelta = 0;
    //Private 'clock' for delivering the FPS
    private static int FPS = 0;
    private static long FPSMillis = System.currentTimeMillis();
    
    
    public static void Tick() {
        //Calculate the time delta
        MillisDelta = (Millis > 0) ? Millis : System.currentTimeMillis();
        Millis = System.currentTimeMillis();
        MillisDelta = Millis - MillisDelta;
    }
        
    public static void FPS() {
    }
}
