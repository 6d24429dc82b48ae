package com.lorsanix.thelostpyramid;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The game's only Activity: a full screen MiGLSurfaceView with the banner strip along the bottom.
 */
public class TheLostPyramidActivity extends Activity
{
    Global global;
    MiGLSurfaceView vista;

    /**
     * Stand-in for an ad service's banner: a plain strip where the banner would stand. It loads
     * nothing; the scenes only show or hide it.
     */
    View banner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics metricas = getResources().getDisplayMetrics();
        global = new Global(this, metricas.widthPixels, metricas.heightPixels);
        vista = new MiGLSurfaceView(this, global);

        banner = new View(this);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setVisibility(View.GONE);

        FrameLayout marco = new FrameLayout(this);
        marco.addView(vista);
        // 50 dp high, the size of a standard phone banner.
        marco.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * metricas.density), Gravity.BOTTOM));
        setContentView(marco);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        vista.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        vista.onResume();
    }

    /**
     * Scenes call this from the GL thread, so the change is posted to the UI thread.
     */
    public void actualizarBanner(final boolean bMostrar)
    {
        runOnUiThread(() -> banner.setVisibility(bMostrar ? View.VISIBLE : View.GONE));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (global.escena != null)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_LEFT: global.escena.pulsarIzquierda(); return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT: global.escena.pulsarDerecha(); return true;
                case KeyEvent.KEYCODE_SPACE: global.escena.pulsarEspacio(); return true;
                case KeyEvent.KEYCODE_X: global.escena.pulsaX(); return true;
                case KeyEvent.KEYCODE_F: global.escena.pulsarF(); return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (global.escena != null)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_LEFT: global.escena.soltarIzquierda(); return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT: global.escena.soltarDerecha(); return true;
                case KeyEvent.KEYCODE_SPACE: global.escena.soltarEspacio(); return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
