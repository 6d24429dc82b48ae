/*
 * Base class for the game's screens. Each hook for drawing, per-frame control, pause and resume,
 * texture reload, touch and key input is an empty no-op, so a subclass overrides only the events
 * it handles. The constructor copies the screen size from Global, and each instance gets its own
 * new Estado.
 */
package com.lorsanix.thelostpyramid;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

public class Escena {
    public Activity actividad;
    protected Estado estado= new Estado();
    protected int iAnchoPantalla;
    private int iAltoPantalla;
    protected Global global;
    private int IDTextura;
    protected AssetManager assetMgr;

    Escena(AssetManager am, Global globalPadre) {
        global = globalPadre;
        IDTextura= 0;
        assetMgr = am;
        iAnchoPantalla= global.iAnchoPantalla;
        iAltoPantalla= global.iAltoPantalla;
    }

    void cargarSprites() { }

    public void continuar() { }

    public void controlarEventos() { }

    public void dibujarSprites() { }

    public void pausa() { }

    public void recargarTexturas(Context contextoJuego) { }

    public void alPulsar(float fX, float fY) { }

    public void alSoltar(float fX, float fY) { }

    public void pulsarEspacio() { }

    public void soltarEspacio() { }

    public void pulsarIzquierda() { }

    public void soltarIzquierda() { }

    public void pulsarDerecha() { }

    public void soltarDerecha() { }

    public void pulsaX() { }

    public void pulsarF() { }
}
