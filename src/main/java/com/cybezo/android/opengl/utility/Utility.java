package com.cybezo.android.opengl.utility;

import android.opengl.GLU;

import com.cybezo.android.opengl.GLStage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

// Static helpers that simplify certain OpenGL operations
public class Utility {
    /**
     * Cached values are filled by SetEnvironmentParameters, which must run on the GL thread before
     * the getters are used.
     */
    private static boolean EnvironmentParametersSet = false;
    private static boolean SupportsGL11 = false;
    private static int MaximumTextureSize = 0;
    
    
    /**
     * Provides a means for getting and caching some 
     * hard-to-get environment specific values
     */
    public static void SetEnvironmentParameters(GL10 gl) {
        //Fetch the maximum texture size allowable
        int[] temp = new int[1];
        // GL writes the maximum texture side, in pixels, into temp[0].
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, temp, 0);
        MaximumTextureSize = temp[0];
        //Determine if this instance of GL supports the GL11 interface 
        SupportsGL11 = gl instanceof GL11;
        //We're done
        EnvironmentParametersSet = true;
    }
    /**
     * Throws until SetEnvironmentParameters has been called.
     */
    public static int GetMaximumTextureSize() {
        if(!EnvironmentParametersSet) throw new IllegalStateException("Please call 'SetEnvironmentParameters()' before asking for this value.");
        return MaximumTextureSize;
    }
    /**
     * Throws until SetEnvironmentParameters has been called.
     */
    public static boolean GetSupportsGL11() {
        if(!EnvironmentParametersSet) throw new IllegalStateException("Please call 'SetEnvironmentParameters()' before asking for this value.");
        return SupportsGL11;
    }
            
    /**
     * Construct a fast (so the docs say) float buffer using the data supplied
     */
    public static FloatBuffer ToFastFloatBuffer(float[][] vertices) {
        // Each row is copied once into the flat buffer.
        return ToFastFloatBuffer(1, vertices);
    }
    /**
     * Rows must all have the length of the first row. Row i fills repeat * len slots, so 6 normals
     * with repeat 6 give 6 * 3 * 6 = 108 floats. An empty outer array throws on vertices[0].
     */
    public static FloatBuffer ToFastFloatBuffer(int repeat, float[][] vertices) {
        //Get the length of the array
        int len = vertices[0].length;
        //Allocate an array that will fit all of the values
        float[] all = new float[vertices.length * len * repeat];
        //Take all the information and flatten into a buffer
        for (int b = 0; b < all.length; b++) all[b] = vertices[b / (len * repeat)][b % len];
        // The result is a direct buffer in native order with its position at 0, ready for GL
        // pointers.
        return ToFastFloatBuffer(all);
    }

    /**
     * Construct a fast (so the docs say) float buffer using the data supplied
     */
    public static FloatBuffer ToFastFloatBuffer(float[] vertices) {
        //Construct a buffer to hold the data in
        FloatBuffer vertexBuffer = GetFastFloatBuffer(vertices.length);
        //Store the data
        vertexBuffer.put(vertices);
        //Reset the position of the buffer
        vertexBuffer.position(0);
        // Position 0 lets GL read from the start of the buffer.
        return vertexBuffer;
    }
    
    /**
     * Get a new fast float buffer of the specified size
     */
    public static FloatBuffer GetFastFloatBuffer(int size) {
        //Construct a buffer to hold the data in
        ByteBuffer buffer = ByteBuffer.allocateDirect(size * 4);
        // GL reads the raw bytes, so they must be in native byte order.
        buffer.order(ByteOrder.nativeOrder());
        //Return the new buffer
        return buffer.asFloatBuffer();
    }
    
    /**
     * Construct a fast (so the docs say) int buffer
     */
    public static IntBuffer GetFastIntBuffer(int size) {
        //Construct a buffer to hold the data in
        ByteBuffer buffer = ByteBuffer.allocateDirect(size * 4);
        // GL reads the raw bytes, so they must be in native byte order.
        buffer.order(ByteOrder.nativeOrder());
        //Return the new buffer
        return buffer.asIntBuffer();
    }

    /**
     * Construct a fast (so the docs say) short buffer
     */
    public static ShortBuffer GetFastShortBuffer(int size) {
        //Construct a buffer to hold the data in 
        ByteBuffer buffer = ByteBuffer.allocateDirect(size * 4);
        // Four bytes are allocated per short, twice the space needed; the short buffer holds 2 *
        // size elements and its capacity is not size.
        buffer.order(ByteOrder.nativeOrder());
        //Return the new buffer
        return buffer.asShortBuffer();
    }

    /**
     * Construct a fast (so the docs say) short buffer using the data supplied
     */
    public static ShortBuffer ToFastShortBuffer(short[] indexes) {
        //Construct a buffer to hold the data in 
        ShortBuffer vertexBuffer = GetFastShortBuffer(indexes.length);
        //Store the data
        vertexBuffer.put(indexes);
        //Reset the position of the buffer
        vertexBuffer.position(0);
        // Position 0 lets GL read from the start of the buffer.
        return vertexBuffer;
    }
    
    /**
     * Map a point on the screen to a point in model 
     * space at some arbitrary distance into the screen, 
     * based on the suppled model view and projection 
     * matricies
     */
    public static float[] ScreenToModel(GL11 gl, int mouseX, int mouseY) {
        //Get the current viewport settings
        int[] vp = new int[4];
        // vp holds x, y, width and height. vp[3] is used because screen Y grows downward while GL
        // window Y grows upward.
        gl.glGetIntegerv(GL11.GL_VIEWPORT, vp, 0);
        //Flip the Y axis
        int flippedY = vp[3] - mouseY;
        //Get the modelview matrix
        float[] mv = new float[16];
        // The matrices are read from the GL state at the time of the call.
        gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, mv, 0);
        //Get the projection matrix
        float[] proj = new float[16];
        // The projection matrix is read from the GL state at the time of the call.
        gl.glGetFloatv(GL11.GL_PROJECTION_MATRIX, proj, 0);
        //Instantiate the new vertex
        float[] newV = new float[16];
        //Perform the unprojection
        int error = GLU.gluUnProject(mouseX, flippedY, 1, mv, 0,
                proj, 0, vp, 0, newV, 0);
        // Window z of 1 maps to the far plane. gluUnProject returns 1 on success, and the first 4
        // floats of the result hold the point.
        if (error != 1) throw new RuntimeException("The 'GLU.gluUnProject()' method reported some failure.");
        //Return the new vertex
        return newV;
    }
    
    /**
     * Outline the frustum borders, in scaled down lines 
     * so they fit in the frustum
     */
    public static void OutlineFrustum(GL10 gl, GLStage stage) {
        // Shrinking by 0.5% keeps the lines just inside the frustum so they are not clipped.
        float scaleFactor = 0.995f;
        //Downsize the faces by the scaleFactor
        float RTB = stage.right * scaleFactor;
        // The near value is not scaled, unlike the other planes.
        float LTB = stage.left * scaleFactor;
        float TTB = stage.top * scaleFactor;
        float BTB = stage.bottom * scaleFactor;
        float NTB = stage.near;
        float FTB = stage.far * scaleFactor;
        //Construct an array of the lines that 
        //represent the frustum edges
        float verts[] = new float[]{
                //front face
                LTB, BTB, NTB, LTB, TTB, NTB,
                LTB, TTB, NTB, RTB, TTB, NTB,
                RTB, TTB, NTB, RTB, BTB, NTB,
                RTB, BTB, NTB, LTB, BTB, NTB,
                //back face
                LTB, BTB, FTB, LTB, TTB, FTB,
                LTB, TTB, FTB, RTB, TTB, FTB,
                RTB, TTB, FTB, RTB, BTB, FTB,
                RTB, BTB, FTB, LTB, BTB, FTB,
                //side joins
                LTB, BTB, NTB, LTB, BTB, FTB,
                LTB, TTB, NTB, LTB, TTB, FTB,
                RTB, TTB, NTB, RTB, TTB, FTB,
                RTB, BTB, NTB, RTB, BTB, FTB
        };
        //Setup the vertex buffer
        FloatBuffer vertices = ToFastFloatBuffer(verts);
        //Draw the edges using the faster buffer based call
        //Enable the arrays
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        //Arrays are ready, draw with the fastest means possible
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        // 48 floats make 16 vertices, so 8 line segments are drawn. The caller must set any matrix
        // and colour it needs first.
        gl.glDrawArrays(GL10.GL_LINES, 0, verts.length / 3);
    }
}
