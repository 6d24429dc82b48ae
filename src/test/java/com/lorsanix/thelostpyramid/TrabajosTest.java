/*
 * Plays the app from its launch through Anfitrion, one test for each player action, tapping
 * buttons where the scene last drew them and counting frames. Most tests either reach the game
 * with a freshly invented level, or first write a NivelGuardado so the game loads a known layout.
 * Music is checked through the state of Robolectric's MediaPlayer shadow. Saves are checked
 * through the Opciones preferences and the files actual.niv and inicial.niv.
 */
package com.lorsanix.thelostpyramid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/** One test for each thing a player does, played as a player plays it, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TrabajosTest
{
    /**
     * With no stream, scene changes are not printed.
     */
    private final Anfitrion a = new Anfitrion(null);

    private SharedPreferences opciones()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Opciones", Context.MODE_PRIVATE);
    }

    /**
     * Reads the player from the current scene, so this works only while that scene has an mp
     * field.
     */
    private State musica()
    {
        MediaPlayer mp = a.campo("mp");
        return shadowOf(mp).getState();
    }

    private File fichero(String nombre)
    {
        // The path where files written with openFileOutput are stored, such as actual.niv.
        return RuntimeEnvironment.getApplication().getFileStreamPath(nombre);
    }

    /** Holds a game button for the given frames, then lets it go. */
    private void mantener(String prefijo, int frames)
    {
        // Down and up at the same point with the given frames between. The two-argument
        // Anfitrion.tocar holds for only one frame.
        a.tocar(MotionEvent.ACTION_DOWN, a.botonX(prefijo), a.botonY(prefijo));
        a.frames(frames);
        a.tocar(MotionEvent.ACTION_UP, a.botonX(prefijo), a.botonY(prefijo));
    }

    /** One tile: the walk starts, the button is let go, and Alfred stops at the next cell. */
    private void paso(String prefijo)
    {
        // Held for one frame, then 15 frames for the walk to end in the next cell.
        mantener(prefijo, 1);
        a.frames(15);
    }

    @Test
    public void arranqueAbreElLogotipoAPantallaCompletaYLeeElSonido() throws Exception
    {
        // A stored Sonido of 1 must start the game with bSonido false.
        opciones().edit().putInt("Sonido", 1).commit();
        a.arrancar();

        assertTrue(a.global.escena instanceof EscenaLogotipo);
        assertFalse(a.global.bSonido);
        assertEquals(Anfitrion.ANCHO, a.global.iAnchoPantalla);
        assertEquals(Anfitrion.ALTO, a.global.iAltoPantalla);
        ActivityInfo info = a.actividad.getPackageManager().getActivityInfo(a.actividad.getComponentName(), 0);
        // Orientation comes from the manifest, read through the package manager.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
        assertTrue((a.actividad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup contenido = a.actividad.findViewById(android.R.id.content);
        // The content view's first child is the FrameLayout, and its first child is the GL view,
        // beneath the banner.
        assertSame(a.actividad.vista, ((ViewGroup) contenido.getChildAt(0)).getChildAt(0));
        // The shared quad built at start serves dibujarSpriteR too.
        a.global.dibujarSpriteR(a.campo("sprLogotipo"), 0, 0);
    }

    @Test
    public void logotipoSuenaYDaPasoAlTitulo()
    {
        // Music plays 20 frames into the logo. At 220 frames the logo is still shown, and the
        // title must follow within 30 more.
        a.arrancar().frames(20);
        assertEquals(State.STARTED, musica());

        a.frames(200);
        assertTrue(a.global.escena instanceof EscenaLogotipo);
        assertTrue(a.hasta(EscenaPresentacion.class, 30));
    }

    @Test
    public void tituloJugarPulsaElBotonYAbreLaCarga()
    {
        // After the tap, play shows its pressed texture, 2. The title stays for 18 more frames,
        // then loading opens within 30.
        a.arrancar().pulsarJugar();
        Sprite play = a.campo("sprBotonPlay");
        assertEquals(2, play.iTexAct);

        a.frames(18);
        assertTrue(a.global.escena instanceof EscenaPresentacion);
        assertTrue(a.hasta(EscenaCargando.class, 30));
    }

    @Test
    public void tituloAltavozQuitaElSonidoYLoGuarda()
    {
        // Waits for the title, then 15 frames until its curtain is open.
        a.arrancar().hasta(EscenaPresentacion.class, 300);
        a.frames(15);
        assertEquals(State.STARTED, musica());

        // Tapping the speaker turns sound off, shows texture 2, pauses the music and saves Sonido
        // = 1.
        a.tocarSprite("sprIconos");
        Sprite iconos = a.campo("sprIconos");
        assertFalse(a.global.bSonido);
        assertEquals(2, iconos.iTexAct);
        assertEquals(State.PAUSED, musica());
        assertEquals(1, opciones().getInt("Sonido", 0));

        // After a restart the stored value still keeps the sound off.
        a.reiniciar();
        assertFalse(a.global.bSonido);
    }

    @Test
    public void cargaMuestraElBannerYAbreElJuego()
    {
        a.arrancar().pulsarJugar();
        // The banner shows during loading. The scene is still loading 199 frames later, and when
        // the game opens the banner is hidden.
        a.hasta(EscenaCargando.class, 60);
        assertEquals(View.VISIBLE, a.actividad.banner.getVisibility());

        a.frames(199);
        assertTrue(a.global.escena instanceof EscenaCargando);
        assertTrue(a.hasta(EscenaJuego.class, 30));
        assertEquals(View.GONE, a.actividad.banner.getVisibility());
    }

    @Test
    public void juegoNuevoInventaElNivelYLoGuarda() throws Exception
    {
        a.arrancar().alJuego();
        Alfred alfred = a.campo("alfred");
        Nivel nivel = a.campo("nivel");

        // A new game puts Alfred on the door cell with the cart at (48, 42), at least one mummy,
        // three hearts, no diamonds, the opening message shown and no continued game.
        assertEquals(51, alfred.mx);
        assertEquals(42, alfred.my);
        assertEquals(Nivel.PUERTA, nivel.piezas[51][42]);
        assertEquals(Nivel.CARRETILLA1, nivel.piezas[48][42]);
        assertTrue((int) a.campo("iNumEne") > 0);
        assertEquals(3, (int) a.campo("iCorazones"));
        assertEquals(0, (int) a.campo("iDiamantes"));
        assertTrue(a.campo("bMensaje"));
        assertFalse(a.campo("bContinue"));

        // inicial.niv has the layout NivelGuardado writes: 8 bytes of camera, then Alfred's column
        // and row, then 12 bytes of hearts, dagger and diamond flags, then the 100 x 100 cells row
        // by row.
        try (DataInputStream inicial = new DataInputStream(new FileInputStream(fichero("inicial.niv"))))
        {
            inicial.skipBytes(8);
            assertEquals(51, inicial.readInt());
            assertEquals(42, inicial.readInt());
            inicial.skipBytes(12);
            int[] fila = new int[100];
            for (int y = 0; y < 100; y++)
            {
                for (int x = 0; x < 100; x++) fila[x] = inicial.readInt();
                for (int x = 0; x < 100; x++) assertEquals(nivel.piezas[x][y], fila[x]);
            }
        }
    }

    @Test
    public void andarHastaLaParedConLaCamara() throws Exception
    {
        NivelGuardado guardado = new NivelGuardado();
        // Walls on rows 42 to 44 at columns 56 and 46 pen Alfred in. Holding right stops him at 54
        // and moves the camera; holding left stops him at 47.
        for (int y = 42; y <= 44; y++)
        {
            guardado.piezas[56][y] = Nivel.PARED;
            guardado.piezas[46][y] = Nivel.PARED;
        }
        a.alJuego(guardado);
        Alfred alfred = a.campo("alfred");
        Nivel nivel = a.campo("nivel");
        float fCamara = nivel.fCamaraX;

        mantener("fDerecha", 100);
        assertEquals(54, alfred.mx);
        assertTrue(nivel.fCamaraX > fCamara);

        mantener("fIzquierda", 150);
        assertEquals(47, alfred.mx);
    }

    @Test
    public void trampillasBajanYSubenUnPiso() throws Exception
    {
        NivelGuardado guardado = new NivelGuardado();
        // Alfred starts on row 38, in the storey above floor 41, where the trapdoor lies under
        // columns 51 and 52. Down takes him to row 42 within 40 frames, and up takes him back to
        // 38 within 60.
        guardado.my = 38;
        guardado.piezas[51][41] = Nivel.TRAMPILLA;
        guardado.piezas[52][41] = Nivel.TRAMP_DER;
        a.alJuego(guardado);
        Alfred alfred = a.campo("alfred");

        a.tocarBoton("fAbajo");
        a.frames(40);
        assertEquals(42, alfred.my);

        a.tocarBoton("fArriba");
        a.frames(60);
        assertEquals(38, alfred.my);
    }

    @Test
    public void cogerPunalDiamanteYCarne() throws Exception
    {
        NivelGuardado guardado = new NivelGuardado();
        guardado.iCorazones = 2;
        // Dagger and meat lie one row below Alfred's row and the diamond lies on it. Hearts start
        // at 2 so the meat can be eaten.
        guardado.piezas[51][43] = Nivel.PUNAL;
        guardado.piezas[52][42] = Nivel.DIAMANTE;
        guardado.piezas[53][43] = Nivel.CARNE;
        a.alJuego(guardado);
        Alfred alfred = a.campo("alfred");
        Nivel nivel = a.campo("nivel");
        Sprite brujula = a.campo("sprBrujula");

        // Picking up the dagger sets its cell to 0.
        a.tocarBoton("fCoger");
        assertTrue(alfred.bPunal);
        assertEquals(0, nivel.piezas[51][43]);

        paso("fDerecha");
        a.tocarBoton("fCoger");
        assertTrue(alfred.bDiamante);
        // Taking the diamond leaves DIAMANTE_REC in its cell, and the compass texture changes
        // within 5 frames.
        assertEquals(Nivel.DIAMANTE_REC, nivel.piezas[52][42]);
        int iBrujula = brujula.iTexAct;
        a.frames(5);
        assertNotEquals(iBrujula, brujula.iTexAct);

        // After 60 frames, a second tap puts the diamond back in the same cell.
        a.frames(60);
        a.tocarBoton("fCoger");
        assertFalse(alfred.bDiamante);
        assertEquals(Nivel.DIAMANTE, nivel.piezas[52][42]);

        paso("fDerecha");
        // The meat takes hearts from 2 to 3 and empties its cell.
        a.tocarBoton("fCoger");
        assertEquals(3, (int) a.campo("iCorazones"));
        assertEquals(0, nivel.piezas[53][43]);
    }

    /** Alfred carries the third diamond and stands beside the cart that holds the other two. */
    private void llevarTercerDiamante() throws Exception
    {
        NivelGuardado guardado = new NivelGuardado();
        guardado.bDiamante = true;
        guardado.iDiamantes = 2;
        // The loose diamond's cell (30, 6) is marked as taken, and the cart beside the door holds
        // two diamonds. One step left brings Alfred to the cart.
        guardado.piezas[30][6] = Nivel.DIAMANTE_REC;
        guardado.piezas[50][42] = Nivel.CARRETILLA3;
        a.alJuego(guardado);
        paso("fIzquierda");
    }

    @Test
    public void entregarElTercerDiamanteCompletaElNivel() throws Exception
    {
        llevarTercerDiamante();
        Alfred alfred = a.campo("alfred");
        Nivel nivel = a.campo("nivel");

        // Handing it in empties Alfred's hands, makes three diamonds, turns the cart into
        // CARRETILLA4, clears (30, 6) and lays a diamond at the new mxDiamante, myDiamante. The
        // completed scene follows within 100 frames.
        assertFalse(alfred.bDiamante);
        assertEquals(3, (int) a.campo("iDiamantes"));
        assertEquals(Nivel.CARRETILLA4, nivel.piezas[50][42]);
        assertEquals(0, nivel.piezas[30][6]);
        assertEquals(Nivel.DIAMANTE, nivel.piezas[nivel.mxDiamante][nivel.myDiamante]);
        assertTrue(a.hasta(EscenaCompletado.class, 100));
    }

    @Test
    public void momiaCorreAlVerloYLaPeleaSinCorazonesAcabaElJuego() throws Exception
    {
        NivelGuardado guardado = new NivelGuardado().momia(58, 42, Momia.ANDANDO, Global.IZQUIERDA);
        guardado.iCorazones = 2;
        a.alJuego(guardado);
        Alfred alfred = a.campo("alfred");
        Enemigo momia = ((Enemigo[]) a.campo("enemigos"))[0];

        // One frame in, the mummy has seen Alfred: its speed is 4 scaled by fEscalaX and the
        // exclamation is shown.
        a.frames(1);
        assertEquals(4 * a.global.fEscalaX, momia.fVelocidad, 0.001f);
        assertTrue(a.campo("bAdmiracion"));
        for (int i = 0; i < 100 && alfred.iEstado != Alfred.PELEANDO; i++) a.frames(1);
        assertEquals(Alfred.PELEANDO, alfred.iEstado);
        // By the time the fight starts the mummy is already MUERTA. 130 frames later both hearts
        // are gone and game over follows.
        assertEquals(Momia.MUERTA, momia.iEstado);

        a.frames(130);
        assertEquals(0, (int) a.campo("iCorazones"));
        assertTrue(a.hasta(EscenaGameOver.class, 400));
    }

    @Test
    public void menuDePausaGuardaReanudaReiniciaYVuelveAlTitulo()
    {
        a.arrancar().alJuego();
        a.frames(15);
        // Pausing stops the music and saves the game: Continuar = 1 and actual.niv.
        a.tocarSprite("sprBotonPausa");
        assertTrue(a.campo("bPausa"));
        assertEquals(State.PAUSED, musica());
        assertEquals(1, opciones().getInt("Continuar", 0));
        assertTrue(fichero("actual.niv").exists());

        // The back button closes the menu and the music plays again.
        a.tocarBoton("fBotonVolver");
        assertFalse(a.campo("bPausa"));
        assertEquals(State.STARTED, musica());

        a.tocarSprite("sprBotonPausa");
        // Restart clears Continuar, then plays the loading scene again into a game that is not
        // continued.
        a.tocarBoton("fBotonReini");
        assertEquals(0, opciones().getInt("Continuar", 1));
        assertTrue(a.hasta(EscenaCargando.class, 40));
        assertTrue(a.hasta(EscenaJuego.class, 240));
        assertFalse(a.campo("bContinue"));

        a.frames(15);
        a.tocarSprite("sprBotonPausa");
        a.frames(20);
        // Going back to the title saves again: Continuar = 1 and actual.niv.
        a.tocarBoton("fBotonPres");
        assertTrue(a.hasta(EscenaPresentacion.class, 40));
        assertEquals(1, opciones().getInt("Continuar", 0));
        assertTrue(fichero("actual.niv").exists());
    }

    @Test
    public void continuarCargaLaPartidaGuardada() throws Exception
    {
        // A save that differs from the default in every field: Alfred on (30, 18), one heart, the
        // dagger, two diamonds, a sleeping mummy, and the loose diamond moved from (30, 6) to (70,
        // 22).
        NivelGuardado guardado = new NivelGuardado().momia(20, 18, Momia.DURMIENDO, Global.DERECHA);
        guardado.mx = 30;
        guardado.my = 18;
        guardado.iCorazones = 1;
        guardado.bPunal = true;
        guardado.iDiamantes = 2;
        guardado.piezas[30][6] = 0;
        guardado.mxDiamante = 70;
        guardado.myDiamante = 22;
        guardado.piezas[70][22] = Nivel.DIAMANTE;
        a.alJuego(guardado);
        Alfred alfred = a.campo("alfred");
        Nivel nivel = a.campo("nivel");
        Enemigo momia = ((Enemigo[]) a.campo("enemigos"))[0];

        assertEquals(30, alfred.mx);
        assertEquals(18, alfred.my);
        assertTrue(alfred.bPunal);
        assertEquals(1, (int) a.campo("iCorazones"));
        assertEquals(2, (int) a.campo("iDiamantes"));
        assertEquals(1, (int) a.campo("iNumEne"));
        assertArrayEquals(new int[] {20, 18, Momia.DURMIENDO, Global.DERECHA},
                new int[] {momia.mx, momia.my, momia.iEstado, momia.iDireccion});
        assertEquals(70, nivel.mxDiamante);
        // Every cell must match the save, and bContinue marks the game as continued.
        for (int x = 0; x < 100; x++) assertArrayEquals(guardado.piezas[x], java.util.Arrays.copyOf(nivel.piezas[x], 100));
        assertTrue(a.campo("bContinue"));
    }

    @Test
    public void pausaDelSistemaGuardaYParaLaMusica()
    {
        a.arrancar().alJuego();
        a.frames(15);
        assertEquals(State.STARTED, musica());

        // A system pause saves like the menu does and stops the music. Resuming plays it again.
        a.pausa();
        assertEquals(State.PAUSED, musica());
        assertEquals(1, opciones().getInt("Continuar", 0));
        assertTrue(fichero("actual.niv").exists());

        a.continuar();
        assertEquals(State.STARTED, musica());
    }

    @Test
    public void nivelCompletadoBorraContinuarYVuelveAlTitulo() throws Exception
    {
        llevarTercerDiamante();
        a.hasta(EscenaCompletado.class, 100);
        // Completing the level clears Continuar. Play on the completed scene leads back to the
        // title.
        assertEquals(0, opciones().getInt("Continuar", 1));

        a.frames(15);
        a.tocarSprite("sprBotonPlay");
        assertTrue(a.hasta(EscenaPresentacion.class, 60));
    }

    @Test
    public void finDelJuegoBorraContinuarYVuelveAlTitulo()
    {
        a.arrancar().alJuego();
        a.frames(15);
        // A pause and resume run first. Then X ends the game within 40 frames and Continuar is
        // cleared.
        a.pausa();
        a.continuar();
        a.tecla(KeyEvent.KEYCODE_X);
        assertTrue(a.hasta(EscenaGameOver.class, 40));
        assertEquals(0, opciones().getInt("Continuar", 1));

        a.frames(15);
        a.tocarSprite("sprBotonPlay");
        assertTrue(a.hasta(EscenaPresentacion.class, 60));
    }

    @Test
    public void teclasAndanYXAcabaElJuego() throws Exception
    {
        a.alJuego(new NivelGuardado());
        Alfred alfred = a.campo("alfred");

        // tecla sends down and up at once. 30 frames after a right press Alfred is past column 51,
        // and 60 frames after a left press he is back left of it.
        a.tecla(KeyEvent.KEYCODE_DPAD_RIGHT);
        a.frames(30);
        assertTrue(alfred.mx > 51);
        a.tecla(KeyEvent.KEYCODE_DPAD_LEFT);
        a.frames(60);
        assertTrue(alfred.mx < 51);

        // X ends the game within 40 frames.
        a.tecla(KeyEvent.KEYCODE_X);
        assertTrue(a.hasta(EscenaGameOver.class, 40));
    }
}
