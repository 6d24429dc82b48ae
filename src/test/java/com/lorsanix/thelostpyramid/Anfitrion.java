package com.lorsanix.thelostpyramid;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Plays the host's part under Robolectric, which has no GL thread and no screen: it starts
 * TheLostPyramidActivity, calls the renderer as the GL thread would, and sends touches, keys and
 * the Activity's pause, resume and restart. Each scene change is printed when a stream is given.
 */
class Anfitrion
{
    static final int ANCHO = 854, ALTO = 480;

    ActivityController<TheLostPyramidActivity> control;
    TheLostPyramidActivity actividad;
    Global global;
    MiRenderer renderer;
    int iFrame;
    private Class<?> ultimaEscena;
    private final PrintStream salida;

    Anfitrion(PrintStream salida)
    {
        this.salida = salida;
    }

    /** Opens the app as a launcher does, then creates the GL surface. */
    Anfitrion arrancar()
    {
        // Robolectric's MediaPlayer plays nothing; it only needs to be told that every source is
        // a valid track.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
        control = Robolectric.buildActivity(TheLostPyramidActivity.class).setup();
        actividad = control.get();
        global = actividad.global;
        renderer = ReflectionHelpers.getField(actividad.vista, "mirenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, ANCHO, ALTO);
        anotar();
        return this;
    }

    void frames(int n)
    {
        for (int i = 0; i < n; i++)
        {
            renderer.onDrawFrame(null);
            iFrame++;
            anotar();
        }
    }

    /** Plays frames until the scene is of the given class, at most limite frames. */
    boolean hasta(Class<? extends Escena> clase, int limite)
    {
        for (int i = 0; i < limite && !clase.isInstance(global.escena); i++) frames(1);
        return clase.isInstance(global.escena);
    }

    void tocar(int accion, float x, float y)
    {
        long t = SystemClock.uptimeMillis();
        MotionEvent evento = MotionEvent.obtain(t, t, accion, x, y, 0);
        actividad.vista.onTouchEvent(evento);
        evento.recycle();
        anotar();
    }

    /** A tap: down, then up, with one frame between as a finger would leave. */
    void tocar(float x, float y)
    {
        tocar(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        tocar(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the middle of a scene's 128 x 128 button sprite, named by its field. */
    void tocarSprite(String campo)
    {
        Sprite boton = campo(campo);
        tocar(boton.fX + 64 * boton.fEscalaX, boton.fY + 64 * boton.fEscalaY);
    }

    /** Taps a game button where the scene last drew it: fields PREFIJO + X and PREFIJO + Y. */
    void tocarBoton(String prefijo)
    {
        tocar(botonX(prefijo), botonY(prefijo));
    }

    float botonX(String prefijo)
    {
        return (float) campo(prefijo + "X") + 50;
    }

    float botonY(String prefijo)
    {
        return (float) campo(prefijo + "Y") + 50;
    }

    /** From the start, as a player goes: the logo, then play on the title once its curtain is open. */
    Anfitrion pulsarJugar()
    {
        hasta(EscenaPresentacion.class, 300);
        frames(15);
        tocarSprite("sprBotonPlay");
        return this;
    }

    /** On from play through the loading picture to the game. */
    Anfitrion alJuego()
    {
        pulsarJugar();
        hasta(EscenaJuego.class, 300);
        frames(1);
        return this;
    }

    /** Starts (or restarts) the app, writes the saved game and plays on to the game, which loads it. */
    Anfitrion alJuego(NivelGuardado guardado) throws IOException
    {
        if (control == null) arrancar();
        else reiniciar();
        guardado.escribir(actividad);
        return alJuego();
    }

    <T> T campo(String nombre)
    {
        return ReflectionHelpers.getField(global.escena, nombre);
    }

    void tecla(int codigo)
    {
        actividad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
        actividad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, codigo));
        anotar();
    }

    void pausa()
    {
        control.pause();
    }

    void continuar()
    {
        control.resume();
    }

    /** Closes the app and starts it again; preferences and files stay. */
    void reiniciar()
    {
        control.pause().stop().destroy();
        ultimaEscena = null;
        arrancar();
    }

    private void anotar()
    {
        Class<?> clase = global.escena == null ? null : global.escena.getClass();
        if (clase != ultimaEscena)
        {
            ultimaEscena = clase;
            if (salida != null && clase != null) salida.println(iFrame + " " + clase.getSimpleName());
        }
    }

    /**
     * Plays a script, one event a line: FRAME pulsar|mover|soltar X Y, FRAME tecla NAME (a
     * KeyEvent.KEYCODE_ name without the prefix), FRAME pausa, FRAME continuar, FRAME reiniciar,
     * FRAME fin. Frames are played up to FRAME before its event; # starts a comment.
     */
    void jugar(BufferedReader guion) throws IOException
    {
        String linea;
        while ((linea = guion.readLine()) != null)
        {
            String[] p = linea.replaceAll("#.*", "").trim().split("\\s+");
            if (p[0].isEmpty()) continue;
            frames(Integer.parseInt(p[0]) - iFrame);
            switch (p[1])
            {
                case "pulsar": tocar(MotionEvent.ACTION_DOWN, Float.parseFloat(p[2]), Float.parseFloat(p[3])); break;
                case "mover": tocar(MotionEvent.ACTION_MOVE, Float.parseFloat(p[2]), Float.parseFloat(p[3])); break;
                case "soltar": tocar(MotionEvent.ACTION_UP, Float.parseFloat(p[2]), Float.parseFloat(p[3])); break;
                case "tecla": tecla(KeyEvent.keyCodeFromString("KEYCODE_" + p[2])); break;
                case "pausa": pausa(); break;
                case "continuar": continuar(); break;
                case "reiniciar": reiniciar(); break;
                case "fin": return;
                default: throw new IllegalArgumentException("unknown event: " + linea);
            }
        }
    }
}
