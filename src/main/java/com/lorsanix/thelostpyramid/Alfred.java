/*
 * Drives the player character as a per-frame state machine: the mover methods switch iEstado,
 * controlar advances whichever state is active and updates the smoke pool, and dibujar draws the
 * sprite. Position is a whole grid cell (mx, my) plus pixel offsets fDespX and fDespY, and the
 * offset is reset to zero whenever a move crosses into a new cell. dibujar recomputes the screen
 * position fX/fY, and the mover methods and lanzar3Humos place smoke from those values, so puffs
 * use the position from the last draw. sonido, sprAlfred and sprBotones are not set in this class
 * and must be assigned before sounds play or dibujar runs.
 */
package com.lorsanix.thelostpyramid;

import android.media.SoundPool;

public class Alfred {
    public static final int QUIETO = 0;
    public static final int ANDANDO = 1;
    public static final int BAJANDO = 2;
    public static final int SUBIENDO1 = 3;
    public static final int SUBIENDO2 = 4;
    /**
     * controlar has no case for PELEANDO or ESTAMPADO, so in those states only the smoke pool
     * keeps updating.
     */
    public static final int PELEANDO = 5;
    public static final int ESTAMPADO = 6;

    /**
     * Size of the fixed smoke pool; when all 30 puffs are active, lanzarHumo drops the new puff
     * without notice.
     */
    private static final int MAX_HUMOS = 30;

    /**
     * Phases of the idle blink cycle stepped by controlarQuieto.
     */
    private static final int PARPADEANDO1 = 0;
    private static final int PARPADEANDO2 = 1;
    private static final int PARPADEANDO3 = 2;
    private static final int PARPADEANDO4 = 3;

    private Global global;
    private Nivel nivel;

    /**
     * fotogramas maps the walk step 0..3 to textures 1, 2, 3, 2, and saltos lifts the sprite by 0,
     * 1, 2 and 1 scaled pixels on those same steps, giving a bob.
     */
    private int[] fotogramas = new int[4];
    private float[] saltos = new float[4];
    Humo[] humos = new Humo[MAX_HUMOS];

    int iEstado;
    // 5 = mirando a la derecha, 0 = mirando a la izquierda
    int iDireccion;
    float fVelocidad;
    private float fDespX, fDespY;
    private float fAceleracion;
    private int iIncY, iContador;
    int mx, my;
    float fX, fY;
    boolean bPunal;
    boolean bDiamante;
    private int iTmpHumo;
    boolean bContento;
    boolean bGanaPelea;
    private int iTmpAndando;
    boolean bMuerto;
    private int iEstadoParpadeo;
    private int iTmpParpadeo;
    private boolean bParpadeando;
    int iFotograma;
    private int iAndar;
    private boolean bSndAndar;
    int iSndAndar, iSndAndar2, iSndSalto1, iSndCaida4;

    SoundPool sonido;
    Sprite sprAlfred;
    Sprite sprBotones;

    public Alfred(Global globalPadre, Nivel nivelPadre) {
        global = globalPadre;
        nivel = nivelPadre;

        iEstado= QUIETO;
        iDireccion= Global.DERECHA;
        // Walk speed is in screen pixels per frame, so it is scaled by fEscalaX like the other
        // distances.
        fVelocidad= global.fEscalaX * 4.0f;
        fDespX= 0;
        fDespY= 0;
        bPunal= false;
        bDiamante= false;
        iTmpHumo= 0;
        bContento= false;
        bGanaPelea = true;
        iTmpAndando= 0;
        bMuerto= false;
        iEstadoParpadeo= PARPADEANDO1;
        iTmpParpadeo= 0;
        bParpadeando= false;
        iFotograma= 0;
        iAndar= 0;
        fotogramas[0]= 1;
        fotogramas[1]= 2;
        fotogramas[2]= 3;
        fotogramas[3]= 2;
        saltos[0]= 0;
        saltos[1]= 1.0f * global.fEscalaX;
        saltos[2]= 2.0f * global.fEscalaX;
        saltos[3]= 1.0f * global.fEscalaX;
        bSndAndar= false;
        inicializarHumos();
    }

    public void dibujar() {
        // Screen position is cell times cell width, minus the camera, plus the offset; with mx =
        // 51, a 64-pixel cell, camera at 43 cells (2752) and no offset, fX = 3264 - 2752 = 512.
        fX = mx * nivel.fAnchoPieza - nivel.fCamaraX + fDespX;
        fY = my * nivel.fAnchoPieza - nivel.fCamaraY + fDespY;
        sprAlfred.fX = fX;
        sprAlfred.fY = fY - saltos[iFotograma];
        sprAlfred.bGiroHorizontal = (iDireccion == Global.IZQUIERDA);

        // The dagger check comes first, so holding both items shows the dagger textures 4, 5, 6,
        // 5; the diamond alone gives 8, 9, 10, 9.
        if( bPunal ) {
            sprAlfred.iTexAct = fotogramas[iFotograma] + 3;
        } else if( bDiamante ) {
            sprAlfred.iTexAct = fotogramas[iFotograma] + 7;
        } else {
            sprAlfred.iTexAct = fotogramas[iFotograma];
        }

        // In the fight states the sprite is drawn only when ESTAMPADO, bGanaPelea is true and he
        // is alive; in PELEANDO it is never drawn here.
        if( iEstado == PELEANDO || iEstado == ESTAMPADO ) {
            if( bContento ) {
                sprAlfred.iTexAct = 14;
            }
            if( iEstado == ESTAMPADO && bGanaPelea && !bMuerto ) {
                sprAlfred.dibujar();
            }
        } else {
            if( bContento ) {
                sprAlfred.iTexAct = 14;
            } else if( bParpadeando && !bPunal && !bDiamante && iEstado == QUIETO ) {
                sprAlfred.iTexAct = 13;
            }
            if( !bMuerto ) {
                sprAlfred.dibujar();
            }
        }
    }


    public void moverDerecha() {
        // A walk can only start from QUIETO, so presses during a walk, jump or drop are ignored.
        if( iEstado == QUIETO && !bMuerto ) {
            iEstado= ANDANDO;
            iDireccion= Global.DERECHA;
            lanzarHumo(fX + 7.0f * global.fEscalaX, fY + 105.0f * global.fEscalaX, global.fEscalaX / 2.0f);
        }
    }

    public void moverIzquierda() {
        if( iEstado == QUIETO && !bMuerto ) {
            iEstado= ANDANDO;
            iDireccion= Global.IZQUIERDA;
            // The puff starts at a different x than when facing right, so it appears behind his
            // feet in each direction.
            lanzarHumo(fX + 17.0f * global.fEscalaX, fY + 105.0f * global.fEscalaX, global.fEscalaX / 2.0f);
        }
    }

    public void moverAbajo() {
        if( bMuerto ) return;

        // Unlike the horizontal moves, this does not check the current state before switching.
        iEstado= BAJANDO;
        iIncY= 0;
        // Step 2 shows texture 3 with the highest bob for the whole jump or drop.
        iFotograma= 2;
        fAceleracion= 0;
        if( global.bSonido ) {
            sonido.play(iSndSalto1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1f);
        }
    }

    public void moverArriba() {
        if( bMuerto ) return;

        iEstado= SUBIENDO1;
        iIncY= 0;
        // At scale 1 the rise starts at 13 pixels per frame and loses 0.5 each frame, so SUBIENDO1
        // lasts 27 frames and lifts him 175.5 pixels.
        fAceleracion= 13.0f * global.fEscalaX;
        iContador= 0;
        iFotograma= 2;
        lanzar3Humos();
        if( global.bSonido ) {
            sonido.play(iSndSalto1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1f);
        }
    }

    public void controlar() {
        switch( iEstado ) {
            case QUIETO:
                controlarQuieto();
                break;
            case ANDANDO:
                controlarAndando();
                break;
            case BAJANDO:
                controlarBajando();
                break;
            case SUBIENDO1:
                controlarSubiendo1();
                break;
            case SUBIENDO2:
                controlarSubiendo2();
                break;
        }

        controlarHumos();
    }

    /**
     * The blink counters only advance while idle: about 100 frames open, then 5 closed, 10 open, 5
     * closed, and around again.
     */
    private void controlarQuieto() {
        switch( iEstadoParpadeo ) {
            case PARPADEANDO1:
                if( ++iTmpParpadeo > 100 ) {
                    iTmpParpadeo = 0;
                    iEstadoParpadeo= PARPADEANDO2;
                    bParpadeando= true;
                }
                break;
            case PARPADEANDO2:
                if( ++iTmpParpadeo > 5 ) {
                    iTmpParpadeo= 0;
                    iEstadoParpadeo= PARPADEANDO3;
                    bParpadeando= false;
                }
                break;
            case PARPADEANDO3:
                if( ++iTmpParpadeo > 10 ) {
                    iTmpParpadeo = 0;
                    iEstadoParpadeo= PARPADEANDO4;
                    bParpadeando= true;
                }
                break;
            case PARPADEANDO4:
                if( ++iTmpParpadeo > 5 ) {
                    iTmpParpadeo= 0;
                    iEstadoParpadeo= PARPADEANDO1;
                    bParpadeando= false;
                }
                break;
        }
        // Resets the walking-frame counter whenever he stands still.
        iTmpAndando= 0;
    }

    private void controlarAndando() {
        if( iDireccion == Global.DERECHA ) {
            fDespX+= fVelocidad;
            andar();

            // A step ends one scaled pixel short of a full cell; mx then moves one cell and the
            // offset returns to zero, and the walk continues only while global.bDerecha stays set.
            if( fDespX > nivel.fAnchoPieza - 1.0f * global.fEscalaX ) {
                if( !global.bDerecha ) iEstado = QUIETO;
                mx++;
                fDespX= 0;
                iFotograma= 0;
                iAndar= 0;

                // Looks two cells ahead. PARED and PARED2 to PARED4 stop the walk.
                if( nivel.piezas[mx + 2][my] == Nivel.PARED || nivel.piezas[mx + 2][my] == Nivel.PARED2 ||
                        nivel.piezas[mx + 2][my] == Nivel.PARED3 || nivel.piezas[mx + 2][my] == Nivel.PARED4 ) {
                    iEstado = QUIETO;
                }
            }

            // iTmpHumo throttles walk smoke to one puff every 15 frames; controlarHumos counts it
            // down.
            if( iTmpHumo ==  0 ) {
                lanzarHumo(fX + 7.0f * global.fEscalaX, fY + 100.0f * global.fEscalaX, global.fEscalaX / 2.0f);
                iTmpHumo = 15;
            }
        } else {
            fDespX-= fVelocidad;
            andar();

            // Same threshold as walking right, mirrored for negative offsets, with
            // global.bIzquierda keeping the walk going.
            if( fDespX < -(nivel.fAnchoPieza - 1.0f * global.fEscalaX) ) {
                if( !global.bIzquierda ) iEstado = QUIETO;
                mx--;
                fDespX= 0;
                iFotograma= 0;
                iAndar= 0;

                // Going left, the wall test looks at the cell directly left of the new mx.
                if( nivel.piezas[mx - 1][my] == Nivel.PARED || nivel.piezas[mx - 1][my] == Nivel.PARED2 ||
                        nivel.piezas[mx - 1][my] == Nivel.PARED3 || nivel.piezas[mx - 1][my] == Nivel.PARED4 ) {
                    iEstado = QUIETO;
                }
            }

            if( iTmpHumo == 0 ) {
                lanzarHumo(fX + 50.0f * global.fEscalaX, fY + 100.0f * global.fEscalaX, global.fEscalaX / 2.0f);
                iTmpHumo = 15;
            }
        }

        iTmpAndando++;
    }

    private void andar() {
        // The walk step advances every third call, so one full 0..3 cycle takes 12 frames.
        if( ++iAndar > 2 ) {
            iAndar= 0;
            iFotograma++;
            if( iFotograma > 3 ) {
                iFotograma= 0;
            }
        }

        if( bContento ) {
            bContento = false;
        }
    }

    private void controlarBajando() {
        // Speed starts at 0 and grows 0.5 scaled pixels per frame; at scale 1 the offset first
        // passes 180 on frame 28 (189 pixels), and the drop ends four cells lower.
        fDespY+= fAceleracion;
        fAceleracion+= 0.5 * global.fEscalaX;
        iContador++;

        if( fDespY > 180.0f * global.fEscalaX ) {
            my+= 4;
            fDespY= 0;
            iFotograma= 0;
            iEstado = QUIETO;
            fAceleracion= 0;

            lanzar3Humos();
            global.bAbajo = false;
            if( global.bSonido ) {
                sonido.play(iSndCaida4, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1f);
            }
        }

        if( bContento ) {
            bContento = false;
        }
    }

    private void controlarSubiendo1() {
        fDespY-= fAceleracion;
        fAceleracion-= 0.5 * global.fEscalaX;
        iContador++;

        // Once upward speed goes negative, SUBIENDO2 takes over from a standstill.
        if( fAceleracion < 0 ) {
            fAceleracion= 0;
            iEstado= SUBIENDO2;
            iContador= 0;
            global.bArriba = false;
        }

        if( bContento ) {
            bContento = false;
        }
    }

    private void controlarSubiendo2() {
        fDespY+= fAceleracion;
        fAceleracion+= 0.5 * global.fEscalaX;

        // At scale 1 this falls back 39 pixels over 13 frames; then the offset is dropped and my
        // is raised four cells.
        if( fAceleracion > 6.0f * global.fEscalaX ) {
            fAceleracion= 0;
            iEstado = QUIETO;
            my-= 4;
            fDespY= 0;
            iFotograma= 0;

            lanzar3Humos();
            if( global.bSonido ) {
                sonido.play(iSndCaida4, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1f);
            }
        }
    }

    private void inicializarHumos() {
        for( int i= 0; i < MAX_HUMOS; i++ ) {
            humos[i]= new Humo();
        }
    }

    /**
     * Takes the first free slot and adds the camera back to the screen position, storing level
     * coordinates so the puff stays fixed in the level while the camera scrolls.
     */
    private void lanzarHumo(float fPosX, float fPosY, float fEscala) {
        for( int i= 0; i < MAX_HUMOS; i++ ) {
            if( !humos[i].bActivo ) {
                humos[i].bActivo = true;
                humos[i].fX= fPosX + nivel.fCamaraX;
                humos[i].fY= fPosY + nivel.fCamaraY;
                humos[i].iFotograma= 1;
                humos[i].iContador= 0;
                humos[i].fEscala= fEscala;
                break;
            }
        }
    }

    private void controlarHumos() {
        for( int i= 0; i < MAX_HUMOS; i++ ) {
            humos[i].controlar();
        }

        if( iTmpHumo > 0 ) {
            iTmpHumo--;
        }
    }

    private void lanzar3Humos() {
        // Three puffs along the feet, with the middle one larger (half scale against a third).
        lanzarHumo(fX + 5.0f * global.fEscalaX, fY + 92.0f * global.fEscalaX, global.fEscalaX / 3.0f);
        lanzarHumo(fX + 20.0f * global.fEscalaX, fY + 87.0f * global.fEscalaX, global.fEscalaX / 2.0f);
        lanzarHumo(fX + 45.0f * global.fEscalaX, fY + 92.0f * global.fEscalaX, global.fEscalaX / 3.0f);
    }

    /**
     * Places him in cell (51, 42) with the camera 8 cells to his left and 5 above, puts a door in
     * his cell and a cart three cells left, and sets to 0 the cells two and three to his left and
     * one to his right over rows my to my+2.
     */
    public void inventarPosicionInicial() {
        mx= 51;
        my= 42;
        nivel.fCamaraX = (mx - 8) * nivel.fAnchoPieza;
        nivel.fCamaraY = (my - 5) * nivel.fAnchoPieza;
        nivel.piezas[mx][my]= Nivel.PUERTA;
        nivel.piezas[mx - 3][my]= Nivel.CARRETILLA1;
        nivel.piezas[mx - 2][my]= 0;
        nivel.piezas[mx - 3][my + 1]= 0;
        nivel.piezas[mx - 2][my + 1]= 0;
        nivel.piezas[mx - 3][my + 2]= 0;
        nivel.piezas[mx - 2][my + 2]= 0;
        nivel.piezas[mx + 1][my]= 0;
        nivel.piezas[mx + 1][my + 1]= 0;
        nivel.piezas[mx + 1][my + 2]= 0;
    }
}
