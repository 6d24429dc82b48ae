/*
 * Runs the main play scene. The constructor loads sprites from a zip of images, then the sounds
 * and looping music, generates a level through Nivel, and places Alfred and randomly spawned Momia
 * enemies. On each frame, controlarEventos turns the touch flags kept in global into moves,
 * pickups, fights and camera scrolling, and dibujarSprites draws the level, HUD counters, buttons
 * and overlays. dibujarBotones recomputes the pickup and trapdoor flags and button rectangles that
 * alPulsar and controlarEventos read, so input always depends on the previously drawn frame. Scene
 * changes go through the Cortina sweep in dibujarCortina, and level state is saved as a flat int
 * buffer whose restore is chosen by the "Continuar" preference.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extends Escena and uses the inherited assetMgr, global and iAnchoPantalla; the constructor
 * performs all loading, so controlarEventos and dibujarSprites can run as soon as the object
 * exists.
 */
public class EscenaJuego extends Escena {

	/**
	 * States of the post-fight stamp animation run by controlarEstampado: CRECIENDO lasts 16
	 * frames, CHOCADO 21, and CAYENDO runs until the shared counter, not reset after CHOCADO,
	 * passes 120, which is 100 more frames.
	 */
	static private final int CRECIENDO = 0;
	static private final int CHOCADO = 1;
	static private final int CAYENDO = 2;
	
	/**
	 * Built by cargarMusica and cargarSonidos at the end of the constructor and released by
	 * dibujarCortina once the closing sweep covers the screen, just before the scene change.
	 */
	private MediaPlayer mp;
	private SoundPool sonido;
	
	private Nivel nivel;
	private Cortina cortina;
	
	/**
	 * Pickup flags rewritten by dibujarBotones on each unpaused frame from the tiles at and below
	 * Alfred; alPulsar and controlarEventos read them, so they reflect the last unpaused frame.
	 */
	private boolean bEncimaPunal;
	private boolean bEncimaDiamante;
	private boolean bEncimaSoporte;
	private boolean bEncimaCarne;
	/**
	 * Cooldown in frames after a diamond is taken or placed. Both actions need it at 0, so setting
	 * it to 60 on pickup stops the place branch, checked later in the same frame, from putting the
	 * diamond straight back.
	 */
	private int iTmpSoporte;
	/**
	 * Set by dibujarBotones when a TRAMPILLA lies three rows below Alfred; separate from
	 * global.bAbajo, which only records the touch.
	 */
	private boolean bAbajo;
	/**
	 * iContadorPelea counts frames up to each fight step; iFotoPelea counts the steps, and the
	 * fight ends after the sixth.
	 */
	private int iContadorPelea;
	private int iFotoPelea;
	private boolean bPausa;
	private boolean bPulsadoRaton;
	/**
	 * Set to 60 when the third diamond is delivered and counted down each frame; the completed
	 * curtain starts once it is back to 0.
	 */
	private int iTmpCompletado;
	private int iTmpGameOver;
	/**
	 * Compass texture while a diamond is carried, cycling 1 to 4 every fifth frame as timed by
	 * iTmpBrujula.
	 */
	private int iBrujula;
	private int iTmpBrujula;
	/**
	 * Set to 20 when pausing or resuming; the presentation button ignores presses until it has
	 * counted down to 0.
	 */
	private int iTmpPausa;
	private int iContadorFPS;
	private boolean bFPS;
	/**
	 * Hearts to take away when the current fight ends: 1 if Alfred held the dagger, 2 if not.
	 */
	private int iQuitarCorazones;

	private Alfred alfred;
	/**
	 * Only the first iNumEne slots hold a Momia; every loop here stops at iNumEne and the
	 * remaining slots stay null.
	 */
	private Enemigo enemigos[]=new Enemigo[Global.MAX_ENE];
	private int iDiamantes;
	private int iCorazones;
	private int iNumEne;

	/**
	 * Frames left to show the pressed image of the take, down and up buttons, each started at 20
	 * by the matching action and counted down in dibujarBotones.
	 */
	private int iContadorCoger;
	private int iContadorAbajo;
	private int iContadorArriba;
	/**
	 * Recomputed by controlarEnemigos each frame; while true, dibujarSprites draws texture 12 over
	 * Alfred.
	 */
	private boolean bAdmiracion;

	private boolean bCargandoNivel;

	private Sprite sprAlfred;
	private Sprite sprMomia;
	private Sprite sprPiezas;
	private Sprite sprPiezas2;
	private Sprite sprNumeros;
	private Sprite sprPunal;
	private Sprite sprDiamante;
	private Sprite sprDiamanteMarcador;
	private Sprite sprBotones;
	private Sprite sprHumo;
	private Sprite sprPelea;
	private Sprite sprEfectoRecoger;
	private Sprite sprBotonPausa;
	private Sprite sprBarrido;
	private Sprite sprPuerta;
	private Sprite sprCarretilla;
	private Sprite sprBrujula;
	private Sprite sprCarne;
	private Sprite sprCorazon;
	
	private int fps;
	private int ultimofps=0;
	/**
	 * Start of the current one-second window in which dibujarSprites counts frames into fps.
	 */
	private long time = System.currentTimeMillis();
	
	/**
	 * Sound ids returned by SoundPool.load; each stays -1 if loading stops on an IOException
	 * before reaching it.
	 */
	private int iSndPatada1=-1;
	private int iSndPatada2=-1;
	private int iSndPatada3=-1;
	private int iSndRecibiendo1=-1;
	private int iSndZombie1=-1;
	private int iSndZombie2=-1;
	private int iSndCaida4=-1;
	private int iSndSalto1=-1;
	private int iSndAndar=-1;
	private int iSndAndar2=-1;
	private int iSndEspada1=-1;
	private int iSndManzana1=-1;
	private int iSndDejar1=-1;
	private int iSndEsfuerzo=-1;
	private int iSndCristal=-1;
	private int iSndClic=-1;

	/**
	 * Set when the opening sweep first finishes and the music is started, so the music is started
	 * there only once.
	 */
	private boolean bSonandoMusica=false;
	private boolean bMusicaParada=false;
	private float fVolumen=1;

	private boolean bQuitarMusica;

	/**
	 * Edge flag for the zombie2 sound: it plays once when a mummy starts chasing and is rearmed
	 * only after a frame with no chasing mummy.
	 */
	private boolean bSonidoMomia;
	/**
	 * Negative left and top margins for drawing mummies, so one partly past the left or top edge
	 * is still drawn; fIncZetaX shifts texture 9 beside a sleeping mummy.
	 */
	private float fMinMonPanX;
	private float fMinMonPanY;
	private float fIncZetaX;

	/**
	 * Offsets of the texture 12 marker relative to Alfred, and the position of Alfred's lying
	 * image on the pause screen.
	 */
	private float fAdmiracionX;
	private float fAdmiracionY;
	private float fAcostadoX;
	private float fAcostadoY;

	/**
	 * Stamp animation state and counter; fEscalaEstampado is the scale of the drawn figure and
	 * fCayendoY its vertical offset from the screen centre.
	 */
	private int iEstadoEstampado;

	private float fEscalaEstampado;
	private int iContadorEstampado;

	private float fCayendoY;
	
	/**
	 * Top-left of the first HUD icon and the step to each next icon, for the diamond counter and
	 * the heart counter.
	 */
	private float fDiamanteX;
	private float fDiamanteY;
	private float fIncDiamante;
	
	private float fCorazonX;
	private float fCorazonY;
	private float fIncCorazon;
	
	/**
	 * Top-left corners of the three pause buttons, set by dibujarPausa and hit-tested by alPulsar.
	 */
	private float fBotonPresX;
	private float fBotonPresY;
	private float fBotonReiniX;
	private float fBotonReiniY;
	private float fBotonVolverX;
	private float fBotonVolverY;
	
	/**
	 * Top-left corners of the play buttons, set by dibujarBotones. Up, down and take share one
	 * spot on screen, so alPulsar relies on bArriba, bAbajo and the bEncima flags to decide which
	 * press takes effect.
	 */
	private float fIzquierdaX;
	private float fIzquierdaY;
	private float fDerechaX;
	private float fDerechaY;
	private float fArribaX;
	private float fArribaY;
	private float fAbajoX;
	private float fAbajoY;
	
	private float fCogerX;
	private float fCogerY;
	
	private float fMensajeX;
	private float fMensajeY;
	
	private boolean bArriba;
	private boolean bMomiaCabreada;
	
	/**
	 * Start message blink state: iTmpMensaje times each half cycle, iNumParpadeos counts toggles,
	 * and bContinue picks the continue image over the find image.
	 */
	private boolean bMensaje;
	private int iTmpMensaje;
	private boolean bParpadeoMensaje;
	private int iNumParpadeos;
	private boolean bContinue;
	private Sprite sprContinue;
	private Sprite sprFind;
	private Sprite sprCursor;

	/**
	 * Builds the scene in a fixed order: sprites, level, sizes, Alfred, enemies, initial snapshot,
	 * optional restore, HUD positions, then audio.
	 */
	public EscenaJuego(AssetManager a,Global g) {
		super(a, g);
		g.actividad.actualizarBanner(false);

		// Continuar is 1 when guardarEstado(true) last ran, from pausa or the pause button, and 0
		// after a restart from the pause menu.
		SharedPreferences prefs = global.contexto.getSharedPreferences("Opciones", Context.MODE_PRIVATE);
		boolean bContinuar=prefs.getInt("Continuar", 0)==1;

		cortina=new Cortina(g);

		// Sprites must exist before calcularDimensiones sets their scales and before copiarSprites
		// hands them to nivel and alfred.
		cargarSprites();

		nivel=new Nivel(g);

		// Sets global.fEscalaPieza from the tile width; the offsets computed further down depend
		// on it.
		calcularDimensiones();
		nivel.inventar();

		bEncimaPunal=false;
		bEncimaDiamante=false;
		bEncimaSoporte=false;
		bEncimaCarne=false;

		iTmpSoporte=0;
		bAbajo=false;
		iContadorPelea=0;
		bPausa=false;
		bPulsadoRaton=false;
		iTmpCompletado=0;
		iTmpGameOver=-1;

		iBrujula=1;
		iTmpBrujula=0;

		iTmpPausa=0;
		iContadorFPS=0;
		bFPS=true;

		// Alfred needs nivel, and copiarSprites needs both alfred and nivel to exist.
		alfred=new Alfred(g,nivel);
		copiarSprites();
		iDiamantes=0;
		iCorazones=3;

		iContadorCoger=0;
		iContadorAbajo=0;
		iContadorArriba=0;
		bAdmiracion=false;
		
		iNumEne=0;
		for (int i=0;i<Global.MAX_ENE;i++) {
			enemigos[i]=null;
		}
		// Alfred's start is placed before inventarEnemigos, which keeps mummies on his row at
		// least 20 columns away from it.
		alfred.inventarPosicionInicial();
		 
		inventarEnemigos();
		
		// The freshly generated level goes to inicial.niv before any restore, so that file holds
		// the generated layout even when a saved game is loaded next.
		guardarNivel(true);

		bSonidoMomia=false;
		
		// The scene opens with the sweep in its opening phase and no command; fAnchoBarrido is how
		// far the sweep advances per frame, 64 scaled units.
		cortina.prepararApertura();
		cortina.iComando=Cortina.CMD_NINGUNO;
		cortina.fAnchoBarrido=64*g.fEscalaX;
		
		bCargandoNivel=false;

		// A saved game replaces the generated tiles, camera, Alfred's tile, hearts, items,
		// diamonds and enemies with the contents of actual.niv; if that file is absent the
		// generated level stays.
		if (bContinuar) {
			cargarNivel(false);
		}
		
		fMinMonPanX=-128*g.fEscalaPieza;
		fMinMonPanY=-192*g.fEscalaPieza;
		fIncZetaX=100*g.fEscalaPieza;
		fAdmiracionX=32*g.fEscalaPieza;
		fAdmiracionY=-40*g.fEscalaPieza;
		// Centres a 256 by 128 unit area on screen and raises it by 100 units.
		fAcostadoX=(g.iAnchoPantalla-(256*g.fEscalaPieza))/2;
		fAcostadoY=((g.iAltoPantalla-(128*g.fEscalaPieza))/2)-(100*g.fEscalaPieza);

		// The heart counter starts 40 units left of the centre near the bottom. Each icon is 128
		// times the sprite scale wide and the step is 135 times it; with fEscalaX 1.5 that scale
		// is 0.5, so icons are 64 pixels wide and 67.5 pixels apart.
		fCorazonX=((g.iAnchoPantalla/2)-(40*g.fEscalaX));
		fCorazonY=(g.iAltoPantalla-(60*g.fEscalaX));
		fIncCorazon=135*sprCorazon.fEscalaX;
		
		fDiamanteX=10*g.fEscalaX;
		fDiamanteY=10*g.fEscalaX;
		fIncDiamante=135*sprDiamanteMarcador.fEscalaX;
		
		// Centres a 200-unit-wide message horizontally using the scale given to sprFind in
		// cargarSprites.
		fMensajeX=(g.iAnchoPantalla-(200*sprFind.fEscalaX))/2;
		fMensajeY=60*g.fEscalaX;
		bMensaje=true;
		iTmpMensaje=0;
		bParpadeoMensaje=false;
		iNumParpadeos=0;
		bContinue=bContinuar;
		
		// Audio loads last because cargarSonidos passes the pool and sound ids to nivel and
		// alfred, so both must exist already.
		cargarSonidos();
		
		cargarMusica();
	}
	
	/**
	 * Reads every image from the zip at gfcs/juego.gfcs, matching entries by file name, decoding
	 * each to a Bitmap and cutting it into textures on a Sprite.
	 */
	void cargarSprites() {
		InputStream zipfile=null;
		Bitmap bmp;
		ZipEntry ze;
		BitmapFactory.Options opts; 

		// Each crearTextura call receives the next iTex value, counting up from 100, so the values
		// passed depend on the order of entries in the archive.
		int iTex=100;
		
		try {
			zipfile=assetMgr.open("gfcs/juego.gfcs");
			ZipInputStream zipinputstream=new ZipInputStream(zipfile);
	
			opts=new BitmapFactory.Options();
			// With inScaled false BitmapFactory keeps the image's pixel size instead of scaling it
			// for screen density, so the source rectangles below match the files.
			opts.inScaled=false;
	 		
			ze=zipinputstream.getNextEntry();
			
			// decodeStream reads the current entry's data; entries that match no name are skipped.
			// A sprite whose entry is absent stays null, and calcularDimensiones uses all of them
			// next, so the archive must contain each file.
			while (ze!=null) {
			
				//*** BARRIDO ***
				
				if (ze.getName().equals("barrido.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);					
					sprBarrido=new Sprite(global,64*1,64,64,64,bmp);
					sprBarrido.crearTextura(global.contexto, 0, 0, 64, 64,0,0,64,64,iTex++,true);
					// The strip's height scale is the screen height in 64-unit tiles plus 10, so
					// the 64-unit image stretches well past the screen height.
					sprBarrido.fEscalaY=(global.iAltoPantalla/64)+10;
				}
				
				//*** PIEZAS ***
				
				if (ze.getName().equals("tiles.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);					
					sprPiezas=new Sprite(global,64*6,64*7,64,64,bmp);					
					// Two sprites share one bitmap; sprPiezas2 is drawn at 40*fEscalaX pixels per
					// 64-unit tile, and its subsprite list is flushed in dibujarSprites and
					// refilled by dibujarPausa.
					sprPiezas2=new Sprite(global,64*6,64*7,64,64,bmp);
					sprPiezas2.fEscalaX=(40*global.fEscalaX)/64;
					sprPiezas2.fEscalaY=(40*global.fEscalaX)/64;
					sprPiezas.crearTexturaR(global.contexto, 0, 0,  64, 64, 0, 0, 64, 64,iTex++,false);
					sprPiezas2.crearTextura(global.contexto, 0, 0,  512, 512, 0, 0, 64*6, 64*7,iTex++,true);
				}
				
				//*** ALFRED ***
				
				if (ze.getName().equals("alfred.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);
					sprAlfred=new Sprite(global,64*9,64*8,64,64,bmp);					
					sprAlfred.crearTextura(global.contexto, 0, 0,    128, 256, 0, 0, 128, 192,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 128, 0,  128, 256, 0, 0, 128, 192,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 256, 0,  128, 256, 0, 0, 128, 192,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 0, 64*3, 128, 256, 0, 0, 128, 192,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 128, 64*3,128, 256, 0, 0, 128, 192,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 256, 64*3,128, 256, 0, 0, 128, 192,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 384, 0,  256, 256, 0, 0, 64*3, 64*4,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 0, 384,128, 256, 0, 0, 128, 192,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 128, 384,128, 256, 0, 0, 128, 192,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 256, 384,128, 256, 0, 0, 128, 192,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 0, 580,  256, 128, 0, 0, 256, 128,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 383, 255,  64, 64, 0, 0, 64, 64,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 384, 384,  128, 256, 0, 0, 128, 192,iTex++,false);
					sprAlfred.crearTextura(global.contexto, 512, 384,  128, 256, 0, 0, 128, 192,iTex++,true);
				}
				
				//*** MOMIA ***
				
				if (ze.getName().equals("momia.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);
					sprMomia=new Sprite(global,64*9,64*4,128,128,bmp);
					sprMomia.crearTextura(global.contexto, 0, 0,    128, 256, 0, 0, 128, 192,iTex++,false);
					sprMomia.crearTextura(global.contexto, 128, 0,  128, 256, 0, 0, 128, 192,iTex++,false);
					sprMomia.crearTextura(global.contexto, 256, 0,  128, 256, 0, 0, 128, 192,iTex++,false);
					sprMomia.crearTextura(global.contexto, 384, 0,  256, 256, 0, 0, 192, 256,iTex++,false);
					sprMomia.crearTextura(global.contexto, 0, 192,   128, 256, 0, 0, 128, 192,iTex++,false);
					sprMomia.crearTextura(global.contexto, 128, 192, 128, 256, 0, 0, 128, 192,iTex++,false);
					sprMomia.crearTextura(global.contexto, 256, 192, 128, 256, 0, 0, 128, 192,iTex++,false);
					sprMomia.crearTextura(global.contexto, 0, 384,  128, 256, 0, 0, 128, 192,iTex++,false);
					sprMomia.crearTextura(global.contexto, 128, 384,128, 256, 0, 0, 128, 192,iTex++,true);
				}
				
				//*** DIAMANTE MARCADOR ***
				
				if (ze.getName().equals("diamante_marcador.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);					
					sprDiamanteMarcador=new Sprite(global,128*1,128,128,128,bmp);
					sprDiamanteMarcador.crearTextura(global.contexto, 0, 0,256, 128, 0, 0, 256, 128,iTex++,true);
				}
				
				//*** BOTONES ***
				
				if (ze.getName().equals("botones.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);					
					sprBotones=new Sprite(global,128*5,128*4,128,128,bmp);
					sprBotones.crearTextura(global.contexto, 0, 0  ,1024, 512, 0, 0, 128*5, 128*4,iTex++,true);
				}
		
				//*** PUNAL ***
				
				if (ze.getName().equals("punal.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);
					sprPunal=new Sprite(global,128,128,128,128,bmp);
					sprPunal.crearTextura(global.contexto, 0, 0,128,128, 0, 0, 128, 128,iTex++,true);
				}
				
				//*** DIAMANTE ***
				
				if (ze.getName().equals("diamante.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);
					sprDiamante=new Sprite(global,128*3,192,128,192,bmp);
					sprDiamante.crearTextura(global.contexto, 0, 0,128,256, 0, 0, 128, 256,iTex++,false);
					sprDiamante.crearTextura(global.contexto, 128, 0,128,256, 0, 0, 128, 256,iTex++,false);
					sprDiamante.crearTextura(global.contexto, 256, 0,128,256, 0, 0, 128, 256,iTex++,true);
				}
				
				//*** HUMO ***
				
				if (ze.getName().equals("humo.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);
					sprHumo=new Sprite(global,64*9,64*1,64,64,bmp);
					sprHumo.crearTextura(global.contexto, 0, 0, 1024, 64, 0, 0, 64*9, 64,iTex++,true);
				}
				
				//*** PELEA ***
				
				if (ze.getName().equals("pelea.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);
					sprPelea=new Sprite(global,128*3,256,128,128,bmp);
					sprPelea.crearTextura(global.contexto, 0, 0, 256, 256, 0, 0, 192, 256,iTex++,false);
					sprPelea.crearTextura(global.contexto, 192, 0, 256, 256, 0, 0, 192, 256,iTex++,true);
				}
				
				//*** EFECTO RECOGER ***
				
				if (ze.getName().equals("efecto_recoger.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);					
					this.sprEfectoRecoger=new Sprite(global,128*1,128,128,128,bmp);
					sprEfectoRecoger.crearTextura(global.contexto, 0, 0,128, 128, 0, 0, 128, 128,iTex++,true);
				}
		
				//*** BOTON PAUSA ***
				
				if (ze.getName().equals("pausa.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);
					sprBotonPausa=new Sprite(global,128,128,128,128,bmp);
					sprBotonPausa.crearTextura(global.contexto, 0, 0,128,128, 0, 0, 128, 128,iTex++,true);
				}
				
				//*** PUERTA ***
				
				if (ze.getName().equals("puerta.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);
					sprPuerta=new Sprite(global,128,192,128,192,bmp);
					sprPuerta.crearTextura(global.contexto, 0, 0,128,256, 0, 0, 128, 192,iTex++,true);
				}
				
				//*** CARRETILLA ***
								
				if (ze.getName().equals("carretilla.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);
					sprCarretilla=new Sprite(global,128*4,192,128,192,bmp);
					sprCarretilla.crearTextura(global.contexto, 0, 0,128, 256, 0, 0, 128, 192,iTex++,false);
					sprCarretilla.crearTextura(global.contexto, 128, 0, 128, 256, 0, 0, 128, 192,iTex++,false);
					sprCarretilla.crearTextura(global.contexto, 256, 0, 128, 256, 0, 0, 128, 192,iTex++,false);
					sprCarretilla.crearTextura(global.contexto, 384, 0, 128, 256, 0, 0, 128, 192,iTex++,true);
				}
				
				//*** BRUJULA ***
				
				if (ze.getName().equals("brujula.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);
					sprBrujula=new Sprite(global,128*4,128*1,128,128,bmp);
					sprBrujula.crearTextura(global.contexto, 0, 0,128, 128, 0, 0, 128, 128,iTex++,false);
					sprBrujula.crearTextura(global.contexto, 128, 0, 128, 128, 0, 0, 128, 128,iTex++,false);
					sprBrujula.crearTextura(global.contexto, 256, 0, 128, 128, 0, 0, 128, 128,iTex++,false);
					sprBrujula.crearTextura(global.contexto, 384, 0, 128, 128, 0, 0, 128, 128,iTex++,true);
				}
				
				//*** NUMEROS ***
				
				if (ze.getName().equals("numeros.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);					
					sprNumeros=new Sprite(global,64*10,64*1,32,43,bmp);					
					// Ten digit textures, one per 64-unit column; only the last passes true as the
					// final argument, as every block's last call does.
					for (int i=0;i<=9;i++) {
						if (i<9) {
							sprNumeros.crearTextura(global.contexto, 64*i, 0,  64, 64, 0, 0, 64, 64,iTex++,false);
						}
						else {
							sprNumeros.crearTextura(global.contexto, 64*i, 0,  64, 64, 0, 0, 64, 64,iTex++,true);
						}
					}
				}
				
				//*** CORAZON MARCADOR ***
				
				if (ze.getName().equals("corazon_marcador.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);					
					sprCorazon=new Sprite(global,128*2,128,128,128,bmp);
					sprCorazon.crearTextura(global.contexto, 0, 0,256, 128, 0, 0, 256, 128,iTex++,true);
				}
				
				//*** CARNE ***
				
				if (ze.getName().equals("carne.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);					
					sprCarne=new Sprite(global,128*1,128,128,128,bmp);
					sprCarne.crearTextura(global.contexto, 0, 0,128, 128, 0, 0, 128, 128,iTex++,true);
				}
				
				//*** FIND ***
				
				if (ze.getName().equals("find.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);					
					sprFind=new Sprite(global,192*1,128,192,128,bmp);
					sprFind.crearTextura(global.contexto, 0, 0,256, 128, 0, 0, 192, 128,iTex++,true);
					// The find and continue images are drawn at two thirds of fEscalaX.
					sprFind.fEscalaX=(global.fEscalaX/1.5f);
					sprFind.fEscalaY=sprFind.fEscalaX;
				}
				
				//*** CONTINUE ***
				
				if (ze.getName().equals("continue.png")) {
					bmp=BitmapFactory.decodeStream(zipinputstream);					
					sprContinue=new Sprite(global,448*1,128,448,128,bmp);
					sprContinue.crearTextura(global.contexto, 0, 0,512, 128, 0, 0, 448, 128,iTex++,true);
					sprContinue.fEscalaX=(global.fEscalaX/1.5f);
					sprContinue.fEscalaY=sprContinue.fEscalaX;
				}
				
				ze=zipinputstream.getNextEntry();
			}
			
		}
		catch (IOException ioe) {
			
		}
		finally {
			if (zipfile!=null) {
				try {
					zipfile.close();
				} catch (IOException e) {

				}
			}
		}
	}
	

	/**
	 * Handles a touch down at screen x,y. It only sets flags and state read elsewhere, and every
	 * hit rectangle comes from the last dibujarPausa or dibujarBotones call.
	 */
	public void alPulsar(float x,float y) {
		if (bPausa) {
			// Resume button: leaves pause, restarts the music paused when pausing, and starts the
			// 20-frame guard.
			if (x>=fBotonVolverX && y>=fBotonVolverY) {
				if (x<=(fBotonVolverX+(128*sprBotones.fEscalaX)) && y<=(fBotonVolverY+(128*sprBotones.fEscalaY))) {
					bPulsadoRaton=true;
					bPausa=false;
					iTmpPausa=20;
					if (global.bSonido) mp.start();
					if (global.bSonido) sonido.play(iSndClic, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
				}
			}
			if (x>=fBotonReiniX && y>=fBotonReiniY) {
				if (x<=(fBotonReiniX+(128*sprBotones.fEscalaX)) && y<=(fBotonReiniY+(128*sprBotones.fEscalaY))) {
					// Restart: starts the closing sweep towards the loading scene and stores
					// Continuar as 0, while still writing the current level to actual.niv.
					cortina.bBarriendo=true;
					cortina.iComando=Cortina.CMD_CARGANDO;
					guardarEstado(false);
					if (global.bSonido) sonido.play(iSndClic, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
				}
			}
			if (x>=fBotonPresX && y>=fBotonPresY) {
				// Requires iTmpPausa at 0, so this button ignores presses for 20 frames after
				// pausing.
				if (x<=(fBotonPresX+(128*sprBotones.fEscalaX)) && y<=(fBotonPresY+(128*sprBotones.fEscalaY)) && iTmpPausa==0) {
					cortina.bBarriendo=true;
					cortina.iComando=Cortina.CMD_PRESENTACION;
					iTmpPausa=20;
					if (global.bSonido) sonido.play(iSndClic, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
				}
			}
		}
		else {
			// The left button's range starts at x 0, not at fIzquierdaX, so any touch left of it
			// on those rows also counts.
			if (x>=0 && x<=(fIzquierdaX+(global.fEscalaX*128))) {
				if (y>=fIzquierdaY && y<=(fIzquierdaY+(global.fEscalaX*128))) {
					global.bIzquierda=true;
					global.bDerecha=false;
				}
			}
			
			if (x>=fDerechaX && x<=(fDerechaX+(global.fEscalaX*128))) {
				if (y>=fDerechaY && y<=(fDerechaY+(global.fEscalaX*128))) {
					global.bDerecha=true;
					global.bIzquierda=false;
				}
			}
			
			if (x>=fArribaX && x<=(fArribaX+(global.fEscalaX*128))) {
				if (y>=fArribaY && y<=(fArribaY+(global.fEscalaX*128))) {
					// Up and down only work when dibujarBotones found a TRAMPILLA beside Alfred in
					// the previous frame.
					if (bArriba) {
						global.bArriba=true;
						global.bAbajo=false;
					}
				}
			}
			
			if (x>=fAbajoX && x<=(fAbajoX+(global.fEscalaX*128))) {
				if (y>=fAbajoY && y<=(fAbajoY+(global.fEscalaX*128))) {
					if (bAbajo) {
						global.bArriba=false;
						global.bAbajo=true;	
					}
				}
			}
			
			// The take flag is only raised when dibujarBotones found something to take;
			// controlarEventos clears it once an item is taken.
			if (x>=fCogerX && x<=(fCogerX+(global.fEscalaX*128))) {
				if (y>=fCogerY && y<=(fCogerY+(global.fEscalaX*128))) {
					if (bEncimaPunal || bEncimaDiamante || bEncimaCarne || bEncimaSoporte) {
						global.bCoger=true;
					}
				}
			}
			
			// Pause button, tested as a square scaled by fEscalaX on both sides. Pausing stores
			// Continuar as 1 with the current level in actual.niv and pauses the music.
			if (x>=sprBotonPausa.fX && x<=(sprBotonPausa.fX+(sprBotonPausa.fEscalaX*128))) {
				if (y>=sprBotonPausa.fY && y<=(sprBotonPausa.fY+(sprBotonPausa.fEscalaX*128))) {
					bPausa=true;
					iTmpPausa=20;
					guardarEstado(true);
					mp.pause();
					if (global.bSonido) sonido.play(iSndClic, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
				}
			}
		}
	}
	
	/**
	 * Any release clears all five input flags, so Alfred moves only while a finger is down, and
	 * lifting one finger ends input from every button.
	 */
	public void alSoltar(float x,float y) {
		global.bArriba=false;
		global.bAbajo=false;
		global.bIzquierda=false;
		global.bDerecha=false;
		global.bCoger=false;
	}

	
	/**
	 * Per-frame logic: scene timers first, then, unless paused, Alfred's moves and pickups from
	 * the global flags, his own update, camera, compass, delivery and enemies, and last the
	 * countdowns.
	 */
	public void controlarEventos() {
		
		// iTmpGameOver is -1 when idle. controlarEstampado sets it to 60 after a lost fight, and
		// the curtain with CMD_GAMEOVER starts when it reaches 0.
		if (iTmpGameOver>0) {
			iTmpGameOver--;
			if (iTmpGameOver==0) {
				cortina.bBarriendo=true;
				cortina.iComando=Cortina.CMD_GAMEOVER;
			}
		}
		
		// Tested every frame once three diamonds are in, but the counter set to 60 at the third
		// delivery holds the completed curtain back until it reaches 0.
		if (iDiamantes==3 && iTmpCompletado==0) {
			cortina.bBarriendo=true;
			cortina.iComando=Cortina.CMD_COMPLETADO;
		}
		
		// While paused nothing below moves and iTmpSoporte is frozen; only iTmpPausa and
		// iTmpCompletado keep counting.
		if (!bPausa) {
			
			//*** MOVER A LA DERECHA ***
				
			if (global.bDerecha && alfred.iEstado==Alfred.QUIETO && nivel.piezas[alfred.mx+2][alfred.my]!=Nivel.PARED) {
				if (nivel.piezas[alfred.mx+2][alfred.my]!=Nivel.PARED2 && nivel.piezas[alfred.mx+2][alfred.my]!=Nivel.PARED3 && nivel.piezas[alfred.mx+2][alfred.my]!=Nivel.PARED4) {
					alfred.moverDerecha();
				}
			}
			
			//*** MOVER ABAJO ***
			
			if (global.bAbajo && bAbajo && alfred.iEstado==Alfred.QUIETO) {
				// bAbajo is cleared at once so a held press starts a single descent until
				// dibujarBotones sets it again.
				bAbajo=false;
				alfred.moverAbajo();
				iContadorAbajo=20;
			}
			
			//*** COGER ***	
			
			if (global.bCoger) {
				
				//PUNAL
				
				if (bEncimaPunal && !alfred.bPunal && !alfred.bDiamante) {
					// The dagger sits on the tile below Alfred, which becomes 0 when taken; it
					// cannot be taken while carrying a diamond or a dagger.
					nivel.piezas[alfred.mx][alfred.my+1]=0;
					alfred.bPunal=true;
					iContadorCoger=20;
					global.bCoger=false;
					if (global.bSonido) sonido.play(iSndEspada1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
				}
				
				//COGER DIAMANTE
				
				if (bEncimaDiamante && !alfred.bDiamante && iTmpSoporte==0) {
					// Taking the diamond leaves the empty stand code on Alfred's tile and drops
					// any dagger he held.
					nivel.piezas[alfred.mx][alfred.my]=Nivel.DIAMANTE_REC;
					alfred.bDiamante=true;
					alfred.bPunal=false;
					iContadorCoger=20;
					iTmpSoporte=60;
					global.bCoger=false;
					if (global.bSonido) sonido.play(iSndEsfuerzo, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
				}
				
				//DEJAR DIAMANTE
				
				if (bEncimaSoporte && alfred.bDiamante && iTmpSoporte==0) {
					// Placing writes the diamond code back onto the stand tile; the cooldown check
					// keeps this from undoing a pickup made earlier in this frame.
					nivel.piezas[alfred.mx][alfred.my]=Nivel.DIAMANTE;
					alfred.bDiamante=false;
					iContadorCoger=20;
					iTmpSoporte=60;
					global.bCoger=false;
					if (global.bSonido) sonido.play(iSndDejar1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
				}
				
				//CARNE
	
				if (bEncimaCarne) {
					// No heart limit is checked here because dibujarBotones only sets bEncimaCarne
					// while iCorazones is below 3, so meat raises hearts to at most 3; the redraw
					// flag rebuilds the heart counter.
					nivel.piezas[alfred.mx][alfred.my+1]=0;
					iCorazones++;
					sprCorazon.bActualizarSubsprites=true;
					iContadorCoger=20;
					global.bCoger=false;
					if (global.bSonido) sonido.play(iSndManzana1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
				}
			}

			//*** MOVER ARRIBA ***
		
			if (global.bArriba && bArriba && alfred.iEstado==Alfred.QUIETO) {
				bArriba=false;
				alfred.moverArriba();
				iContadorArriba=20;
			}
			
			//*** MOVER A LA IZQUIERDA ***
			
			if (global.bIzquierda && alfred.iEstado==Alfred.QUIETO && nivel.piezas[alfred.mx-1][alfred.my]!=Nivel.PARED) {
				if (nivel.piezas[alfred.mx-1][alfred.my]!=Nivel.PARED2 && nivel.piezas[alfred.mx-1][alfred.my]!=Nivel.PARED3 && nivel.piezas[alfred.mx-1][alfred.my]!=Nivel.PARED4) {
					alfred.moverIzquierda();
				}
			}
	
			// Alfred updates before the camera so controlarCamara reacts to his new position.
			alfred.controlar();
			
			controlarCamara();
			controlarBrujula();
			
			if (alfred.bDiamante) {
				comprobarCarretilla();
			}

			// The fight and stamp handlers are only driven while enemies exist; chocarEnemigos is
			// the only place in this class that starts a fight.
			if (iNumEne>0) {
				controlarEnemigos();
				chocarEnemigos();
				switch (alfred.iEstado) {
				case Alfred.PELEANDO:
					controlarPelea();
					break;
				case Alfred.ESTAMPADO:
					controlarEstampado();
					break;
				}
			}
		
			if (iTmpSoporte>0) iTmpSoporte--;
		}

		if (iTmpPausa>0) iTmpPausa--;
		if (iTmpCompletado>0) iTmpCompletado--;

	}
	
	/**
	 * Draws one frame back to front: level layers, Alfred, enemies, HUD, fight overlay, message,
	 * pause screen or buttons, then the sweep.
	 */
	public void dibujarSprites() {
		// nivel holds this same sprPiezas2 object through copiarSprites; its subsprite list is
		// cleared here and drawn in one batch after dibujarFondos, dibujar and dibujarAdornos.
		sprPiezas2.eliminarSubsprites();
		
		nivel.dibujarFondos();
		nivel.dibujar();
		nivel.dibujarAdornos();
		sprPiezas2.dibujarSubsprites();
		
		nivel.dibujar2();
		nivel.dibujarObjetos();
		
		// Alfred is hidden while paused because dibujarPausa draws his lying image instead.
		if (!bPausa) {
			alfred.dibujar();
			
			if (bAdmiracion) {
				dibujarAdmiracion();
			}
		}
		
		dibujarEnemigos();
		dibujarDiamantes();
		dibujarCorazones();
		dibujarHumos();
		dibujarBotonPausa();
		dibujarBrujula();

		switch (alfred.iEstado) {
		case Alfred.PELEANDO:
			dibujarPelea();
			break;
		case Alfred.ESTAMPADO:
			dibujarEstampado();
			break;
		}
		
		if (bMensaje) {
			dibujarMensaje();
		}
	
		// While paused dibujarBotones does not run, so the pickup and trapdoor flags keep their
		// values from the last unpaused frame.
		if (bPausa){ 
			dibujarPausa();
		}
		else {
			dibujarBotones();
		}
		
		// Every 1000 ms the frame count moves to ultimofps and restarts, so ultimofps holds the
		// frames drawn in the last full second.
		if (System.currentTimeMillis()-time>=1000) {
			ultimofps=fps;
			fps=0;
			time=System.currentTimeMillis();
		}
		
		// Drawn last so it covers everything; dibujarCortina also advances the sweep and switches
		// scenes.
		if (cortina.bBarriendo) dibujarCortina();

		fps++;
		
		if (iContadorFPS>0) {
			iContadorFPS--;
		}	
	}
	
	/**
	 * Sets global.fEscalaPieza to the tile width over the 64-unit art size, so a 96-pixel tile
	 * gives 1.5. Most sprites use that scale directly; the pause button and compass use it
	 * divided, and the HUD counters use a third of fEscalaX.
	 */
	private void calcularDimensiones() {
        global.fEscalaPieza=nivel.fAnchoPieza/64;                  
        // The tile width is cast to int before dividing, so the counts use a whole-pixel tile
        // size.
        nivel.iNumPieVer=(global.iAltoPantalla/(int)nivel.fAnchoPieza);
        nivel.iNumPieHor=(global.iAnchoPantalla/(int)nivel.fAnchoPieza);
        
        sprAlfred.fEscalaX=global.fEscalaPieza;
        sprAlfred.fEscalaY=global.fEscalaPieza;
        
        sprMomia.fEscalaX=global.fEscalaPieza;
        sprMomia.fEscalaY=global.fEscalaPieza;

        sprDiamanteMarcador.fEscalaX=global.fEscalaX/3.0f;
        sprDiamanteMarcador.fEscalaY=sprDiamanteMarcador.fEscalaX;

        sprCorazon.fEscalaX=global.fEscalaX/3.0f;
        sprCorazon.fEscalaY=sprCorazon.fEscalaX;

        sprBotones.fEscalaX=global.fEscalaPieza;
        sprBotones.fEscalaY=global.fEscalaPieza;

        sprPunal.fEscalaX=global.fEscalaPieza;
        sprPunal.fEscalaY=global.fEscalaPieza;
        
        sprDiamante.fEscalaX=global.fEscalaPieza;
        sprDiamante.fEscalaY=global.fEscalaPieza;

        sprHumo.fEscalaX=global.fEscalaPieza;
        sprHumo.fEscalaY=global.fEscalaPieza;

        sprPelea.fEscalaX=global.fEscalaPieza;
        sprPelea.fEscalaY=global.fEscalaPieza;
	
        sprEfectoRecoger.fEscalaX=global.fEscalaPieza;
        sprEfectoRecoger.fEscalaY=global.fEscalaPieza;
        
        sprBotonPausa.fEscalaX=global.fEscalaPieza/1.1f;
        sprBotonPausa.fEscalaY=global.fEscalaPieza/1.1f;

        sprPuerta.fEscalaX=global.fEscalaPieza;
        sprPuerta.fEscalaY=global.fEscalaPieza;
        
        sprCarretilla.fEscalaX=global.fEscalaPieza;
        sprCarretilla.fEscalaY=global.fEscalaPieza;

        sprBrujula.fEscalaX=global.fEscalaPieza/1.5f;
        sprBrujula.fEscalaY=global.fEscalaPieza/1.5f;

        sprCarne.fEscalaX=global.fEscalaPieza;
        sprCarne.fEscalaY=global.fEscalaPieza;
        
        sprNumeros.fEscalaX=global.fEscalaPieza;
        sprNumeros.fEscalaY=global.fEscalaPieza;
		}

	/**
	 * Positions and draws each visible mummy. The fX and fY stored here are what chocarEnemigos
	 * compares with Alfred on the next frame.
	 */
	private void dibujarEnemigos() {
		
		// Restored every frame because dibujarEstampado enlarges sprMomia while a won fight is
		// shown.
		sprMomia.fEscalaX=global.fEscalaPieza;
        sprMomia.fEscalaY=global.fEscalaPieza;
		
		for (int i=0;i<iNumEne;i++) {
			// PELEANDO and MUERTA are not drawn. MUERTA is set on a mummy caught in a fight.
			if (enemigos[i].iEstado!=Momia.PELEANDO && enemigos[i].iEstado!=Momia.MUERTA) {
				// Screen position is tile index times tile width minus the camera, plus the
				// sub-tile offset fDespX; vertically the saltos entry for the current frame lifts
				// the sprite.
				enemigos[i].fX=(enemigos[i].mx*nivel.fAnchoPieza)-nivel.fCamaraX+enemigos[i].fDespX;
				enemigos[i].fY=(enemigos[i].my*nivel.fAnchoPieza)-nivel.fCamaraY;
				
				sprMomia.fX=enemigos[i].fX;
				sprMomia.fY=enemigos[i].fY-enemigos[i].saltos[enemigos[i].iFotograma];
				
				if (enemigos[i].iDireccion==Global.IZQUIERDA) sprMomia.bGiroHorizontal=true;
				else sprMomia.bGiroHorizontal=false;
				
				if (enemigos[i].iEstado==Momia.DURMIENDO) {
					sprMomia.iTexAct=8;
					sprMomia.fY=enemigos[i].fY;
				}
				else {
					// A mummy faster than 2*fEscalaX, such as one chasing at the 4*fEscalaX set by
					// controlarEnemigos, uses the texture four after its walking frame.
					if (enemigos[i].fVelocidad>(2*global.fEscalaX)) sprMomia.iTexAct=enemigos[i].fotogramas[enemigos[i].iFotograma]+4;
					else sprMomia.iTexAct=enemigos[i].fotogramas[enemigos[i].iFotograma];
				}
				
				// Drawn only inside the screen widened by the negative margins; with fEscalaPieza
				// 1.5 a mummy up to 192 pixels past the left edge still draws.
				if (sprMomia.fX>=fMinMonPanX && sprMomia.fY>=fMinMonPanY && sprMomia.fX<=global.iAnchoPantalla && sprMomia.fY<=global.iAltoPantalla) {
					sprMomia.dibujar();
					
					// A sleeping mummy (DURMIENDO) draws texture 9 beside itself once iTmpZetas
					// reaches 15. It is offset by fIncZetaX towards the side it faces.
					if (enemigos[i].iEstado==Momia.DURMIENDO) {
						if (enemigos[i].iTmpZetas>=15) {
							if (enemigos[i].iDireccion==Global.DERECHA) sprMomia.fX+=fIncZetaX;
							else sprMomia.fX-=fIncZetaX;
							sprMomia.iTexAct=9;
							sprMomia.bGiroHorizontal=false;
							sprMomia.dibujar();
						}
					}
				}	
			}
		}
	}
	
	/**
	 * bAdmiracion is recomputed every frame. It is set when a walking mummy (ANDANDO) on Alfred's
	 * row faces him with no wall tile between them, and that mummy's speed doubles from 2 to 4
	 * times fEscalaX.
	 */
	private void controlarEnemigos() {

		bAdmiracion=false;
		
		for (int i=0;i<iNumEne;i++) {
			// Each mummy updates first, then only ANDANDO mummies are checked for a chase.
			enemigos[i].controlar();
			
			if (enemigos[i].iEstado==Momia.ANDANDO) {
				// On Alfred's row with Alfred QUIETO or ANDANDO the speed depends on the wall
				// scan; in every other case it returns to 2*fEscalaX. When a wall lies between
				// them the speed is left as it was.
				if (enemigos[i].my==alfred.my && (alfred.iEstado==Alfred.QUIETO || alfred.iEstado==Alfred.ANDANDO)) {
					boolean bParedMedio=false;
					
					if (alfred.mx>enemigos[i].mx) {
						// The scan covers every column between the two, both ends included.
						for (int a=enemigos[i].mx;a<=alfred.mx;a++) {
							if (nivel.piezas[a][alfred.my]==Nivel.PARED || nivel.piezas[a][alfred.my]==Nivel.PARED2 || nivel.piezas[a][alfred.my]==Nivel.PARED3 || nivel.piezas[a][alfred.my]==Nivel.PARED4) {
								bParedMedio=true;
							}
						}						
					}
					else {
						for (int a=alfred.mx;a<=enemigos[i].mx;a++) {
							if (nivel.piezas[a][alfred.my]==Nivel.PARED || nivel.piezas[a][alfred.my]==Nivel.PARED2 || nivel.piezas[a][alfred.my]==Nivel.PARED3 || nivel.piezas[a][alfred.my]==Nivel.PARED4) {
								bParedMedio=true;
							}
						}
					}
					
					if (!bParedMedio) {
						// A mummy chases only when it faces Alfred: facing right with Alfred to
						// its right, or facing left with Alfred to its left.
						if (enemigos[i].iDireccion==Global.DERECHA) {
							if (enemigos[i].mx<alfred.mx) {
								enemigos[i].fVelocidad=4*global.fEscalaX;
								bAdmiracion=true;
							}
							else enemigos[i].fVelocidad=2*global.fEscalaX;
						}
						else {
							if (enemigos[i].mx>alfred.mx) {
								enemigos[i].fVelocidad=4*global.fEscalaX;
								bAdmiracion=true;
							}
							else enemigos[i].fVelocidad=2*global.fEscalaX;
						}
					}
				}
				else enemigos[i].fVelocidad=2*global.fEscalaX;
			}
		}
		
		// Edge-triggered: the sound plays on the first frame any mummy chases and again only after
		// a frame with none.
		if (bAdmiracion) {
			if (!bSonidoMomia) {
				bSonidoMomia=true;
				if (global.bSonido) sonido.play(iSndZombie2, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
			}
		}
		else {
			if (bSonidoMomia) {
				bSonidoMomia=false;
			}
		}
	}
	
	/**
	 * Draws the three-slot diamond counter. The subsprite list is rebuilt only when
	 * bActualizarSubsprites is set, by comprobarCarretilla or dibujarMensaje; otherwise the cached
	 * list is redrawn.
	 */
	private void dibujarDiamantes() {

		if (sprDiamanteMarcador.bActualizarSubsprites) {
			sprDiamanteMarcador.eliminarSubsprites();
			
			sprDiamanteMarcador.fX=fDiamanteX;
			sprDiamanteMarcador.fY=fDiamanteY;

			for (int i=1;i<=3;i++) {
				// Filled slots take source x 0 and empty ones x 128; with iDiamantes at 1, slot 1
				// is filled and slots 2 and 3 are empty.
				if (i<=iDiamantes) {
					sprDiamanteMarcador.crearSubsprite(sprDiamanteMarcador.fX, sprDiamanteMarcador.fY, sprDiamanteMarcador.fEscalaX*128, sprDiamanteMarcador.fEscalaX*128, 0, 0, 128, 128);
				}
				else {
					sprDiamanteMarcador.crearSubsprite(sprDiamanteMarcador.fX, sprDiamanteMarcador.fY, sprDiamanteMarcador.fEscalaX*128, sprDiamanteMarcador.fEscalaX*128, 128, 0, 128, 128);
				}
				sprDiamanteMarcador.fX+=fIncDiamante;
			}
			sprDiamanteMarcador.dibujarSubsprites();
			sprDiamanteMarcador.bActualizarSubsprites=false;
		}
		else {
			sprDiamanteMarcador.dibujarSubsprites();
		}
	}
	
	/**
	 * Same cache scheme for hearts, rebuilt when a fight or meat changes iCorazones. There are
	 * three slots, so 0 shows all of them empty.
	 */
	private void dibujarCorazones() {

		if (sprCorazon.bActualizarSubsprites) {
			sprCorazon.eliminarSubsprites();
			
			sprCorazon.fX=fCorazonX;
			sprCorazon.fY=fCorazonY;
			
			for (int i=1;i<=3;i++) {
				if (i<=iCorazones) {
					sprCorazon.crearSubsprite(sprCorazon.fX, sprCorazon.fY, sprCorazon.fEscalaX*128, sprCorazon.fEscalaX*128, 0, 0, 128, 128);
				}
				else {
					sprCorazon.crearSubsprite(sprCorazon.fX, sprCorazon.fY, sprCorazon.fEscalaX*128, sprCorazon.fEscalaX*128, 128, 0, 128, 128);
				}
				sprCorazon.fX+=fIncCorazon;
			}
			sprCorazon.dibujarSubsprites();
			sprCorazon.bActualizarSubsprites=false;
		}
		else {
			sprCorazon.dibujarSubsprites();
		}
	}

	/**
	 * Rebuilds the control buttons every unpaused frame and, along the way, sets the button
	 * positions and the bEncima, bAbajo and bArriba flags that alPulsar and controlarEventos read.
	 */
	private void dibujarBotones() {
		sprBotones.eliminarSubsprites();
		
		fIzquierdaX=10*global.fEscalaX;
		fIzquierdaY=global.iAltoPantalla-(183*sprBotones.fEscalaX);
		
		sprBotones.fX=fIzquierdaX;
		sprBotones.fY=fIzquierdaY;
		
		// An arrow shows its pressed image, source row 128, while Alfred walks that way.
		if (alfred.iEstado==Alfred.ANDANDO && alfred.iDireccion==Global.IZQUIERDA) {
			sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 0, 128, 128, 128);
		}
		else {
			sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 0, 0, 128, 128);
		}

		fDerechaX=120*global.fEscalaX;
		fDerechaY=global.iAltoPantalla-(145*sprBotones.fEscalaX);
		
		sprBotones.fX=fDerechaX;
		sprBotones.fY=fDerechaY;
		
		if (alfred.iEstado==Alfred.ANDANDO && alfred.iDireccion==Global.DERECHA) {
			sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 128, 128, 128, 128);
		}
		else {
			sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 128, 0, 128, 128);
		}
		
		// PUNAL or CARNE below Alfred can be taken. On his own tile, DIAMANTE is a stand with a
		// diamond, and DIAMANTE_REC is an empty stand.
		if (nivel.piezas[alfred.mx][alfred.my+1]==Nivel.PUNAL) {
			if (!alfred.bPunal) {
				sprBotones.iTexAct=5;

				// Take, down and up all sit at the same spot, 190 by 145 scaled units in from the
				// bottom right; which press acts depends on the flags set alongside them.
				fCogerX=global.iAnchoPantalla-(190*sprBotones.fEscalaX);
				fCogerY=global.iAltoPantalla-(145*sprBotones.fEscalaX);
				
				sprBotones.fX=fCogerX;
				sprBotones.fY=fCogerY;
				
				sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 512, 0, 128, 128);
				bEncimaPunal=true;
			}
		}
		else bEncimaPunal=false;
	
		if (nivel.piezas[alfred.mx][alfred.my+1]==Nivel.CARNE) {
			if (iCorazones<3) {
				sprBotones.iTexAct=5;

				fCogerX=global.iAnchoPantalla-(190*sprBotones.fEscalaX);
				fCogerY=global.iAltoPantalla-(145*sprBotones.fEscalaX);
				
				sprBotones.fX=fCogerX;
				sprBotones.fY=fCogerY;
				
				sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 512, 0, 128, 128);
				bEncimaCarne=true;
			}
		}
		else bEncimaCarne=false;
		
		if (nivel.piezas[alfred.mx][alfred.my]==Nivel.DIAMANTE) {
			if (!alfred.bDiamante) {
				sprBotones.iTexAct=5;
	
				fCogerX=global.iAnchoPantalla-(190*sprBotones.fEscalaX);
				fCogerY=global.iAltoPantalla-(145*sprBotones.fEscalaX);
				
				sprBotones.fX=fCogerX;
				sprBotones.fY=fCogerY;
				
				sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 512, 0, 128, 128);
				bEncimaDiamante=true;
			}
		}
		else bEncimaDiamante=false;
		
		if (nivel.piezas[alfred.mx][alfred.my]==Nivel.DIAMANTE_REC) {
			if (alfred.bDiamante) {
				sprBotones.iTexAct=5;
	
				fCogerX=global.iAnchoPantalla-(190*sprBotones.fEscalaX);
				fCogerY=global.iAltoPantalla-(145*sprBotones.fEscalaX);
				
				sprBotones.fX=fCogerX;
				sprBotones.fY=fCogerY;
				
				sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 512, 0, 128, 128);
				bEncimaSoporte=true;
			}
		}
		else bEncimaSoporte=false;
		
		// After a take the pressed take image stays for 20 frames, counted down here rather than
		// in controlarEventos.
		if (iContadorCoger>0) {
			sprBotones.iTexAct=10;

			fCogerX=global.iAnchoPantalla-(190*sprBotones.fEscalaX);
			fCogerY=global.iAltoPantalla-(145*sprBotones.fEscalaX);
			
			sprBotones.fX=fCogerX;
			sprBotones.fY=fCogerY;
			
			sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 512, 128, 128, 128);
			iContadorCoger--;
		}
		
		// A TRAMPILLA three rows below enables down, and one row above enables up. The flag is set
		// even when the button is not drawn, but controlarEventos also requires QUIETO.
		if (nivel.piezas[alfred.mx][alfred.my+3]==Nivel.TRAMPILLA) {
			if (alfred.iEstado==Alfred.QUIETO) {
				sprBotones.iTexAct=4;
				
				fAbajoX=global.iAnchoPantalla-(190*sprBotones.fEscalaX);
				fAbajoY=global.iAltoPantalla-(145*sprBotones.fEscalaX);
				
				sprBotones.fX=fAbajoX;
				sprBotones.fY=fAbajoY;
				
				sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 384, 0, 128, 128);
			}
			bAbajo=true;
		}
		else bAbajo=false;
		
		// iContadorAbajo and iContadorArriba, started at 20 by a move, show the pressed image and
		// count down here.
		if (iContadorAbajo>0) {
			sprBotones.iTexAct=9;
			sprBotones.fX=global.iAnchoPantalla-(190*sprBotones.fEscalaX);
			sprBotones.fY=global.iAltoPantalla-(145*sprBotones.fEscalaX);
			sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 384, 128, 128, 128);
			iContadorAbajo--;
		}
		
		if (nivel.piezas[alfred.mx][alfred.my-1]==Nivel.TRAMPILLA) {
			if (alfred.iEstado==Alfred.QUIETO) {
				sprBotones.iTexAct=3;

				fArribaX=global.iAnchoPantalla-(190*sprBotones.fEscalaX);
				fArribaY=global.iAltoPantalla-(145*sprBotones.fEscalaX);
				
				sprBotones.fX=fArribaX;
				sprBotones.fY=fArribaY;
				
				sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 256, 0, 128, 128);
			}
			bArriba=true;
		}
		else bArriba=false;
		
		if (iContadorArriba>0) {
			sprBotones.iTexAct=8;
			sprBotones.fX=global.iAnchoPantalla-(190*sprBotones.fEscalaX);
			sprBotones.fY=global.iAltoPantalla-(145*sprBotones.fEscalaX);
			sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 256, 128, 128, 128);
			iContadorArriba--;
		}
		
		sprBotones.dibujarSubsprites();
	}

	/**
	 * Gives nivel and alfred the same Sprite objects, so scale or texture changes made in this
	 * class, as in dibujarEstampado and dibujarPausa, apply to those objects too.
	 */
	private void copiarSprites() {
		nivel.sprPiezas=sprPiezas;
		nivel.sprPiezas2=sprPiezas2;
		nivel.sprPunal=sprPunal;
		nivel.sprDiamante=sprDiamante;
		nivel.sprEfectoRecoger=sprEfectoRecoger;
		nivel.sprPuerta=sprPuerta;
		nivel.sprCarretilla=sprCarretilla;
		nivel.sprCarne=sprCarne;
		
		alfred.sprAlfred=sprAlfred;
		alfred.sprBotones=sprBotones;
		
	}
	
	/**
	 * Horizontal scroll follows Alfred by his own speed when he is right of the middle, or left of
	 * 200 scaled units while the camera is above 0; the background moves half as fast and resets
	 * to 0 after half a screen. Vertical scroll moves a fixed 2*fEscalaX per frame, 3 pixels at
	 * fEscalaX 1.5.
	 */
	private void controlarCamara() {
		if (alfred.fX>(global.iAnchoPantalla/2)) {
			nivel.fCamaraX+=alfred.fVelocidad;
			nivel.fFondoX-=alfred.fVelocidad/2.0f;
			if (nivel.fFondoX<(-global.iAnchoPantalla/2)) {
				nivel.fFondoX=0;
			}
		}
		if (alfred.fX<(200*global.fEscalaX) && nivel.fCamaraX>0) {
			nivel.fCamaraX-=alfred.fVelocidad;
			nivel.fFondoX+=alfred.fVelocidad/2.0f;
			if (nivel.fFondoX>(iAnchoPantalla/2)) {
				nivel.fFondoX=0;
			}
		}
		if (alfred.fY>(global.iAltoPantalla/2)-(100*global.fEscalaX)) {
			nivel.fCamaraY+=(2*global.fEscalaX);
			nivel.fFondoY-=(1*global.fEscalaX);
			if (nivel.fFondoY<-global.iAltoPantalla) {
				nivel.fFondoY=0;
			}
		}
		if (alfred.fY<(150*global.fEscalaX) && nivel.fCamaraY>0) {
			nivel.fCamaraY-=(2*global.fEscalaX);
			nivel.fFondoY+=(1*global.fEscalaX);
			if (nivel.fFondoY>global.iAltoPantalla) {
				nivel.fFondoY=0;
			}
		}
	}
	
	/**
	 * Batches every visible puff from Alfred and all enemies into one subsprite list; d counts
	 * them so nothing is drawn when none is on screen.
	 */
	private void dibujarHumos() {
		int d=0; 
			sprHumo.eliminarSubsprites();
			
			for (int w=0;w<Global.MAX_HUMOS;w++) {
				if (alfred.humos[w].bActivo) {
					float x=alfred.humos[w].fX-nivel.fCamaraX;
					float y=alfred.humos[w].fY-nivel.fCamaraY;
			
					if (x>=0 && y>=0 && x<=global.iAnchoPantalla && y<=global.iAltoPantalla) {
					
						sprHumo.fX=x;
						sprHumo.fY=y;
			
						sprHumo.iTexAct=alfred.humos[w].iFotograma;
			
						sprHumo.fEscalaX=alfred.humos[w].fEscala;
						sprHumo.fEscalaY=alfred.humos[w].fEscala;
			
						// Puff frames count from 1: frame 3 takes source x 128 from the 64-unit
						// strip. Each puff sets its own scale before its subsprite is made.
						sprHumo.crearSubsprite(sprHumo.fX, sprHumo.fY, sprHumo.fEscalaX*64, sprHumo.fEscalaX*64, (sprHumo.iTexAct-1)*64, 0, 64, 64);
						d++;
					}
				}
			}
		
		for (int i=0;i<iNumEne;i++) {
			for (int w=0;w<Enemigo.MAX_HUMOS;w++) {
				if (enemigos[i].humos[w].bActivo) {
					float x=enemigos[i].humos[w].fX-nivel.fCamaraX;
					float y=enemigos[i].humos[w].fY-nivel.fCamaraY;
			
					if (x>=0 && y>=0 && x<=global.iAnchoPantalla && y<=global.iAltoPantalla) {
						sprHumo.fX=x;
						sprHumo.fY=y;
			
						sprHumo.iTexAct=enemigos[i].humos[w].iFotograma;
			
						sprHumo.fEscalaX=enemigos[i].humos[w].fEscala;
						sprHumo.fEscalaY=enemigos[i].humos[w].fEscala;
			
						sprHumo.crearSubsprite(sprHumo.fX, sprHumo.fY, sprHumo.fEscalaX*64, sprHumo.fEscalaX*64, (sprHumo.iTexAct-1)*64, 0, 64, 64);
						d++;	
					}
				}
			}
		}
		
		if (d>0) sprHumo.dibujarSubsprites();
	}
	
	/**
	 * A fight starts when a point one tile into Alfred, at fX plus 64*fEscalaPieza, lies within a
	 * 128-unit-wide mummy on the same row. Only mummies in states below DURMIENDO that are on
	 * screen count.
	 */
	private void chocarEnemigos() {
		if (alfred.iEstado==Alfred.ANDANDO || alfred.iEstado==Alfred.QUIETO) {
			for (int i=0;i<iNumEne;i++) {
				// fX and fY come from dibujarEnemigos on the previous frame, so a mummy with
				// either at 0 or less is not tested.
				if (enemigos[i].iEstado<Momia.DURMIENDO && enemigos[i].fX>0 && enemigos[i].fY>0) {
					float fAlfredX=alfred.fX+(64*global.fEscalaPieza);
					
					if (fAlfredX>=enemigos[i].fX && fAlfredX<=((enemigos[i].fX)+(128*global.fEscalaPieza))) {
						if (alfred.my==enemigos[i].my) {
							if (alfred.iEstado!=Alfred.SUBIENDO1 && alfred.iEstado!=Alfred.SUBIENDO2) {
					
								if (alfred.iEstado!=Alfred.BAJANDO) {
					
									alfred.iEstado=Alfred.PELEANDO;
									// The mummy becomes MUERTA at once, so dibujarEnemigos hides
									// it while the fight image is drawn at Alfred.
									enemigos[i].iEstado=Momia.MUERTA;
									iFotoPelea=0;
					
									if (enemigos[i].fVelocidad>(2*global.fEscalaX)) bMomiaCabreada=true;
									else bMomiaCabreada=false;
					
									// The outcome is fixed here: the fight costs 1 heart with the
									// dagger and 2 without, and Alfred wins only if hearts remain.
									// With 2 hearts and no dagger, 2-2 is 0 and he loses; with the
									// dagger, 2-1 is 1 and he wins. The dagger is spent either
									// way.
									if (alfred.bPunal) {
										if (iCorazones-1>0) alfred.bGanaPelea=true;
										else alfred.bGanaPelea=false;
										iQuitarCorazones=1;
									}
									else {
										if (iCorazones-2>0) alfred.bGanaPelea=true;
										else alfred.bGanaPelea=false;
										iQuitarCorazones=2;
									}
									alfred.bPunal=false;
									
									alfred.bContento=alfred.bGanaPelea;
									alfred.iFotograma=0;
					
									if (!alfred.bContento) alfred.bMuerto=true;
									
									if (global.bSonido) sonido.play(iSndPatada1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void dibujarPelea() {
		sprPelea.fX=alfred.fX-(30*global.fEscalaX);
		sprPelea.fY=alfred.fY;
		sprPelea.dibujar();
	}
	
	/**
	 * Every 21st call swaps fight textures 1 and 2 and advances iFotoPelea; the sixth advance,
	 * after 126 frames, switches Alfred to ESTAMPADO, subtracts the hearts chosen in
	 * chocarEnemigos, clamped at 0, and starts the stamp animation.
	 */
	private void controlarPelea() {
		iContadorPelea++;
		if (iContadorPelea>20) {
			iContadorPelea=0;

			if (sprPelea.iTexAct==1) sprPelea.iTexAct=2;
			else sprPelea.iTexAct=1;
			
			iFotoPelea++;
			if (iFotoPelea>5) {
				alfred.iEstado=Alfred.ESTAMPADO;
				iContadorEstampado=0;
				iEstadoEstampado=CRECIENDO;
				fEscalaEstampado=1*global.fEscalaPieza;
				fCayendoY=0;

				iCorazones=iCorazones-iQuitarCorazones;
				sprCorazon.bActualizarSubsprites=true;
				if (iCorazones<0) iCorazones=0;
				
				if (global.bSonido) {
					sonido.play(iSndSalto1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
					if (alfred.bGanaPelea) sonido.play(iSndZombie1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
					else sonido.play(iSndRecibiendo1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
				}
				
			}
			
			// Steps 1 to 5 each play a kick sound; step 6 has no case because the end sounds above
			// play then.
			if (global.bSonido) {
				switch (iFotoPelea) {
					case 1: sonido.play(iSndPatada3, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1); break;
					case 2: sonido.play(iSndPatada1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1); break;
					case 3: sonido.play(iSndPatada2, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1); break;
					case 4: sonido.play(iSndPatada3, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1); break;
					case 5: sonido.play(iSndPatada1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1); break;
				}
			}			
		}
	}
	
	/**
	 * Shows the fight's loser on a centred 180-unit box: Alfred's texture 7 when he lost, the
	 * mummy's texture 4 when he won, scaled by fEscalaEstampado and shifted by fCayendoY.
	 * controlarEstampado restores both scales at the end.
	 */
	private void dibujarEstampado() {
		if (!alfred.bGanaPelea) {
			sprAlfred.bGiroHorizontal=false;
			sprAlfred.iTexAct=7;
	
			sprAlfred.fX=((global.iAnchoPantalla-(int)(180*global.fEscalaX))/2);
			sprAlfred.fY=((global.iAltoPantalla-(int)(180*global.fEscalaX))/2)+fCayendoY;
	
			sprAlfred.fEscalaX=fEscalaEstampado;
			sprAlfred.fEscalaY=fEscalaEstampado;
			
			sprAlfred.dibujar();
		}
		else {
			sprMomia.bGiroHorizontal=false;
			sprMomia.iTexAct=4;

			sprMomia.fX=((global.iAnchoPantalla-(int)(180*global.fEscalaX))/2);
			sprMomia.fY=((global.iAltoPantalla-(int)(180*global.fEscalaX))/2)+fCayendoY;

			sprMomia.fEscalaX=fEscalaEstampado;
			sprMomia.fEscalaY=fEscalaEstampado;
			
			sprMomia.dibujar();
		}
	}

	/**
	 * CRECIENDO adds 0.02*fEscalaX to the scale and raises the image 2*fEscalaX per frame, so
	 * after 16 frames the scale is fEscalaPieza plus 0.32*fEscalaX and the offset is -32*fEscalaX.
	 * CAYENDO then drops it 5*fEscalaX per frame for 100 frames.
	 */
	private void controlarEstampado() {
		switch (iEstadoEstampado) {
		case CRECIENDO:
				iContadorEstampado++;
				fEscalaEstampado+=(0.02*global.fEscalaX);	
				fCayendoY-=2*global.fEscalaX;
				if (iContadorEstampado>15) {
					iEstadoEstampado=CHOCADO;
					iContadorEstampado=0;
					if (global.bSonido) sonido.play(iSndPatada3, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
				}
			break;
		case CHOCADO:
				iContadorEstampado++;
				if (iContadorEstampado>20) {
					iEstadoEstampado=CAYENDO;
					if (global.bSonido) sonido.play(iSndCristal, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
				}
			break;
		case CAYENDO:
				iContadorEstampado++;
				fCayendoY+=(5*global.fEscalaX);
				
				if (iContadorEstampado>120) {
	
					// Returning Alfred to QUIETO ends the stamp, because controlarEventos only
					// calls this in ESTAMPADO; a lost fight also starts the 60-frame game over
					// timer.
					alfred.iEstado=Alfred.QUIETO;
					alfred.bContento=false;
					
					sprAlfred.fEscalaX=1*global.fEscalaPieza;
					sprAlfred.fEscalaY=1*global.fEscalaPieza;
					
					sprMomia.fEscalaX=1*global.fEscalaPieza;
					sprMomia.fEscalaY=1*global.fEscalaPieza;
					
					if (!alfred.bGanaPelea) iTmpGameOver=60;
					}
			break;
		}
	}
	
	/**
	 * Scans nine rows, y 6, 10 and so on up to 38, from column 1 to iAnchoNivel-10. Each wall tile
	 * with an empty tile to its right gets a mummy two columns to its right about half the time,
	 * since Math.random()*10 exceeds 5 with even odds, up to 49 mummies.
	 */
	private void inventarEnemigos() {
		int y=6;
		
		for (int i=1;i<=9;i++) {
			for (int x=1;x<=nivel.iAnchoNivel-10;x++) {
				if (nivel.piezas[x][y]==Nivel.PARED || nivel.piezas[x][y]==Nivel.PARED2 || nivel.piezas[x][y]==Nivel.PARED3 || nivel.piezas[x][y]==Nivel.PARED4) {
					if (nivel.piezas[x+1][y]==0) {
						if (Math.random()*10>5) {
							if (iNumEne<49) {
								// no enemies within 20 tiles of Alfred on his own row
								boolean bLejos=true;
								int mxMomia=(x+2);
								if (alfred.my==y) {
									if (mxMomia>alfred.mx) bLejos=((mxMomia-alfred.mx)>=20);
									else bLejos=((alfred.mx-mxMomia)>=20);
								}
								if (bLejos) {
									iNumEne++;
									enemigos[iNumEne-1]=new Momia(mxMomia,y,nivel,global);
								}
							}
						}
					}
				}
			}
			y+=4;
		}
	}
	
	/**
	 * Places the pause button 138 scaled units from the right edge and 5 from the top; alPulsar
	 * reads sprBotonPausa.fX and fY for its hit test.
	 */
	private void dibujarBotonPausa() {
		sprBotonPausa.fX=global.iAnchoPantalla-(138*global.fEscalaPieza);
		sprBotonPausa.fY=5*global.fEscalaPieza;
		sprBotonPausa.dibujar();				
	}	
	
	/**
	 * Covers the screen with one 64-unit tile from sprPiezas2 stretched to screen size, draws
	 * Alfred lying at fAcostadoX and fAcostadoY, then three buttons 200 units below him, starting
	 * 100 units to his left and 145 units apart.
	 */
	private void dibujarPausa() {
		sprPiezas2.eliminarSubsprites();
		
		sprPiezas2.fX=0;
		sprPiezas2.fY=0;
		sprPiezas2.fEscalaX=(global.iAnchoPantalla/64.0f);
		sprPiezas2.fEscalaY=(global.iAltoPantalla/64.0f);
		sprPiezas2.crearSubsprite(sprPiezas2.fX, sprPiezas2.fY, (global.iAnchoPantalla), (global.iAltoPantalla), 0, 64, 64, 64);
		sprPiezas2.dibujarSubsprites();
		
		sprAlfred.fX=fAcostadoX;
		sprAlfred.fY=fAcostadoY;
		sprAlfred.bGiroHorizontal=false;
		sprAlfred.iTexAct=11;
		sprAlfred.dibujar();
		
		sprBotones.eliminarSubsprites();
		
		// Left to right the buttons are presentation, restart and resume, matching the hit tests
		// in alPulsar, which read the corners stored here.
		fBotonPresX=sprAlfred.fX-(100*global.fEscalaPieza);
		fBotonPresY=sprAlfred.fY+(200*global.fEscalaPieza);
		
		sprBotones.fX=fBotonPresX;
		sprBotones.fY=fBotonPresY;
		sprBotones.iTexAct=11;
		sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 0, 256, 128, 128);
		
		sprBotones.fX+=(145*global.fEscalaPieza);
		fBotonReiniX=sprBotones.fX;
		fBotonReiniY=fBotonPresY;
		sprBotones.iTexAct=12;
		sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 128, 256, 128, 128);

		sprBotones.fX+=(145*global.fEscalaPieza);
		fBotonVolverX=sprBotones.fX;
		fBotonVolverY=fBotonPresY;
		sprBotones.iTexAct=2;
		sprBotones.crearSubsprite(sprBotones.fX, sprBotones.fY, sprBotones.fEscalaX*128, sprBotones.fEscalaX*128, 128, 0, 128, 128);

		sprBotones.dibujarSubsprites();
	}
	
	/**
	 * Closing: the sweep widens by fAnchoBarrido each frame from 0 until it reaches the screen
	 * width plus three steps. With a 1920-pixel screen and fEscalaX 1.5 the step is 96, so it
	 * closes on the 23rd frame at 2208; both audio objects are then released and the scene
	 * switches by iComando.
	 */
	private void dibujarCortina() {
		sprBarrido.fX=cortina.fInicioBarridoX;
		sprBarrido.fEscalaX=(cortina.fBarridoX/64);
		sprBarrido.dibujar();
		
		if (!cortina.bAbriendoCortina) {
			cortina.fBarridoX+=cortina.fAnchoBarrido;
			if (cortina.fBarridoX>=(global.iAnchoPantalla+(cortina.fAnchoBarrido*3))) {
				
				cortina.bCerrada=true;
				mp.release();
				sonido.release();
				
				switch (cortina.iComando) {
				case Cortina.CMD_PRESENTACION:
					global.irAEscena(Global.PRESENTACION); 
					break;
				case Cortina.CMD_CARGANDO:
					global.irAEscena(Global.CARGANDO); 
					break;
				case Cortina.CMD_COMPLETADO:
					global.irAEscena(Global.COMPLETADO); 
					break;
				case Cortina.CMD_GAMEOVER:
					global.irAEscena(Global.GAMEOVER);
					break;
				}
			}
		}
		else {
			// Opening: the sweep's left edge moves right one step per frame; past the screen plus
			// two steps the curtain resets and the music starts once, if sound is on.
			cortina.fInicioBarridoX+=cortina.fAnchoBarrido;
			if (cortina.fInicioBarridoX>=(global.iAnchoPantalla+(cortina.fAnchoBarrido*2))) {
				cortina.bBarriendo=false;
				cortina.fInicioBarridoX=0;
				cortina.fBarridoX=0;
				cortina.bAbriendoCortina=false;
				bCargandoNivel=false;
				if (!bSonandoMusica) {
					fVolumen=1;
					mp.setVolume(fVolumen, fVolumen);
					bSonandoMusica=true;
					try {
						if (bMusicaParada) {
							mp.prepare();
							mp.seekTo(0);
						}
						if (global.bSonido) mp.start();
						bMusicaParada=false;
					}
					catch (Exception e) {
						
					}
				}
			}
		}
	}
	
	/**
	 * CARRETILLA1 to CARRETILLA4 are the cart. A delivery raises the cart tile code by one,
	 * empties the original stand at mxDiamante/myDiamante and asks nivel to place the next diamond.
	 */
	private void comprobarCarretilla() {
		if (nivel.piezas[alfred.mx][alfred.my]>=Nivel.CARRETILLA1 && nivel.piezas[alfred.mx][alfred.my]<=Nivel.CARRETILLA4) {
			
			alfred.bDiamante=false;
			iDiamantes++;
			sprDiamanteMarcador.bActualizarSubsprites=true;
			nivel.iTmpRecoger=30;
			
			nivel.piezas[alfred.mx][alfred.my]++;
			nivel.piezas[nivel.mxDiamante][nivel.myDiamante]=0;
			
			nivel.inventarDiamantes();
			
			if (iDiamantes==3) {
				iTmpCompletado=60;
			}
			
			if (global.bSonido) sonido.play(iSndDejar1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1);
		}
	}
	
	private void dibujarBrujula() {
		sprBrujula.fX=(global.iAnchoPantalla-(sprBrujula.fEscalaX*128))/2;
		sprBrujula.fY=10*global.fEscalaX;
		sprBrujula.dibujar();
	}
	
	/**
	 * While Alfred carries a diamond the compass cycles textures 1 to 4, one step every five
	 * frames. Otherwise it compares columns first, then rows: Alfred in column 10 with the diamond
	 * in column 10 on a larger row gives texture 2.
	 */
	private void controlarBrujula() {
		if (alfred.bDiamante) {
			iTmpBrujula++;
			if (iTmpBrujula>4) {
				iTmpBrujula=0;

				iBrujula++;
				if (iBrujula>4) iBrujula=1;
				sprBrujula.iTexAct=iBrujula;
			}
		}
		else {
			if (alfred.mx<nivel.mxDiamante) 		sprBrujula.iTexAct=1;
			else if (alfred.mx>nivel.mxDiamante) 	sprBrujula.iTexAct=3;
			else if (alfred.my<nivel.myDiamante) 	sprBrujula.iTexAct=2;
			else 									sprBrujula.iTexAct=4;
		}
	}
	
	/**
	 * Reuses sprAlfred with texture 12 at the fAdmiracion offset; dibujarSprites calls it right
	 * after alfred.dibujar, so the texture change comes after Alfred is drawn.
	 */
	private void dibujarAdmiracion() {
		sprAlfred.fX=alfred.fX+fAdmiracionX;
		sprAlfred.fY=alfred.fY+fAdmiracionY;
		sprAlfred.iTexAct=12;
		sprAlfred.dibujar();
	}
	
	/**
	 * Draws a value from 0 to 99 as two digits, the second 33*fEscalaX to the right; the texture
	 * is the digit plus 1, so 47 uses textures 5 and 8. Other values draw nothing.
	 */
	private void escribirNumero(int x,int y,int numero) {
		if (numero<0 || numero>99) return;
		sprNumeros.fX=x;
		sprNumeros.fY=y;
		sprNumeros.iTexAct=(numero/10)+1;
		sprNumeros.dibujar();
		sprNumeros.fX+=(33*global.fEscalaX);
		sprNumeros.iTexAct=(numero%10)+1;
		sprNumeros.dibujar();
	}
	
	/**
	 * From API 21 the SoundPool is built with game usage attributes, before that with the older
	 * constructor; both allow 15 streams. Sounds load in order, and an IOException stops the rest,
	 * leaving their ids at -1.
	 */
	private void cargarSonidos() 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes audioAttributes;
			SoundPool.Builder builder;
			
			audioAttributes = new AudioAttributes.Builder()
			        .setUsage(AudioAttributes.USAGE_GAME)
			        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			        .build();

			builder=new SoundPool.Builder();
			builder.setAudioAttributes(audioAttributes);
			builder.setMaxStreams(15);
			sonido=builder.build();
		}
		else {
			sonido=new SoundPool(15, AudioManager.STREAM_MUSIC,0);
		}

		AssetFileDescriptor af;

		try {
			af=assetMgr.openFd("snd/patada1.wav");
			iSndPatada1=sonido.load(af, 1);
			af.close();

			af=assetMgr.openFd("snd/patada2.wav");
			iSndPatada2=sonido.load(af, 1);
			af.close();

			af=assetMgr.openFd("snd/patada3.wav");
			iSndPatada3=sonido.load(af, 1);
			af.close();

			af=assetMgr.openFd("snd/recibiendo1.wav");
			iSndRecibiendo1=sonido.load(af, 1);
			af.close();
			
			af=assetMgr.openFd("snd/zombie1.wav");
			iSndZombie1=sonido.load(af, 1);
			af.close();
			
			af=assetMgr.openFd("snd/zombie2.wav");
			iSndZombie2=sonido.load(af, 1);
			af.close();

			af=assetMgr.openFd("snd/caida4.wav");
			iSndCaida4=sonido.load(af, 1);
			af.close();

			af=assetMgr.openFd("snd/salto1.wav");
			iSndSalto1=sonido.load(af, 1);
			af.close();
			
			af=assetMgr.openFd("snd/andar.wav");
			iSndAndar=sonido.load(af, 1);
			af.close();

			af=assetMgr.openFd("snd/andar2.wav");
			iSndAndar2=sonido.load(af, 1);
			af.close();

			af=assetMgr.openFd("snd/espada1.wav");
			iSndEspada1=sonido.load(af, 1);
			af.close();

			af=assetMgr.openFd("snd/manzana1.wav");
			iSndManzana1=sonido.load(af, 1);
			af.close();

			af=assetMgr.openFd("snd/dejar1.wav");
			iSndDejar1=sonido.load(af, 1);
			af.close();
			
			af=assetMgr.openFd("snd/esfuerzo.wav");
			iSndEsfuerzo=sonido.load(af, 1);
			af.close();
		
			af=assetMgr.openFd("snd/cristal.wav");
			iSndCristal=sonido.load(af, 1);
			af.close();
		
			af=assetMgr.openFd("snd/clic.wav");
			iSndClic=sonido.load(af, 1);
			af.close();
		}
		catch (IOException e) {

		}

		// nivel and alfred share this pool and some of the ids, so both must exist before this
		// runs.
		nivel.sonido=sonido;
		alfred.sonido=sonido;
		alfred.iSndAndar=iSndAndar;
		alfred.iSndAndar2=iSndAndar2;
		alfred.iSndSalto1=iSndSalto1;
		alfred.iSndCaida4=iSndCaida4;
	}
	
	/**
	 * The asset is opened as a descriptor with offset and length because it sits inside the
	 * package file; prepare runs synchronously and the track loops.
	 */
	private void cargarMusica() {
		try {
			AssetFileDescriptor af=assetMgr.openFd("snd/musica.mp3");
			mp= new MediaPlayer();
			mp.setDataSource(af.getFileDescriptor(), af.getStartOffset(), af.getLength());
			af.close();
			mp.prepare();
			mp.setLooping(true);
		}
		catch (Exception e) {
					
		}
	}
		
	/**
	 * Public entry that pauses the music and saves the game with Continuar set to 1.
	 */
	public void pausa() {
		mp.pause();
		guardarEstado(true);
	}
		
	public void continuar() {
		if (global.bSonido) mp.start();
	}
		
	/**
	 * Layout, as ints: camera x and y truncated, Alfred mx and my, hearts, dagger and diamond
	 * flags, 10000 tiles row by row, enemy count, diamonds, the diamond's mx and my, then mx, my,
	 * state and direction for each enemy. 41000 bytes hold 10250 ints, room for 59 enemies after
	 * the 10011 fixed ints; inventarEnemigos stops at 49.
	 */
	private void guardarNivel(boolean bInicial) {
	    ByteBuffer buffer=ByteBuffer.allocateDirect(41000);
	    IntBuffer ibuf=buffer.asIntBuffer();
	    String nombre="";
		if (bInicial) nombre="inicial.niv";
		else nombre="actual.niv";
		
		ibuf.put((int)(nivel.fCamaraX));
		ibuf.put((int)(nivel.fCamaraY));
		ibuf.put(alfred.mx);
		ibuf.put(alfred.my);
		ibuf.put(iCorazones);
		
		if (alfred.bPunal) ibuf.put(1);
		else ibuf.put(0);

		if (alfred.bDiamante) ibuf.put(1);
		else ibuf.put(0);
		
		for (int y=0;y<=99;y++) {
			for (int x=0;x<=99;x++) {
				ibuf.put(nivel.piezas[x][y]);
			}
		}
		
		ibuf.put(iNumEne);
		ibuf.put(iDiamantes);
		ibuf.put(nivel.mxDiamante);
		ibuf.put(nivel.myDiamante);

		for (int i=0;i<iNumEne;i++) {
			ibuf.put(enemigos[i].mx);
			ibuf.put(enemigos[i].my);
			ibuf.put(enemigos[i].iEstado);
			ibuf.put(enemigos[i].iDireccion);
		}
		
		try {
		    FileOutputStream fOut = global.contexto.openFileOutput(nombre, Context.MODE_PRIVATE);
		    // Puts on the IntBuffer do not move the ByteBuffer's position, so the whole 41000-byte
		    // buffer is written, unused tail included, and every file has the same size.
		    fOut.getChannel().write(buffer);
		    fOut.close();
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		  }
	}


	/**
	 * Reads the file in exactly the order guardarNivel writes it, so any change to one layout must
	 * be made to both.
	 */
	private void cargarNivel(boolean bInicial) {
	    ByteBuffer buffer=ByteBuffer.allocateDirect(41000);
	    IntBuffer ibuf=buffer.asIntBuffer();
	    String nombre="";
	    
		if (bInicial) nombre="inicial.niv";
		else nombre="actual.niv";

		// Without a saved file the scene stays as generated.
		if(!fileExists(global.contexto,nombre)) return;

		try {
			FileInputStream fileInputStream = global.contexto.openFileInput(nombre);
			fileInputStream.getChannel().read(buffer);
			fileInputStream.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		nivel.fCamaraX=ibuf.get();
		nivel.fCamaraY=ibuf.get();
		
		alfred.mx=ibuf.get();
		alfred.my=ibuf.get();
		iCorazones=ibuf.get();
	
		alfred.bPunal=(ibuf.get()==1);
		
		alfred.bDiamante=(ibuf.get()==1);
		
		for (int y=0;y<=99;y++) {
			for (int x=0;x<=99;x++) {
				nivel.piezas[x][y]=ibuf.get();					
			}
		}
		
		iNumEne=ibuf.get();
		iDiamantes=ibuf.get();
		nivel.mxDiamante=ibuf.get();
		nivel.myDiamante=ibuf.get();
			
		// Old mummies are dropped and new ones built from the saved tile, with state and direction
		// overwriting what the Momia constructor set.
		destruirEnemigos();
		
		for (int i=0;i<iNumEne;i++) {
			int mx=ibuf.get();
			int my=ibuf.get();
			int iEstado=ibuf.get();
			int iDireccion=ibuf.get();
			enemigos[i]=new Momia(mx,my,nivel,global);
			enemigos[i].iEstado=iEstado;
			enemigos[i].iDireccion=iDireccion;
		}
	}

	private void destruirEnemigos() {
		for (int i=0;i<Global.MAX_ENE;i++) {
			enemigos[i]=null;
		}			
	}

	/**
	 * getFileStreamPath resolves the name in the app's private files directory, where
	 * openFileOutput writes, so this checks for a file saved by guardarNivel.
	 */
	public boolean fileExists(Context context, String filename) {
		File file = context.getFileStreamPath(filename);
		if (file == null || !file.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * commit writes the flag synchronously before the level is saved; both branches write
	 * actual.niv, and the flag only decides whether the next scene start restores it.
	 */
	private void guardarEstado(boolean bActivo) {
		SharedPreferences prefs = global.contexto.getSharedPreferences("Opciones", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		if (bActivo) {
			editor.putInt("Continuar", 1);
		}
		else {
			editor.putInt("Continuar", 0);
		}
		editor.commit();

		guardarNivel(false);
	}

	/**
	 * Starts the sweep straight to the game over scene.
	 */
	public void pulsaX() {
		cortina.bBarriendo=true;
		cortina.iComando=Cortina.CMD_GAMEOVER;			
	}
	
	/**
	 * The message toggles every 16 frames, visible first, and is switched off after 11 toggles,
	 * 176 frames in.
	 */
	private void dibujarMensaje() {

		iTmpMensaje++;
		if (iTmpMensaje>15) {
			iTmpMensaje=0;
			bParpadeoMensaje=!bParpadeoMensaje;
			iNumParpadeos++;
			if (iNumParpadeos==11) bMensaje=false;
		}
		
		if (bParpadeoMensaje) return;
		
		if (bContinue) {
			sprContinue.fX=fMensajeX-(50*global.fEscalaX);
			sprContinue.fY=fMensajeY;
			sprContinue.dibujar();
		}
		else {
			
			sprFind.fX=fMensajeX;
			sprFind.fY=fMensajeY;
			sprFind.dibujar();
			
			// The find image borrows sprDiamanteMarcador at a larger scale and clears its
			// subsprites, so the scale is restored below and the flag makes dibujarDiamantes
			// rebuild the counter on the next frame.
			sprDiamanteMarcador.bActualizarSubsprites=true;
			sprDiamanteMarcador.fEscalaX=global.fEscalaX/2.1f;
			sprDiamanteMarcador.fEscalaY=sprDiamanteMarcador.fEscalaX;
			sprDiamanteMarcador.eliminarSubsprites();
			sprDiamanteMarcador.fX=fMensajeX+(120*global.fEscalaX);
			sprDiamanteMarcador.fY=fMensajeY+(15*global.fEscalaX);
			sprDiamanteMarcador.crearSubsprite(sprDiamanteMarcador.fX, sprDiamanteMarcador.fY, sprDiamanteMarcador.fEscalaX*128, sprDiamanteMarcador.fEscalaX*128, 0, 0, 128, 128);		
			sprDiamanteMarcador.dibujarSubsprites();
			sprDiamanteMarcador.fEscalaX=global.fEscalaX/3.0f;
			sprDiamanteMarcador.fEscalaY=sprDiamanteMarcador.fEscalaX;
		}
	}
	
	/**
	 * Sets one direction and clears the other, as a touch on the arrow buttons does; alSoltar
	 * clears both.
	 */
	public void pulsarDerecha() {
		global.bIzquierda=false;
		global.bDerecha=true;
	}
	
	public void pulsarIzquierda() {
		global.bIzquierda=true;
		global.bDerecha=false;
	}
	
	public void pulsarF() {
		

	}
}
