/*
 * Holds state for a full-screen wipe between scenes. cerrar starts a closing sweep;
 * prepararApertura starts an opening one, with the sweep beginning at x = 0 and fBarridoX set to
 * the full screen width. iComando holds one of the CMD_ values.
 */
package com.lorsanix.thelostpyramid;

public class Cortina {
    static final int CMD_NINGUNO = 0;
    static final int CMD_LOGOTIPO = 1;
    static final int CMD_PRESENTACION = 2;
    static final int CMD_CARGANDO = 3;
    static final int CMD_JUEGO = 4;
    static final int CMD_COMPLETADO = 5;
    static final int CMD_GAMEOVER = 6;
    int iComando;
    boolean bCerrada;
    boolean bBarriendo;
    boolean bAbriendoCortina;
    float fInicioBarridoX;
    float fBarridoX;
    float fAnchoBarrido;
    private Global global;

    public Cortina(Global globalPadre) {
        global = globalPadre;
        bCerrada= false;
        bBarriendo= false;
    }
    /**
     * Leaves the sweep position as it is; only the flags change.
     */
    public void cerrar() {
        bBarriendo= true;
        bAbriendoCortina= false;
    }
    public void prepararApertura() {
        fInicioBarridoX= 0;
        fBarridoX= global.iAnchoPantalla;
        bBarriendo= true;
        bAbriendoCortina= true;
    }
}
