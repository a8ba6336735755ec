/*
 * Receives taps and facing-side changes, each as a Cube side constant.
 */
package com.cybezo.android.opengl.kidsphonics;

public interface CubeListener {

    void cubeClicked(int side);
    void cubeFaceChanged(int side);
}
