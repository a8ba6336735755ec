package com.cybezo.android.opengl.shape;

import android.graphics.RectF;

import com.cybezo.android.opengl.GLStage;
import com.cybezo.android.opengl.utility.FrameClock;
import com.cybezo.android.opengl.utility.Utility;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Cube that textures each face separately and can push faces outward from the centre by an
 * animated spread.
 */
public class ImageCube extends Cube {
    //The texture coordinates for this object
    private FloatBuffer textureCoordinates = null;
    //The texture pointers for each of the textures
    //associated with every face
    private int[] texturePointers = null;

    //The side that is currently being drawn
    //The spread of the faces around the center of the cube
    //The spread that the faces (while drawing) should tend towards
    private int side = 0;
    /**
     * Spread is the current offset and eases towards targetSpread one step per draw.
     */
    private float spread = 0f;
    private float targetSpread = 0f;

    //Constructors
    public ImageCube(float size) {
        super(size);
        // 12 floats per face (6 vertices, 2 coordinates each) for 6 faces is 72, and 18 * 4 is
        // also 72. Every coordinate is zero until setCropping fills the face.
        this.textureCoordinates = Utility.GetFastFloatBuffer(18 * 4);
        this.texturePointers = new int[6];
    }

    //Properties
    public void setTexturePointer(int side, int texturePointer) {
        // Side must be 0 to 5, otherwise the array index throws.
        this.texturePointers[side] = texturePointer;
    }
    /**
     * Writes 12 texture coordinates for this side, matching the triangle order of the face in
     * Cube. The position is reset to 0 afterwards so GL reads the buffer from the start.
     */
    public void setCropping(int side, RectF cropping) {
        this.textureCoordinates.position(side * 12);
        this.textureCoordinates.put(cropping.left);
        this.textureCoordinates.put(cropping.bottom);
        this.textureCoordinates.put(cropping.right);
        this.textureCoordinates.put(cropping.bottom);
        this.textureCoordinates.put(cropping.right);
        this.textureCoordinates.put(cropping.top);
        this.textureCoordinates.put(cropping.right);
        this.textureCoordinates.put(cropping.top);
        this.textureCoordinates.put(cropping.left);
        this.textureCoordinates.put(cropping.top);
        this.textureCoordinates.put(cropping.left);
        this.textureCoordinates.put(cropping.bottom);
        this.textureCoordinates.position(0);
    }
    /**
     * Only the target is set here; the visible spread moves towards it over later draw calls.
     */
    public void setSpread(float spread) {
        this.targetSpread = spread;
    }

    //Public methods
    @Override
    public void draw(GL10 gl) {
        //Set up the array pointers
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices);
        gl.glNormalPointer(GL10.GL_FLOAT, 0, this.normals);
        // The texture coordinates must cover all 36 vertices because glDrawArrays reads them at
        // the same index as the vertices.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.textureCoordinates);
        //Adjust the spread of this drawing session, once for all faces
        if(this.spread < this.targetSpread) 
            this.spread = Math.min(this.targetSpread, this.spread + ((this.targetSpread - this.spread) * (FrameClock.MillisDelta / 1000f)) + 0.01f);
        else if(this.spread > this.targetSpread) 
            this.spread = Math.max(this.targetSpread, this.spread - ((this.spread - this.targetSpread) * (FrameClock.MillisDelta / 1000f)) - 0.01f);
        //Cycle through each side
        for(this.side = 0; this.side < 6; this.side++) {
            //Turn on the texture for this face
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.texturePointers[this.side]);
            //If the spread is at zero...
            if(this.spread == 0 && this.targetSpread == 0) {
                //Configure the stage
                GLStage.SetOptions(gl, this.extraFlags | GLStage.CULL | GLStage.VERTEX_ARRAY | GLStage.NORMAL_ARRAY | GLStage.TEXTURE_COORD_ARRAY);
                //Draw the original quad
                gl.glDrawArrays(GL10.GL_TRIANGLES, this.side * 6, 6);
            }
            else {
                //Configure the stage
                GLStage.SetOptions(gl, this.extraFlags | GLStage.DEPTH_TEST | GLStage.VERTEX_ARRAY | GLStage.NORMAL_ARRAY | GLStage.TEXTURE_COORD_ARRAY);
                //Offset the face in the appropriate direction
                //based on the spread value 
                gl.glPushMatrix();
                // Each face moves along its own normal, so a spread of 0.5 moves FRONT to z + 0.5
                // and LEFT to x - 0.5.
                switch(this.side) {
                case (Cube.FRONT): gl.glTranslatef(0, 0, this.spread); break;
                case (Cube.BACK): gl.glTranslatef(0, 0, -this.spread); break;
                case (Cube.LEFT): gl.glTranslatef(-this.spread, 0, 0); break;
                case (Cube.RIGHT): gl.glTranslatef(this.spread, 0, 0); break;
                case (Cube.TOP): gl.glTranslatef(0, this.spread, 0); break;
                case (Cube.BOTTOM): gl.glTranslatef(0, -this.spread, 0); break;
                }
                //Draw the face
                gl.glDrawArrays(GL10.GL_TRIANGLES, this.side * 6, 6);
                // The push and pop keep one face's translation from carrying over to the next
                // face.
                gl.glPopMatrix();
            }
        }
    }
}
