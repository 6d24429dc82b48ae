/*
 * Checks the rules in two ways. Some tests build Nivel, Alfred and Momia on a bare Global and step
 * their controlar methods by hand. The others write a NivelGuardado, let Anfitrion start the app
 * and play it into the game that loads the save, then read the scene's private fields by
 * reflection. The hand-built tests share one Global, so a direction flag set for one walk has to
 * be cleared before the next walk starts.
 */
package com.lorsanix.thelostpyramid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The rules that play rests on: the invented level, walls, mummies, fights, items and saves. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest
{
    /**
     * Built with a null context, so only code that needs no Activity can use it. JUnit makes a new
     * test instance for each test, so this Global and the host below never pass from one test to
     * another.
     */
    private final Global global = new Global(null, Anfitrion.ANCHO, Anfitrion.ALTO);
    /**
     * The null stream only keeps scene changes from being printed.
     */
    private final Anfitrion a = new Anfitrion(null);

    private static boolean pared(int pieza)
    {
        return pieza == Nivel.PARED || pieza == Nivel.PARED2 || pieza == Nivel.PARED3 || pieza == Nivel.PARED4;
    }

    @Test
    public void nivelInventadoTieneBordeSuelosTrampillasDiamantePunalesPuertaYCarretilla()
    {
        // The level is invented at random, so thirty layouts are checked rather than one.
        for (int vez = 0; vez < 30; vez++)
        {
            Nivel nivel = new Nivel(global);
            nivel.inventar();
            // Needed for the camera check at the end, which reads the position this sets.
            new Alfred(global, nivel).inventarPosicionInicial();
            int[][] p = nivel.piezas;
            int iDiamantes = 0;

            for (int x = 0; x < 100; x++)
            {
                for (int y = 0; y < 100; y++)
                {
                    // The same frame NivelGuardado draws: six solid tiles on each side, plus the
                    // band of rows 45 to 50.
                    boolean bBorde = x < 6 || x > 93 || y < 6 || y > 93 || (y >= 45 && y <= 50);
                    // Floors lie on rows 9, 13, …, 41, which gives nine rows ((41 - 9) / 4 + 1).
                    boolean bSuelo = y >= 9 && y <= 41 && (y - 9) % 4 == 0;
                    if (bBorde) assertEquals(Nivel.PARED, p[x][y]);
                    if (bSuelo) assertTrue(p[x][y] == Nivel.PARED || p[x][y] == Nivel.TRAMPILLA || p[x][y] == Nivel.TRAMP_DER);
                    // A trapdoor takes two cells, TRAMPILLA with TRAMP_DER to its right, and only
                    // on a floor row. Border cells have already passed the PARED check, so here x
                    // is at most 93 and x + 1 stays inside the array.
                    if (p[x][y] == Nivel.TRAMPILLA) assertTrue(bSuelo && p[x + 1][y] == Nivel.TRAMP_DER);
                    if (p[x][y] == Nivel.TRAMP_DER) assertEquals(Nivel.TRAMPILLA, p[x - 1][y]);
                    // Daggers lie only on rows with y % 4 == 3, such as row 43.
                    if (p[x][y] == Nivel.PUNAL) assertEquals(3, y % 4);
                    if (p[x][y] == Nivel.DIAMANTE)
                    {
                        iDiamantes++;
                        assertEquals(nivel.mxDiamante, x);
                        assertEquals(nivel.myDiamante, y);
                        // The diamond may lie only on rows 6, 10, …, 30.
                        assertTrue(y >= 6 && y <= 30 && y % 4 == 2);
                    }
                }
            }
            // There must be exactly one loose diamond, and it must sit at mxDiamante, myDiamante.
            assertEquals(1, iDiamantes);
            // Every floor row from 9 to 41 needs at least one trapdoor.
            for (int y = 9; y <= 41; y += 4)
            {
                boolean bTrampilla = false;
                for (int x = 0; x < 100; x++) bTrampilla |= p[x][y] == Nivel.TRAMPILLA;
                assertTrue("floor " + y, bTrampilla);
            }
            // The door is at (51, 42), with the cart three tiles to its left.
            assertEquals(Nivel.PUERTA, p[51][42]);
            assertEquals(Nivel.CARRETILLA1, p[48][42]);
            // The camera stands eight tiles left of the door column, compared with no tolerance.
            assertEquals((51 - 8) * nivel.fAnchoPieza, nivel.fCamaraX, 0);
        }
    }

    @Test
    public void paredesParanAAlfredYGiranALasMomias()
    {
        // Each of the four wall kinds must stop Alfred and turn a mummy in the same way.
        for (int iPared : new int[] {Nivel.PARED, Nivel.PARED2, Nivel.PARED3, Nivel.PARED4})
        {
            Nivel nivel = new Nivel(global);
            // Walls five tiles to each side of the door column 51.
            nivel.piezas[56][42] = iPared;
            nivel.piezas[46][42] = iPared;

            Alfred alfred = new Alfred(global, nivel);
            alfred.mx = 51;
            alfred.my = 42;
            global.bDerecha = true;
            // bDerecha stays set for all 200 steps, as if the button were held. Alfred must stop
            // at 54, two cells short of the wall at 56, and stand QUIETO.
            alfred.moverDerecha();
            for (int i = 0; i < 200; i++) alfred.controlar();
            assertEquals(54, alfred.mx);
            assertEquals(Alfred.QUIETO, alfred.iEstado);
            // Cleared before the left flag is set, since both flags live in the shared Global.
            global.bDerecha = false;
            global.bIzquierda = true;
            alfred.moverIzquierda();
            for (int i = 0; i < 200; i++) alfred.controlar();
            // Going left he stops at 47, right beside the wall at 46.
            assertEquals(47, alfred.mx);
            // Cleared so the next wall kind starts with no direction held.
            global.bIzquierda = false;

            // The mummy walks from (51, 42) until it meets the wall. It must begin turning at
            // column 54, where Alfred stopped.
            Momia momia = new Momia(51, 42, nivel, global);
            for (int i = 0; i < 200 && momia.iEstado == Momia.ANDANDO; i++) momia.controlar();
            assertEquals(Momia.GIRANDO1, momia.iEstado);
            assertEquals(54, momia.mx);
            // 62 steps after the turn begins it walks again, now to the left.
            for (int i = 0; i < 62; i++) momia.controlar();
            assertEquals(Momia.ANDANDO, momia.iEstado);
            assertEquals(Global.IZQUIERDA, momia.iDireccion);
        }
    }

    @Test
    public void momiaSeDuermeQuietaYDespierta()
    {
        Nivel nivel = new Nivel(global);
        // Walls at columns 5 and 94 on rows 42 to 44 give the mummy a corridor to pace.
        for (int y = 42; y <= 44; y++)
        {
            nivel.piezas[5][y] = Nivel.PARED;
            nivel.piezas[94][y] = Nivel.PARED;
        }
        Momia momia = new Momia(51, 42, nivel, global);
        // Gives it up to 3000 steps to fall asleep. The loop stops at the first DURMIENDO step.
        for (int i = 0; i < 3000 && momia.iEstado != Momia.DURMIENDO; i++) momia.controlar();
        assertEquals(Momia.DURMIENDO, momia.iEstado);

        // While asleep it must not move, and it must wake after 300 to 599 steps, walking again.
        int mx = momia.mx, iFrames = 0;
        while (momia.iEstado == Momia.DURMIENDO)
        {
            momia.controlar();
            iFrames++;
        }
        assertEquals(mx, momia.mx);
        assertTrue(iFrames >= 300 && iFrames < 600);
        assertEquals(Momia.ANDANDO, momia.iEstado);
    }

    /** A mummy runs at Alfred from seven tiles to his right; the fight is played until hearts are taken. */
    private void pelear(int iCorazones, boolean bPunal) throws Exception
    {
        // The mummy starts at column 58, seven tiles right of Alfred at 51, walking left toward
        // him.
        NivelGuardado guardado = new NivelGuardado().momia(58, 42, Momia.ANDANDO, Global.IZQUIERDA);
        guardado.iCorazones = iCorazones;
        guardado.bPunal = bPunal;
        // When the app is already running, alJuego restarts it, so each call starts from the save
        // just written.
        a.alJuego(guardado);
        Alfred alfred = a.campo("alfred");
        // Up to 100 frames for the two to meet, then 130 frames to play the fight out.
        for (int i = 0; i < 100 && alfred.iEstado != Alfred.PELEANDO; i++) a.frames(1);
        assertEquals(Alfred.PELEANDO, alfred.iEstado);
        a.frames(130);
    }

    @Test
    public void peleaCuestaUnCorazonConPunalDosSinElYNuncaBajaDeCero() throws Exception
    {
        // With the dagger a fight costs one heart, taking 3 to 2, and uses up the dagger.
        pelear(3, true);
        Alfred alfred = a.campo("alfred");
        assertEquals(2, (int) a.campo("iCorazones"));
        assertFalse(alfred.bPunal);
        // 300 frames later Alfred stands again and the game goes on.
        a.frames(300);
        assertEquals(Alfred.QUIETO, alfred.iEstado);
        assertTrue(a.global.escena instanceof EscenaJuego);

        // Without the dagger it costs two hearts: 3 to 1.
        pelear(3, false);
        assertEquals(1, (int) a.campo("iCorazones"));
        a.frames(300);
        assertTrue(a.global.escena instanceof EscenaJuego);

        // Starting from one heart, the count stops at 0, not -1, and the game-over scene must
        // follow within 300 frames.
        pelear(1, false);
        assertEquals(0, (int) a.campo("iCorazones"));
        assertTrue(a.hasta(EscenaGameOver.class, 300));
    }

    @Test
    public void momiaDormidaNoPelea() throws Exception
    {
        // A sleeping mummy stands one tile left of Alfred. After 100 frames no fight has begun and
        // all three hearts remain.
        a.alJuego(new NivelGuardado().momia(50, 42, Momia.DURMIENDO, Global.DERECHA));
        a.frames(100);
        assertEquals(Alfred.QUIETO, ((Alfred) a.campo("alfred")).iEstado);
        assertEquals(3, (int) a.campo("iCorazones"));
    }

    @Test
    public void carneSoloConMenosDeTresCorazones() throws Exception
    {
        NivelGuardado guardado = new NivelGuardado();
        // Meat one row below Alfred's cell. With a full three hearts he is not marked as being
        // over it.
        guardado.piezas[51][43] = Nivel.CARNE;
        a.alJuego(guardado);
        a.frames(2);
        assertFalse(a.campo("bEncimaCarne"));
        // A tap 500 pixels right of the walk button must change nothing: hearts stay at 3 and the
        // meat stays in place.
        a.tocar(a.botonX("fDerecha") + 500, a.botonY("fDerecha"));
        assertEquals(3, (int) a.campo("iCorazones"));
        assertEquals(Nivel.CARNE, ((Nivel) a.campo("nivel")).piezas[51][43]);
    }

    @Test
    public void partidaGuardadaSeLeeEntera()
    {
        a.arrancar().alJuego();
        a.frames(100);
        // Pausing saves the game, as the pause test in TrabajosTest shows.
        a.pausa();
        Nivel nivel = a.campo("nivel");
        Alfred alfred = a.campo("alfred");
        Enemigo[] enemigos = a.campo("enemigos");
        int iNumEne = a.campo("iNumEne");
        int[][] piezas = new int[100][];
        // Only the first 100 cells of each column are kept, the 100 x 100 area that the save
        // holds.
        for (int x = 0; x < 100; x++) piezas[x] = java.util.Arrays.copyOf(nivel.piezas[x], 100);
        // Four ints per mummy, in the order NivelGuardado writes them: column, row, state and
        // direction.
        int[] momias = new int[iNumEne * 4];
        for (int i = 0; i < iNumEne; i++)
        {
            momias[i * 4] = enemigos[i].mx;
            momias[i * 4 + 1] = enemigos[i].my;
            momias[i * 4 + 2] = enemigos[i].iEstado;
            momias[i * 4 + 3] = enemigos[i].iDireccion;
        }
        // Alfred's cell, hearts, diamonds and the loose diamond's cell.
        int[] resto = {alfred.mx, alfred.my, (int) a.campo("iCorazones"), (int) a.campo("iDiamantes"), nivel.mxDiamante, nivel.myDiamante};

        // A restart keeps files and preferences, so playing from the title loads this same save.
        a.reiniciar();
        a.alJuego();
        nivel = a.campo("nivel");
        alfred = a.campo("alfred");
        enemigos = a.campo("enemigos");
        // Every value read back must equal the one taken before the restart.
        assertEquals(iNumEne, (int) a.campo("iNumEne"));
        for (int x = 0; x < 100; x++) assertArrayEquals(piezas[x], java.util.Arrays.copyOf(nivel.piezas[x], 100));
        for (int i = 0; i < iNumEne; i++)
        {
            assertArrayEquals(java.util.Arrays.copyOfRange(momias, i * 4, i * 4 + 4),
                    new int[] {enemigos[i].mx, enemigos[i].my, enemigos[i].iEstado, enemigos[i].iDireccion});
        }
        assertArrayEquals(resto, new int[] {alfred.mx, alfred.my, (int) a.campo("iCorazones"), (int) a.campo("iDiamantes"), nivel.mxDiamante, nivel.myDiamante});
    }

    @Test
    public void reanudarSinSonidoDejaLaMusicaParada()
    {
        // Sonido = 1 starts the app with sound off; the start test in TrabajosTest shows bSonido
        // as false.
        RuntimeEnvironment.getApplication().getSharedPreferences("Opciones", Context.MODE_PRIVATE)
                .edit().putInt("Sonido", 1).commit();
        a.arrancar().alJuego();
        a.frames(15);
        // Opens the pause menu and presses its back button. With sound off, the music must not
        // start again.
        a.tocarSprite("sprBotonPausa");
        a.tocarBoton("fBotonVolver");
        assertFalse(a.campo("bPausa"));
        MediaPlayer mp = a.campo("mp");
        assertNotEquals(State.STARTED, shadowOf(mp).getState());
    }
}
