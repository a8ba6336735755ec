/*
 * RGBA colour constants with components from 0 to 1 and full alpha. The arrays are public and not
 * final, so writing to an element changes that colour for every user.
 */
package com.cybezo.android.opengl.utility;

public class Colors {
    public static float[] RED = new float[]{ 1f, 0f, 0f, 1f };
    public static float[] GREEN = new float[]{ 0f, 1f, 0f, 1f };
    public static float[] BLUE = new float[]{ 0f, 0f, 1f, 1f };
    public static float[] MAGENTA = new float[]{ 1f, 0f, 1f, 1f };
    public static float[] YELLOW = new float[]{ 1f, 1f, 0f, 1f };
    public static float[] CYAN = new float[]{ 0f, 1f, 1f, 1f };
    public static float[] GREY = new float[]{ 0.5f, 0.5f, 0.5f, 1f };
    public static float[] DARK_GREY = new float[]{0.2f, 0.2f, 0.2f, 1f};
    public static float[] WHITE = new float[]{ 1f, 1f, 1f, 1f };
    public static float[] BLACK = new float[]{ 0f, 0f, 0f, 1f };
}
