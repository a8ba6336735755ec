/*
 * Connects the cube to a GLSurfaceView. It sets up one light on a GLStage, frees face textures
 * when a surface is created, re-centres the cube when the size changes, and each frame advances
 * the frame clock, clears to light blue and draws the cube. Touches are forwarded to the cube.
 */
package com.cybezo.android.opengl.kidsphonics;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.android.opengl.GLStage;
import com.cybezo.android.opengl.GLStageLight;
import com.cybezo.android.opengl.utility.Colors;
import com.cybezo.android.opengl.utility.FrameClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CubeRenderer implements GLSurfaceView.Renderer, View.OnTouchListener {

    private Cube mCube = null;
    private GLStage mStage = null;

    public CubeRenderer(Cube cube) {
        mCube = cube;
        mStage = new GLStage();
        float[] position= {-2f, 1f, 10f, 1f};
        mStage.setLight(0, new GLStageLight(Colors.DARK_GREY, Colors.WHITE, Colors.WHITE, position));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mStage.onSurfaceCreated(gl);
        // Resets the faces' stored texture names for the new surface.
        mCube.remakeTextures(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mStage.onSurfaceChanged(gl, width, height);
        mCube.position(mStage, 0, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mCube.onTouch(event);
        // Always true so the view keeps delivering the rest of each gesture.
        return true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Ticking first gives CubeMorph.morph the elapsed milliseconds for this frame.
        FrameClock.Tick();
        gl.glClearColor(0.65f, 0.80f, 1f, 1.0f);
        GLStage.SetOptions(gl, 0);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        mCube.draw(gl);
        FrameClock.FPS();
    }
}
