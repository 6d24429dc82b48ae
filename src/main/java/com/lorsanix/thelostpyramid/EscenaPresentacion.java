/*
 * Runs the title scene: it loads the title art from a zipped asset, a click sound and looping
 * music, then draws a background split into three textures, a play button, a speaker icon and a
 * sweeping curtain. The constructor starts the curtain opening, and once it is fully open the
 * music starts. Touching play plays a click, and controlarEventos counts down before the curtain
 * starts closing with CMD_CARGANDO. When the curtain is closed, dibujarCortina releases the audio
 * and switches to the loading scene. Touching the speaker toggles global.bSonido, pauses or starts
 * the music and saves the choice.
 */
package com.lorsanix.thelostpyramid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLES20;
import android.os.Build;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EscenaPresentacion extends Escena {
    //Sonidos
    SoundPool sonido;//El SoundPool se usa para los efectos de sonido
    MediaPlayer mp;//El MediaPlayer se usará para la música

    //Sonidos
    int iSndClic=-1;
    /**
     * bSonandoMusica lets the music start only once, when the curtain finishes opening;
     * bMusicaParada makes that start re-prepare and rewind the player first.
     */
    boolean bSonandoMusica=false,
            bMusicaParada=false;
    boolean bQuitarMusica;
    /**
     * Reset to full volume each time the music is started after the curtain opens.
     */
    float fVolumen=1.0f;

    //Sprites
    Sprite  sprPresentacion,
            sprBarrido,
            sprBotonPlay,
            sprIconos;

    //Controlar la cortina
    Cortina cortina;

    float fXScrollFondo;
    float fYScrollFondo;

    /**
     * bBotonPulsado is never cleared here, so play reacts once and keeps its pressed texture;
     * iTmpPulsado and iTmpAltavoz are countdowns of controlarEventos calls, starting at 20.
     */
    boolean bBotonPulsado;
    int iTmpPulsado;
    int iTmpAltavoz;
    boolean bMusicaDetenida;

    public EscenaPresentacion(AssetManager assetMgr, Global global){
        super(assetMgr, global);

        global.actividad.actualizarBanner(false);

        cortina=new Cortina(global);

        cargarSprites();

        fXScrollFondo=0.0f;
        fYScrollFondo=0.0f;

        bBotonPulsado=false;
        iTmpPulsado=0;
        iTmpAltavoz=0;
        bMusicaDetenida=false;

        //Color de fondo
        GLES20.glClearColor(0, 0, 0, 1.0f);

        //Primero abrir el telón
        cortina.prepararApertura();
        // CMD_NINGUNO means closing the curtain does not change scene until play sets CMD_CARGANDO.
        cortina.iComando=Cortina.CMD_NINGUNO;
        // Sweep step in pixels per draw; with fEscalaX 1.5 the curtain moves 96 px each frame.
        cortina.fAnchoBarrido=64*global.fEscalaX;

        cargarSonidos();
        cargarMusica();
    }

    void cargarSprites(){
        BitmapFactory.Options opciones;
        Bitmap bmp;
        // Texture ids are handed out in zip entry order from 100, eight ids when all four images
        // are present.
        int iTextura=100;

        //Leer los gfx comprimidos
        ZipEntry ficheroEntrada;
        ZipInputStream zis=null;

        try
        {
            zis = new ZipInputStream(assetMgr.open("gfcs/presentacion.gfcs"));
            opciones = new BitmapFactory.Options();
            opciones.inScaled=false;//Para que no escale los bitmaps al cargarlos
            ficheroEntrada = zis.getNextEntry();

            //Recorrer todas las entradas del zip y crear el sprite de cada imagen
            while (ficheroEntrada != null) {//Mientras haya más ficheros en el zip...
                // Entries are matched by exact name; others are skipped, and decodeStream reads
                // only the current entry's bytes.
                if(ficheroEntrada.getName().equals("presentacion.png")){
                    bmp = BitmapFactory.decodeStream(zis);
                    //3 Texturas la imagen grande ocupa 512x512
                    sprPresentacion=new Sprite(global,1024,576,512,512,bmp);
                    sprPresentacion.crearTextura(global.contexto,0,0,512,512,0,0,512,512,iTextura++,false);
                    sprPresentacion.crearTextura(global.contexto,512,0,512,512,0,0,512,512,iTextura++,false);
                    sprPresentacion.crearTextura(global.contexto,0,512,1024,64,0,0,1024,64,iTextura++,true);
                    // Scales to fill the screen height: a 1080 px tall screen gives 1080/576 =
                    // 1.875.
                    sprPresentacion.fEscalaX=global.iAltoPantalla/576.0f;
                    sprPresentacion.fEscalaY=sprPresentacion.fEscalaX;
                }
                if(ficheroEntrada.getName().equals("barrido.png")){
                    bmp = BitmapFactory.decodeStream(zis);
                    sprBarrido=new Sprite(global,64,64,64,64,bmp);
                    sprBarrido.crearTextura(global.contexto,0,0,64,64,0,0,64,64,iTextura++,true);
                    // Integer division: 1080/64 = 16, so the 64 px tile is stretched 26 times to
                    // 1664 px, taller than the screen.
                    sprBarrido.fEscalaY=10+global.iAltoPantalla/64;
                }
                if(ficheroEntrada.getName().equals("boton_play.png")){
                    bmp = BitmapFactory.decodeStream(zis);
                    //2 Texturas la imagen ocupa 256x128
                    sprBotonPlay=new Sprite(global,256,128,128,128,bmp);
                    sprBotonPlay.crearTextura(global.contexto,0,0,128,128,0,0,128,128,iTextura++,false);
                    sprBotonPlay.crearTextura(global.contexto,128,0,128,128,0,0,128,128,iTextura++,true);
                    sprBotonPlay.fEscalaX=global.fEscalaX/1.8f;
                    sprBotonPlay.fEscalaY=sprBotonPlay.fEscalaX;
                }
                if(ficheroEntrada.getName().equals("iconos_presentacion.png")){
                    bmp = BitmapFactory.decodeStream(zis);
                    //2 Texturas la imagen ocupa 256x256
                    sprIconos=new Sprite(global,256,256,128,128,bmp);
                    sprIconos.crearTextura(global.contexto,0,0,128,128,0,0,128,128,iTextura++,false);
                    sprIconos.crearTextura(global.contexto,128,0,128,128,0,0,128,128,iTextura++,true);
                    sprIconos.fEscalaX=global.fEscalaX/1.8f;
                    sprIconos.fEscalaY=sprIconos.fEscalaX;
                }
                ficheroEntrada = zis.getNextEntry();
            }
        } catch(IOException e) {

        } finally {
            if(zis != null) {
                try {
                    zis.close();
                } catch(IOException e) {

                }
            }
        }
    }

    public void dibujarSprites(){
        //Dibujar la presentacion
        dibujarPresentacion();

        // Placed relative to the screen centre and bottom on every draw, so the hit test in
        // alPulsar always uses current positions.
        sprBotonPlay.fX=global.iAnchoPantalla/2 - sprBotonPlay.fEscalaX *340;
        sprBotonPlay.fY=global.iAltoPantalla- sprBotonPlay.fEscalaX *140;
        // Texture indexes are 1-based in crearTextura order: 1 is the normal frame, 2 the pressed
        // one.
        if(bBotonPulsado)
            sprBotonPlay.iTexAct=2;
        else
            sprBotonPlay.iTexAct=1;

        global.dibujarSprite(sprBotonPlay);

        sprIconos.fX=global.iAnchoPantalla/2 + sprIconos.fEscalaX *230;
        sprIconos.fY=global.iAltoPantalla- sprIconos.fEscalaX *150;
        // Texture 1 shows sound on, texture 2 sound off.
        if(global.bSonido)
            sprIconos.iTexAct=1;
        else
            sprIconos.iTexAct=2;
        global.dibujarSprite(sprIconos);

        //Si la cortina está barriendo, dibujarla
        if(cortina.bBarriendo){
            dibujarCortina();
        }
    }

    public void alPulsar(float fX, float fY){
        // Both sides use 128*fEscalaX because each frame is 128x128 and X and Y scales are equal.
        if(fX>=sprBotonPlay.fX && fY>=sprBotonPlay.fY &&
                fX<=sprBotonPlay.fX+128*sprBotonPlay.fEscalaX && fY<=sprBotonPlay.fY+128*sprBotonPlay.fEscalaX){
            if(bBotonPulsado==false) {
                bBotonPulsado = true;
                iTmpPulsado=20;
                // The play click obeys the sound setting.
                if(global.bSonido)
                    sonido.play(iSndClic, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
            }
        }

        //Pulsar el altavoz activa o desactiva el sonido
        if(fX>=sprIconos.fX && fY>=sprIconos.fY &&
                fX<=sprIconos.fX+128*sprIconos.fEscalaX && fY<=sprIconos.fY+128*sprIconos.fEscalaX) {
            if(iTmpAltavoz==0) {
                iTmpAltavoz=20;
                // The speaker click plays before the toggle, whatever the current setting.
                sonido.play(iSndClic, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
                if(global.bSonido){
                    mp.pause();
                    bMusicaDetenida=true;
                }else{
                    mp.start();
                }
                global.bSonido=!global.bSonido;

                // Guardar datos
                SharedPreferences datos = global.contexto.getSharedPreferences("Opciones", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = datos.edit();
                // The stored value is inverted: 0 means sound on, 1 means off.
                if(global.bSonido)
                    editor.putInt("Sonido", 0);
                else
                    editor.putInt("Sonido", 1);
                // commit writes synchronously, so the choice is saved before the next touch.
                editor.commit();
            }
        }
    }

    /**
     * With 20 calls of delay the pressed button and click show before the curtain starts closing.
     */
    public void controlarEventos(){
        if(iTmpPulsado>0){
            iTmpPulsado--;
            if(iTmpPulsado==0){
                //Barrer la cortina
                cortina.bBarriendo=true;
                //y al cerrarse, cambiar de escena
                cortina.iComando=Cortina.CMD_CARGANDO;
            }
        }
        if(iTmpAltavoz>0)
            iTmpAltavoz--;
    }

    /**
     * Three draws of the same sprite with different textures and positions rebuild the 1024x576
     * image.
     */
    private void dibujarPresentacion(){
        //Dibujar presentación centrada y con escalado
        float fX,fXMax=512,fYMax=512;

        //Dibujar la imagen centrada
        fX=sprPresentacion.fEscalaX*1024;
        // With scale 1.875 the image is 1920 wide: a 2400 px screen gives fX=240, a 1600 px screen
        // gives fX=-160, cropping both sides equally.
        if(fX>global.iAnchoPantalla)
            fX=-(fX - global.iAnchoPantalla)/2;
        else
            fX=(global.iAnchoPantalla-fX)/2;
        sprPresentacion.fX=fX;
        sprPresentacion.fY=0;
        sprPresentacion.iTexAct=1;
        global.dibujarSprite(sprPresentacion);

        // Right square sits 512 scaled units after the left one.
        sprPresentacion.fX=fX+sprPresentacion.fEscalaX*fXMax;
        sprPresentacion.iTexAct=2;
        global.dibujarSprite(sprPresentacion);


        sprPresentacion.fX=fX;
        // Strip starts at 512*1.875=960 and is 120 px tall, ending at 1080.
        sprPresentacion.fY=sprPresentacion.fEscalaX*fYMax;
        sprPresentacion.iTexAct=3;
        global.dibujarSprite(sprPresentacion);
    }

    /**
     * One stretched sprite covers from fInicioBarridoX across fBarridoX pixels, since fEscalaX =
     * fBarridoX/64 widens the 64 px tile.
     */
    private void dibujarCortina(){
        //Dibujar la cortina
        //Si abre el telón, solo es necesario una textura, 1 llamada a opengl
        sprBarrido.fX=cortina.fInicioBarridoX;
        sprBarrido.fEscalaX=cortina.fBarridoX/64;

        global.dibujarSprite(sprBarrido);
        if(cortina.bAbriendoCortina){
            // Opening moves the left edge right by one step per draw, uncovering the screen.
            cortina.fInicioBarridoX+=cortina.fAnchoBarrido;
            // With a 1920 px screen and a 96 px step, opening ends when the edge reaches 2112.
            if(cortina.fInicioBarridoX>=global.iAnchoPantalla+2*cortina.fAnchoBarrido){
                cortina.bBarriendo=false;
                cortina.fInicioBarridoX=0;
                cortina.fBarridoX=0;
                cortina.bAbriendoCortina=false;
                // Music starts only on the first full opening.
                if(bSonandoMusica==false){
                    fVolumen=1;
                    mp.setVolume(fVolumen, fVolumen);
                    bSonandoMusica=true;
                    try {
                        if (bMusicaParada) {
                            mp.prepare();
                            mp.seekTo(0);
                        }
                        // bSonandoMusica is set even with sound off; the speaker toggle can start
                        // the music later.
                        if(global.bSonido)
                            mp.start();
                        bMusicaParada = false;
                    } catch (Exception e) {
                    }
                }
            }
        }else{
            // Closing widens the sweep from the left by one step per draw.
            cortina.fBarridoX +=cortina.fAnchoBarrido;
            // For 1920 px and 96 px steps, closed at 2208 px, after 23 draws.
            if(cortina.fBarridoX>=global.iAnchoPantalla+3*cortina.fAnchoBarrido){
                cortina.bCerrada=true;

                //Liberar la música y los sonidos
                mp.release();
                sonido.release();

                //Ir a la escena 2
                if(cortina.iComando==Cortina.CMD_CARGANDO) {
                    global.irAEscena(Global.CARGANDO);
                }
            }
        }
    }

    private void cargarSonidos(){
        //Asignamos memoria para los sonidos
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attrs;
            attrs=new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            sonido=new SoundPool.Builder().setAudioAttributes(attrs).setMaxStreams(15).build();
        } else {
            sonido=new SoundPool(15,AudioManager.STREAM_MUSIC,0);
        }

        //Cargamos los sonidos
        AssetFileDescriptor descriptor;
        try{
            descriptor=assetMgr.openFd("snd/clic.wav");
            // If opening the asset fails, iSndClic stays -1.
            iSndClic=sonido.load(descriptor,1);
            descriptor.close();
        }catch(IOException e) {
        }
    }

    /**
     * Prepared synchronously and set to loop; it is started later by the curtain, the speaker or
     * continuar.
     */
    private void cargarMusica(){
        //Cargar la música
        try{
            AssetFileDescriptor descriptor = assetMgr.openFd("snd/presentacion.mp3");
            mp=new MediaPlayer();
            mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(),  descriptor.getLength());
            descriptor.close();
            mp.prepare();
            mp.setLooping(true);
        }catch(Exception e){
        }
    }

    public void pausa(){
        //Pausar la música
        mp.pause();
    }

    /**
     * Resumes only if sound is enabled, so a muted game stays silent after a pause.
     */
    public void continuar(){
        if(global.bSonido)
            mp.start();
    }
}
