/*
 * Shows a full-height splash image for a fixed number of event ticks, then sweeps a curtain across
 * the screen and switches to the game scene. The constructor loads the sprites from a zip asset
 * and prepares a looping music track. controlarEventos counts down iTmpEspera and, at zero, arms
 * the curtain with CMD_JUEGO. dibujarSprites draws the splash every frame and, while
 * cortina.bBarriendo is set, calls dibujarCortina, which moves the sweep one bar width per frame.
 * The curtain's flags are the shared state that decides whether the sweep opens, closes or stays
 * idle, and finishing the close releases the music before the scene change.
 */
package com.lorsanix.thelostpyramid;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EscenaCargando extends Escena {

    private Sprite sprCargando;
    private Sprite sprFondo;
    private Sprite sprLoading;
    private Sprite sprBarrido;
    private boolean bSonandoMusica=false;
    private boolean bMusicaParada=false;
    private boolean bQuitarMusica;
    private float fVolumen=1.0f;
    private MediaPlayer mp;
    private Cortina cortina;
    float fXScrollFondo, fYScrollFondo;
    private int iTmpEspera;

    public EscenaCargando (AssetManager as, Global gl){
        super(as, gl);
        gl.actividad.actualizarBanner(true);
        cortina=new Cortina(gl);

        cargarSprites();
        cortina.prepararApertura();
        // No destination is chosen yet; the switch in dibujarCortina acts only on CMD_JUEGO, which
        // controlarEventos assigns later.
        cortina.iComando=Cortina.CMD_NINGUNO;
        // The sweep moves by one 64-pixel tile at the global scale each frame, for example 64
        // pixels when fEscalaX is 1.
        cortina.fAnchoBarrido=64*gl.fEscalaX;
        // Number of controlarEventos calls before the closing sweep starts.
        iTmpEspera=200;

        cargarMusica();
    }

    @Override
    void cargarSprites(){
        ZipInputStream zipis = null;

        try {
            zipis = new ZipInputStream(assetMgr.open("gfcs/cargando.gfcs"));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            // Texture ids start at 100 and grow after each crearTextura call, so each texture of
            // this scene gets its own id in the order the zip entries appear.
            int iTextura=100;
            ZipEntry ze;

            // Entries are matched by name, so an unknown entry is skipped and a missing one leaves
            // its sprite null.
            while ((ze = zipis.getNextEntry()) != null) {
                if (ze.getName().equals("cargando.png")) {
                    Bitmap texturaLargo = BitmapFactory.decodeStream(zipis);
                    // The 1024x576 image is cut into two 512x512 halves and the 64-pixel strip
                    // beneath them.
                    sprCargando = new Sprite(global, 1024, 576, 512, 512, texturaLargo);
                    sprCargando.crearTextura(global.contexto, 0, 0, 512, 512, 0, 0, 512, 512, iTextura++, false);
                    sprCargando.crearTextura(global.contexto, 512, 0, 512, 512, 0, 0, 512, 512, iTextura++, false);
                    sprCargando.crearTextura(global.contexto, 0, 512, 1024, 64, 0, 0, 1024, 64, iTextura++, true);
                    // Fills the screen height, so 576 source pixels map to iAltoPantalla: 1080/576
                    // = 1.875. Using the same factor for Y keeps the aspect ratio.
                    sprCargando.fEscalaX = global.iAltoPantalla / 576.0f;
                    sprCargando.fEscalaY = sprCargando.fEscalaX;
                }
                if (ze.getName().equals("barrido.png")) {
                    Bitmap textura = BitmapFactory.decodeStream(zipis);
                    sprBarrido=new Sprite(global,64,64,64,64,textura);
                    sprBarrido.crearTextura(global.contexto,0,0,64,64,0,0,64,64, iTextura++,true);
                    // Stretched well past the screen height, to about 26 tiles on a 1080-pixel
                    // screen, so the vertical bar covers it fully.
                    sprBarrido.fEscalaY=(global.iAltoPantalla/64)+10;
                }
                if (ze.getName().equals("fondo_general.png")) {
                    Bitmap textura = BitmapFactory.decodeStream(zipis);
                    sprFondo = new Sprite(global, 256, 288, 256, 256, textura);
                    sprFondo.crearTextura(global.contexto, 0, 0, 256, 256, 0, 0, 256, 256, iTextura++, false);
                    sprFondo.crearTextura(global.contexto, 0, 256, 256, 32, 0, 0, 256, 32, iTextura++, true);
                    sprFondo.fEscalaX = global.iAnchoPantalla / 512.0f;
                    sprFondo.fEscalaY = global.iAltoPantalla / 288.0f;
                }
                if (ze.getName().equals("texto_loading.png")) {
                    Bitmap textura = BitmapFactory.decodeStream(zipis);
                    sprLoading = new Sprite(global, 384, 64, 256, 64, textura);
                    sprLoading.crearTextura(global.contexto, 0, 0, 256, 64, 0, 0, 256, 64, iTextura++, false);
                    sprLoading.crearTextura(global.contexto, 256, 0, 128, 64, 0, 0, 128, 64, iTextura++, true);
                }
            }
        } catch (IOException e) {
        }finally {
            if (zipis != null) {
                try {
                    zipis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void controlarEventos() {
        // The pre-decrement is true on exactly the 200th call. Later calls drive the counter
        // negative, so the closing sweep is armed only once.
        if(--iTmpEspera==0){
            // Setting bBarriendo while bAbriendoCortina is false sends dibujarCortina into its
            // closing branch.
            cortina.bBarriendo = true;
            cortina.iComando = Cortina.CMD_JUEGO;
        }
    }

    private void dibujarCortina(){

        sprBarrido.fX=cortina.fInicioBarridoX;
        sprBarrido.fEscalaX=(cortina.fBarridoX/64);
        global.dibujarSprite(sprBarrido);

        if (cortina.bAbriendoCortina == true) {
            // The bar's left edge moves right while its width stays, which uncovers the screen.
            // Starting from 0 with 64-pixel steps on a 1920-pixel screen, the opening ends at
            // 2048, after 32 frames.
            cortina.fInicioBarridoX += cortina.fAnchoBarrido;
            if (cortina.fInicioBarridoX >= global.iAnchoPantalla + (cortina.fAnchoBarrido * 2)) {
                cortina.bBarriendo = false;
                cortina.fInicioBarridoX = 0;
                cortina.fBarridoX = 0;
                cortina.bAbriendoCortina = false;

                // The music starts only when an opening sweep ends. bSonandoMusica keeps a later
                // opening from restarting it.
                if(bSonandoMusica==false) {
                    fVolumen = 1.0f;
                    mp.setVolume(fVolumen, fVolumen);
                    bSonandoMusica=true;
                    try {
                        if(bMusicaParada){
                            mp.prepare();
                            mp.seekTo(0);
                        }
                        if(global.bSonido) mp.start();
                        bMusicaParada=false;
                    }catch (Exception e){}
                }

            }
        }else{
            // Closing widens the bar until it spans the screen plus three bar widths, for example
            // 1920 + 192 = 2112 after 33 frames.
            cortina.fBarridoX+=cortina.fAnchoBarrido;
            if (cortina.fBarridoX>=global.iAnchoPantalla+(cortina.fAnchoBarrido*3)) {
                cortina.bCerrada=true;
                // The player is released before leaving, so mp must not be used after the close
                // finishes.
                mp.release();

                switch(cortina.iComando){
                    case Cortina.CMD_JUEGO : global.irAEscena(Global.JUEGO);break;
                }
            }
        }
    }

    @Override
    public void dibujarSprites() {
        float fAnchoTotal;

        fAnchoTotal=sprCargando.fEscalaX*1024;

        // Both branches give (width - fAnchoTotal)/2. On 1440x1080 the 1920-wide image starts at
        // -240 and is cropped evenly; on 2400x1080 it starts at 240 and is centred.
        if(fAnchoTotal>global.iAnchoPantalla) {
            sprCargando.fX= -((fAnchoTotal - global.iAnchoPantalla) / 2.0f);
        }else{
            sprCargando.fX= (global.iAnchoPantalla - fAnchoTotal) / 2.0f;
        }

        sprCargando.fY=0;

        sprCargando.iTexAct=1;
        global.dibujarSprite(sprCargando);
        sprCargando.fX+=sprCargando.fEscalaX*512;

        sprCargando.iTexAct=2;
        global.dibujarSprite(sprCargando);
        // The bottom strip returns to the centred x and sits directly below the two 512-pixel
        // halves.
        sprCargando.fX = (global.iAnchoPantalla - fAnchoTotal) / 2.0f;
        sprCargando.fY =sprCargando.fEscalaX*512;

        sprCargando.iTexAct=3;
        global.dibujarSprite(sprCargando);

        if(cortina.bBarriendo)dibujarCortina();

    }

    private void cargarMusica() {
        // Errors are swallowed; if openFd fails, mp stays null. The asset descriptor can be closed
        // once setDataSource has returned.
        try {
            AssetFileDescriptor afd = assetMgr.openFd("snd/presentacion.mp3");
            mp = new MediaPlayer();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            mp.setLooping(true);
        }catch (Exception ex){

        }
    }

    @Override
    public void pausa() {
        mp.pause();
    }

    @Override
    public void continuar() {
        // Resuming follows the global sound switch, as starting the music in dibujarCortina does.
        if(global.bSonido)mp.start();
    }
}
