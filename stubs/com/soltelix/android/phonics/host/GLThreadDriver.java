/*
 * Stand-in for the device's OpenGL ES renderer and its GL thread, which are not rebuilt here.
 * Robolectric runs no GL thread, so this takes the renderer that an activity set on its
 * GLSurfaceView and calls it as the GL thread would, with a GL10 that answers what the app's code
 * asks (texture names, the maximum texture size) and draws nothing.
 */
package com.soltelix.android.phonics.host;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GLThreadDriver {

    public static final int MAX_TEXTURE_SIZE = 2048;

    private final GLSurfaceView.Renderer mRenderer;

    private final GL10 mGl = createGL();

    public GLThreadDriver(GLSurfaceView view) {
        try {
            Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
            field.setAccessible(true);
            mRenderer = (GLSurfaceView.Renderer) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The surface exists: the GL thread creates the context, then sizes the surface. */
    public void surfaceCreated(int width, int height) {
        mRenderer.onSurfaceCreated(mGl, null);
        mRenderer.onSurfaceChanged(mGl, width, height);
    }

    public void drawFrame() {
        mRenderer.onDrawFrame(mGl);
    }

    /** A GL10 (and not GL11) that hands out texture names and reports the maximum texture size. */
    public static GL10 createGL() {
        final int[] lastName = new int[1];
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glGenTextures":
                            int[] names = (int[]) args[1];
                            for (int i = 0; i < (Integer) args[0]; i++) {
                                names[(Integer) args[2] + i] = ++lastName[0];
                            }
                            return null;
                        case "glGetIntegerv":
                            if ((Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE && args[1] instanceof int[]) {
                                ((int[]) args[1])[(Integer) args[2]] = MAX_TEXTURE_SIZE;
                            }
                            return null;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "GL10 stand-in";
                        default:
                            // All other calls draw nothing and return 0 or null, unlike a real
                            // GL10. So glGetError always returns 0, GL_NO_ERROR.
                            return method.getReturnType() == int.class ? 0 : null;
                    }
                });
    }
}
