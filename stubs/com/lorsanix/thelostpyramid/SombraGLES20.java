package com.lorsanix.thelostpyramid;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the GPU driver, which Robolectric does not have. Robolectric's ShadowGLES20 names
 * textures, shaders and programs; this shadow keeps those names and also names buffers, counting
 * up from 1 as a driver does (0 is never a buffer). Nothing is drawn.
 */
@Implements(GLES20.class)
public class SombraGLES20 extends ShadowGLES20
{
    private static int iBuffers = 0;

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset)
    {
        for (int i = 0; i < n; i++)
        {
            buffers[offset + i] = ++iBuffers;
        }
    }
}
