/*
 * Builds a cube centred on the origin from 12 triangles, two per face, stored in direct float
 * buffers of positions and matching normals. The constructor fills both buffers once. draw then
 * sets the GL stage options, points the vertex and normal arrays at the buffers and draws all 36
 * vertices in one call. Faces are stored in the order of the face constants, six vertices each, so
 * face i starts at vertex i * 6.
 */
package com.cybezo.android.opengl.shape;

import com.cybezo.android.opengl.GLStage;
import com.cybezo.android.opengl.utility.Utility;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Cube {
    /**
     * Face indices, matching the order the faces are laid out in the vertex and normal buffers.
     */
    public final static int FRONT = 0;
    public final static int BACK = 1;
    public final static int LEFT = 2;
    public final static int RIGHT = 3;
    public final static int TOP = 4;
    public final static int BOTTOM = 5;
    /**
     * GLStage option bits that draw ORs with the cube's own options each time.
     */
    protected int extraFlags = 0;
    protected FloatBuffer vertices = null;
    protected FloatBuffer normals = null;
    private float size = 0f;

    public Cube(float size) {
        this.size = size;
        // Each corner sits at plus or minus half the size on every axis, so size 2 gives corners
        // at ±1.
        float halfSize = size / 2; 
        float[] front_bottom_left = new float[] { -halfSize, -halfSize, +halfSize };
        float[] front_bottom_right = new float[] { +halfSize, -halfSize, +halfSize }; 
        float[] front_top_right = new float[] { +halfSize, +halfSize, +halfSize }; 
        float[] front_top_left = new float[] { -halfSize, +halfSize, +halfSize }; 
        float[] back_bottom_left = new float[] { -halfSize, -halfSize, -halfSize }; 
        float[] back_bottom_right = new float[] { +halfSize, -halfSize, -halfSize }; 
        float[] back_top_right = new float[] { +halfSize, +halfSize, -halfSize }; 
        float[] back_top_left = new float[] { -halfSize, +halfSize, -halfSize }; 
        
        // Each face's two triangles run counterclockwise as seen from outside the cube; the front
        // face, for example, goes bottom-left, bottom-right, top-right.
        this.vertices = Utility.ToFastFloatBuffer(new float[][]{
            front_bottom_left, front_bottom_right, front_top_right, //Front
            front_top_right, front_top_left, front_bottom_left,
            back_bottom_right, back_bottom_left, back_top_left, //Back
            back_top_left, back_top_right, back_bottom_right,
            back_bottom_left, front_bottom_left, front_top_left, //Left
            front_top_left, back_top_left, back_bottom_left,
            front_bottom_right, back_bottom_right, back_top_right, //Right
            back_top_right, front_top_right, front_bottom_right,
            front_top_left, front_top_right, back_top_right, //Top 
            back_top_right, back_top_left, front_top_left,
            front_bottom_right, front_bottom_left, back_bottom_left, //Bottom
            back_bottom_left, back_bottom_right, front_bottom_right
        });
        // A repeat of 6 writes each 3-float normal six times, so 6 faces × 3 × 6 = 108 floats, one
        // normal for each of the 36 vertices.
        this.normals = Utility.ToFastFloatBuffer(6, new float[][]{
            new float[]{0, 0, 1},
            new float[]{0, 0, -1},
            new float[]{-1, 0, 0},
            new float[]{1, 0, 0},
            new float[]{0, 1, 0},
            new float[]{0, -1, 0}
        });
    }

    public float getSize() {
        return size;
    }
    
    public void setExtraFlags(int flags){
        this.extraFlags = flags;
    }
        
    public void draw(GL10 gl) {
        //Configure the starting conditions for drawing
        GLStage.SetOptions(gl, this.extraFlags | GLStage.CULL | GLStage.VERTEX_ARRAY | GLStage.NORMAL_ARRAY);
        //Use the fast vertex arrays
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices);
        gl.glNormalPointer(GL10.GL_FLOAT, 0, this.normals);
        //Draw the cube
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 12 * 3);
    }
}
