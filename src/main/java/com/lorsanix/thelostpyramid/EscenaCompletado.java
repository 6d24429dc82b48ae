/*
 * Shows the game-completed image with a play button, clears the saved level progress, and goes
 * back to the title scene once the button is tapped. Construction loads the sprites from a zip
 * asset, writes the preference, and then prepares a click sound pool and a looping track. A tap
 * inside the button marks it pressed, plays the click and starts a 20-tick countdown in
 * controlarEventos. When the countdown reaches zero, the curtain is armed with CMD_PRESENTACION.
 * dibujarSprites draws the image, the button in its pressed or normal look, and the curtain while
 * it sweeps; finishing the close releases both audio players before the scene change.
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
import android.os.Build;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EscenaCompletado extends Escena {

    private Sprite sprCompletado;
    private Sprite sprBotonPlay;
    private Sprite sprBarrido;
    private MediaPlayer mp;
    private boolean bSonandoMusica = false;
    private boolean bMusicaParada = false;
    private float fVolumen = 1.0f;
    private Cortina cortina;
    private float fXScrollFondo, fYScrollFondo;
    private boolean bQuitarMusica;
    private int iTmpPulsado;
    private boolean bBotonPulsado;
    private SoundPool sonido;
    private int iSndClic = -1;

    public EscenaCompletado(AssetManager as, Global gl) {
        super(as, gl);
        gl.actividad.actualizarBanner(false);
        cortina = new Cortina(gl);
        cargarSprites();
        fXScrollFondo = 0;
        fYScrollFondo = 0;
        // The button starts unpressed and the countdown at 0, so controlarEventos does nothing
        // until a tap.
        bBotonPulsado = false;
        iTmpPulsado = 0;
        cortina.prepararApertura();
        cortina.iComando = Cortina.CMD_NINGUNO;
        cortina.fAnchoBarrido = 64 * gl.fEscalaX;

        // COMO HEMOS COMPLETADO EL JUEGO ELIMINAMOS EL DATO DE CONTINUAR EL NIVEL, SI VOLVEMOS A JUGAR EMPEZAREMOS DE NUEVO
        SharedPreferences pref = gl.contexto.getSharedPreferences("Opciones", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("Continuar", 0);
        // commit writes synchronously, so the reset is stored before the rest of the scene loads.
        editor.commit();

        // The pool must exist before any tap, because alPulsar plays iSndClic on it and
        // dibujarCortina releases it.
        cargarSonidos();
        cargarMusica();
    }

    @Override
    void cargarSprites() {
        ZipInputStream zipis = null;

        try {
            zipis = new ZipInputStream(assetMgr.open("gfcs/completado.gfcs"));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            // Ids start at 100 and grow with each texture created, in the order the zip entries
            // appear.
            int iTextura = 100;
            ZipEntry ze;

            while ((ze = zipis.getNextEntry()) != null) {

                if (ze.getName().equals("completado.png")) {
                    Bitmap textura = BitmapFactory.decodeStream(zipis);
                    // The 1024x576 image is split into two 512x512 halves plus the 64-pixel strip
                    // below them.
                    sprCompletado = new Sprite(global, 1024, 576, 512, 512, textura);
                    sprCompletado.crearTextura(global.contexto, 0, 0, 512, 512, 0, 0, 512, 512, iTextura++, false);
                    sprCompletado.crearTextura(global.contexto, 512, 0, 512, 512, 0, 0, 512, 512, iTextura++, false);
                    sprCompletado.crearTextura(global.contexto, 0, 512, 1024, 64, 0, 0, 1024, 64, iTextura++, true);
                    // Fits the screen height with the aspect ratio kept, for example 1080/576 =
                    // 1.875 for both axes.
                    sprCompletado.fEscalaX = global.iAltoPantalla / 576.0f;
                    sprCompletado.fEscalaY = sprCompletado.fEscalaX;
                }

                if (ze.getName().equals("barrido.png")) {
                    Bitmap textura = BitmapFactory.decodeStream(zipis);
                    sprBarrido = new Sprite(global, 64, 64, 64, 64, textura);
                    sprBarrido.crearTextura(global.contexto, 0, 0, 64, 64, 0, 0, 64, 64, iTextura++, true);
                    // Float division here: a 1080-pixel screen gives 16.875 + 10 = 26.875 tiles,
                    // which leaves the bar taller than the screen.
                    sprBarrido.fEscalaY = (global.iAltoPantalla / 64.0f) + 10.0f;
                }
                if (ze.getName().equals("boton_play.png")) {
                    Bitmap textura = BitmapFactory.decodeStream(zipis);
                    sprBotonPlay = new Sprite(global, 256, 128, 128, 128, textura);
                    // The left 128x128 half is shown normally; dibujarSprites switches to the
                    // right half while the button is pressed.
                    sprBotonPlay.crearTextura(global.contexto, 0, 0, 128, 128, 0, 0, 128, 128, iTextura++, false);
                    sprBotonPlay.crearTextura(global.contexto, 128, 0, 128, 128, 0, 0, 128, 128, iTextura++, true);
                    // The button scale follows the global scale, so 1.8 gives 1.0 and a 128-pixel
                    // button.
                    sprBotonPlay.fEscalaX = global.fEscalaX / 1.8f;
                    sprBotonPlay.fEscalaY = sprBotonPlay.fEscalaX;
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                if (zipis != null) zipis.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void dibujarSprites() {
        dibujarCompletado();
        // The button is centred and then shifted 100 scaled pixels right, with its top 140 scaled
        // pixels above the bottom. At scale 1 on 1920x1080 it lands at (996, 940), leaving 12
        // pixels below the 128-pixel button.
        sprBotonPlay.fX = (global.iAnchoPantalla - (sprBotonPlay.fEscalaX * 128)) / 2.0f + (sprBotonPlay.fEscalaX * 100);
        sprBotonPlay.fY = global.iAltoPantalla - (sprBotonPlay.fEscalaX * 140);

        // bBotonPulsado is never cleared, so the pressed look stays until the scene ends.
        if (bBotonPulsado) {
            sprBotonPlay.iTexAct = 2;
        } else {
            sprBotonPlay.iTexAct = 1;
        }
        global.dibujarSprite(sprBotonPlay);
        // The curtain is drawn last so it covers the image and the button.
        if (cortina.bBarriendo) dibujarCortina();
    }

    private void dibujarCompletado() {
        float fAnchoTotal;

        fAnchoTotal = sprCompletado.fEscalaX * 1024;

        // Both branches give (width - fAnchoTotal)/2, which centres the image or crops it evenly
        // when it is wider than the screen.
        if (fAnchoTotal > global.iAnchoPantalla) {
            sprCompletado.fX = -((fAnchoTotal - global.iAnchoPantalla) / 2.0f);
        } else {
            sprCompletado.fX = (global.iAnchoPantalla - fAnchoTotal) / 2.0f;
        }

        sprCompletado.fY = 0;

        sprCompletado.iTexAct = 1;
        global.dibujarSprite(sprCompletado);
        sprCompletado.fX += sprCompletado.fEscalaX * 512;

        sprCompletado.iTexAct = 2;
        global.dibujarSprite(sprCompletado);
        // The strip starts back at the centred x, directly below the two 512-pixel halves.
        sprCompletado.fX = (global.iAnchoPantalla - fAnchoTotal) / 2.0f;
        sprCompletado.fY = sprCompletado.fEscalaX * 512;

        sprCompletado.iTexAct = 3;
        global.dibujarSprite(sprCompletado);

    }

    /**
     * Same curtain cycle as the loading scene, but closing also releases the sound pool and
     * CMD_PRESENTACION goes to the title scene.
     */
    private void dibujarCortina() {

        sprBarrido.fX = cortina.fInicioBarridoX;
        sprBarrido.fEscalaX = (cortina.fBarridoX / 64);
        global.dibujarSprite(sprBarrido);

        if (cortina.bAbriendoCortina == true) {
            cortina.fInicioBarridoX += cortina.fAnchoBarrido;
            // The opening ends when the left edge passes the width plus two bar widths; only then
            // does the music start, once.
            if (cortina.fInicioBarridoX >= global.iAnchoPantalla + (cortina.fAnchoBarrido * 2)) {
                cortina.bBarriendo = false;
                cortina.fInicioBarridoX = 0;
                cortina.fBarridoX = 0;
                cortina.bAbriendoCortina = false;

                if (bSonandoMusica == false) {
                    fVolumen = 1.0f;
                    mp.setVolume(fVolumen, fVolumen);
                    bSonandoMusica = true;
                    try {
                        if (bMusicaParada) {
                            mp.prepare();
                            mp.seekTo(0);
                        }
                        if (global.bSonido) mp.start();
                        bMusicaParada = false;
                    } catch (Exception ex) {
                    }
                }
            }
        } else {
            cortina.fBarridoX += cortina.fAnchoBarrido;
            // The close ends once the bar spans the width plus three bar widths, for example 1920
            // + 3*64 = 2112.
            if (cortina.fBarridoX >= global.iAnchoPantalla + (cortina.fAnchoBarrido * 3)) {
                cortina.bCerrada = true;
                mp.release();
                sonido.release();

                // Any other command finishes the close without changing scene.
                switch (cortina.iComando) {
                    case Cortina.CMD_PRESENTACION:
                        global.irAEscena(Global.PRESENTACION);
                        break;
                }
            }
        }
    }

    @Override
    public void alPulsar(float x, float y) {
        // The hit box is the square from (fX, fY) with side fEscalaX*128. Using fEscalaX for the
        // height matches the drawn size, since fEscalaY was set equal to it.
        if (x < sprBotonPlay.fX || y < sprBotonPlay.fY) return;
        if (x > sprBotonPlay.fX + (sprBotonPlay.fEscalaX * 128) || y > sprBotonPlay.fY + (sprBotonPlay.fEscalaX * 128))
            return;
        // Only the first tap counts. Further taps neither replay the click nor restart the 20-tick
        // countdown.
        if (!bBotonPulsado) {
            bBotonPulsado = true;
            iTmpPulsado = 20;
            // The click plays at the global volume on both channels, with priority 1, no loop and
            // normal rate.
            if (global.bSonido)
                sonido.play(iSndClic, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1.0f);
        }
    }

    @Override
    public void controlarEventos() {
        // The counter runs only after a tap. At zero it arms the closing sweep once, because later
        // calls find iTmpPulsado already at 0.
        if (iTmpPulsado > 0) {
            iTmpPulsado--;
            if (iTmpPulsado == 0) {
                cortina.bBarriendo = true;
                cortina.iComando = Cortina.CMD_PRESENTACION;
            }
        }
    }

    @Override
    public void pausa() {
        mp.pause();
    }

    @Override
    public void continuar() {
        if (global.bSonido) mp.start();
    }

    private void cargarSonidos() {
        // SoundPool.Builder exists from API 21; older devices use the constructor with the music
        // stream. Both allow up to 15 simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes atributos = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            sonido = new SoundPool.Builder().setAudioAttributes(atributos).setMaxStreams(15).build();
        } else {
            sonido = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
        }
        try {
            AssetFileDescriptor afd = assetMgr.openFd("snd/clic.wav");
            // iSndClic stays -1 if the asset cannot be opened.
            iSndClic = sonido.load(afd, 1);
            afd.close();
        } catch (IOException ex) {
        }
    }

    private void cargarMusica() {
        // Errors are swallowed; if openFd fails, mp stays null.
        try {
            AssetFileDescriptor afd = assetMgr.openFd("snd/completado.mp3");
            mp = new MediaPlayer();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            mp.setLooping(true);
        } catch (Exception ex) {

        }
    }
}
