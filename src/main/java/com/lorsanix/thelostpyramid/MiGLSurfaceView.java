/*
 * Hosts the OpenGL ES 2.0 surface, hands rendering to MiRenderer in continuous mode, and passes
 * touches to the current scene held in Global. A press or move calls alPulsar and a release calls
 * alSoltar, both with pixel coordinates. Pause and resume reach the renderer after the view
 * itself.
 */
package com.lorsanix.thelostpyramid;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class MiGLSurfaceView extends GLSurfaceView
{
    private Global global;
    private MiRenderer mirenderer;

    public MiGLSurfaceView(Context context, Global g)
    {
        super(context);
        global = g;

        // Configurar el contexto de OpenGL ES 2.0
        setEGLContextClientVersion(2);

        // Crear un renderizador de OpenGL
        mirenderer = new MiRenderer(context, global);
        // Textures stay loaded across a pause, since onSurfaceCreated reloads only the programs.
        setPreserveEGLContextOnPause(true);
        setRenderer(mirenderer);

        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX(); float y = event.getY();
        final int iPuntero = event.getActionIndex();

        // The masked action drops the pointer index, so secondary fingers match the POINTER cases,
        // which read the coordinates of the finger that changed; a move reports only the first
        // pointer.
        int action = event.getActionMasked();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (global.escena != null) global.escena.alPulsar(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (global.escena != null) global.escena.alSoltar(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                x = event.getX(iPuntero); y = event.getY(iPuntero);
                if (global.escena != null) global.escena.alPulsar(x, y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                x = event.getX(iPuntero); y = event.getY(iPuntero);
                if (global.escena != null) global.escena.alSoltar(x, y);
                break;
        }

        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mirenderer.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mirenderer.onPause();
    }
}
