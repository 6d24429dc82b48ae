/*
 * Shows the game-over screen: a full-height background picture, a play button and a curtain sweep
 * that first opens the scene and later closes it. The constructor loads sprites, sounds and
 * looping music, and stores 0 under "Continuar" in the saved options. Each frame, dibujarSprites
 * draws the scene and advances the curtain. After a button press, controlarEventos counts frames
 * down and then starts the closing sweep. Music starts only when the opening sweep ends, and both
 * audio players are released when the closing sweep covers the screen, just before switching to
 * the presentation scene.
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

public class EscenaGameOver extends Escena
{
	private Sprite sprGameOver;
	private Sprite sprBarrido;
	private Sprite sprBotonPlay;
	private Cortina cortina;
	private float fXScrollFondo; // scroll del fondo
	private float fYScrollFondo; 
	private boolean bBotonPulsado; // se está pulsando?
	/**
	 * Frames left between the button press and the start of the closing sweep; 0 means no
	 * countdown is running.
	 */
	private int iTmpPulsado; // contador hasta cerrar la cortina
	
    private SoundPool sonido; 
    /**
     * Stays -1 until cargarSonidos stores the id that SoundPool.load returns, which play then
     * uses.
     */
    private int iSndClic = -1;
    private int iSndRisaZombie1;
    
	private MediaPlayer mp;	
	/**
	 * bSonandoMusica makes the music start only the first time the opening sweep finishes;
	 * bMusicaParada asks for a prepare and rewind before that start.
	 */
	private boolean bSonandoMusica = false, bMusicaParada = false, bQuitarMusica;
	private float fVolumen=1.0f;
	
	public EscenaGameOver(AssetManager assetmgr, Global global)
	{
		super(assetmgr, global);
		global.actividad.actualizarBanner(false);
		cortina=new Cortina(global);
		cargarSprites();
		
		fXScrollFondo=0;
		fYScrollFondo=0;
		bBotonPulsado = false;
		iTmpPulsado=0;
		
		// The curtain starts as an opening sweep with no follow-up scene, and each frame it moves
		// by fAnchoBarrido, which is 64 pixels times the horizontal screen scale.
		cortina.prepararApertura();
		cortina.iComando=Cortina.CMD_NINGUNO;
		cortina.fAnchoBarrido=this.global.fEscalaX*64.0f;
		
		// commit writes the preference synchronously, before sounds and music are loaded.
		SharedPreferences preferencias = global.contexto.getSharedPreferences("Opciones", Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_editor = preferencias.edit(); 
		// Guardamos el dato
		pref_editor.putInt("Continuar", 0); 	
		pref_editor.commit();

		// The music is prepared here but only started by dibujarCortina.
		cargarSonidos();
		cargarMusica();
	}

	@Override
	void cargarSprites()
	{
		ZipInputStream stream = null;
		try
		{
			stream = new ZipInputStream(this.assetMgr.open("gfcs/gameover.gfcs"));
			new BitmapFactory.Options().inScaled = false;
			// Los identificadores de textura empiezan en 100
			int iTextura = 100;
			// Each crearTextura call takes the next id, so the ids each sprite gets depend on the
			// order of entries in the archive.
			ZipEntry entrada = stream.getNextEntry();
			while (entrada != null)
			{
				if (entrada.getName().equals("gameover.png"))
				{
					Bitmap bitmap = BitmapFactory.decodeStream(stream);
					// The 1024 by 576 sheet becomes three textures: two 512 pixel square tiles and
					// a 1024 by 64 strip below them.
					sprGameOver = new Sprite(this.global, 1024.0f, 576, 512.0f, 512.0f, bitmap);
					sprGameOver.crearTextura(this.global.contexto, 0, 0, 512.0f, 512.0f, 0, 0, 512.0f, 512.0f, iTextura++, false);
					sprGameOver.crearTextura(this.global.contexto, 512, 0, 512.0f, 512.0f, 0, 0, 512.0f, 512.0f, iTextura++, false);
					sprGameOver.crearTextura(this.global.contexto, 0, 512, 1024.0f, 64.0f, 0, 0, 1024.0f, 64.0f, iTextura++, true);
					// Scaling by screen height over 576 makes the picture fill the height; on a
					// 1080 pixel tall screen the scale is 1.875 and the picture is 1920 pixels
					// wide.
					sprGameOver.fEscalaX = this.global.iAltoPantalla / 576.0f;
					sprGameOver.fEscalaY = sprGameOver.fEscalaX;
				}
				if (entrada.getName().equals("barrido.png"))
				{
					Bitmap bitmap = BitmapFactory.decodeStream(stream);
					sprBarrido = new Sprite(this.global, 64.0f, 64, 64.0f, 64.0f, bitmap);
					sprBarrido.crearTextura(this.global.contexto, 0, 0, 64.0f, 64.0f, 0, 0, 64.0f, 64.0f, iTextura++, true);
					// The height scale stretches the 64 pixel tile past the screen height: 1080/64
					// + 10 gives 26.875, about 1720 pixels.
					sprBarrido.fEscalaY = this.global.iAltoPantalla / 64.0f + 10.0f;
				}
				if (entrada.getName().equals("boton_play.png"))
				{
					Bitmap bitmap = BitmapFactory.decodeStream(stream);
					// Two 128 pixel frames side by side: texture 1 is drawn normally and texture 2
					// while pressed.
					sprBotonPlay = new Sprite(this.global, 256.0f, 128, 128.0f, 128.0f, bitmap);
					sprBotonPlay.crearTextura(this.global.contexto, 0, 0, 128.0f, 128.0f, 0, 0, 128.0f, 128.0f, iTextura++, false);
					sprBotonPlay.crearTextura(this.global.contexto, 128, 0, 128.0f, 128.0f, 0, 0, 128.0f, 128.0f, iTextura++, true);
					sprBotonPlay.fEscalaX = this.global.fEscalaX / 1.8f;
					sprBotonPlay.fEscalaY = sprBotonPlay.fEscalaX;
				}
				entrada = stream.getNextEntry();
			}
		}
		catch (IOException e) {}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e) {}
			}
		}
	}
	
	@Override 
	public void dibujarSprites()
	{
		dibujarGameOver();
		
		// Centers the button horizontally, shifted 10 scaled pixels right, and places it 40 scaled
		// pixels above the vertical center; alPulsar tests touches against these same fX and fY.
		sprBotonPlay.fX = (global.iAnchoPantalla - sprBotonPlay.fEscalaX * 128.0f) / 2.0f + sprBotonPlay.fEscalaX * 10.0f;
		sprBotonPlay.fY = (global.iAltoPantalla - sprBotonPlay.fEscalaX * 128.0f) / 2.0f - (sprBotonPlay.fEscalaX * 40.0f);
		if (bBotonPulsado==true) this.sprBotonPlay.iTexAct = 2; else this.sprBotonPlay.iTexAct = 1;	
		global.dibujarSprite(sprBotonPlay);
		
		// The curtain is drawn last so it covers everything else.
		if (cortina.bBarriendo==true) dibujarCortina();
	}
	
	private void dibujarGameOver()
	{
		float fX;		
		float fAnchoTotal;
		
		// Both branches give (screen width minus picture width)/2, so the picture is centered and,
		// when wider, cropped evenly: a 2340 pixel wide screen with a 1920 pixel wide picture
		// gives fX 210.
		fAnchoTotal=this.sprGameOver.fEscalaX*1024.0f;
		if (fAnchoTotal>global.iAnchoPantalla)
		{
			fX= - ((fAnchoTotal-global.iAnchoPantalla)/2.0f);
		}
		else fX=(global.iAnchoPantalla-fAnchoTotal)/2.0f;			
		
		this.sprGameOver.fX = fX;this.sprGameOver.fY = 0.0f;		
		this.sprGameOver.iTexAct = 1;			
		global.dibujarSprite(this.sprGameOver);
		
		// The second tile goes one scaled tile width to the right, and the strip goes under both
		// at the first tile's x.
		this.sprGameOver.fX += this.sprGameOver.fEscalaX *512.0f;
		this.sprGameOver.iTexAct = 2;			
		global.dibujarSprite(this.sprGameOver);
		
		this.sprGameOver.fX = fX;
		this.sprGameOver.fY = this.sprGameOver.fEscalaX *512.0f;
		this.sprGameOver.iTexAct = 3;			
		global.dibujarSprite(this.sprGameOver);
	}
	
	private void dibujarCortina()
	{			
		//La ponemos en su sitio, la anchura viene por defecto		
		sprBarrido.fX=cortina.fInicioBarridoX;		
		// The horizontal scale turns fBarridoX into the sweep's on-screen width in pixels.
		sprBarrido.fEscalaX=cortina.fBarridoX/64.0f;
		global.dibujarSprite(sprBarrido);
		
		if (cortina.bAbriendoCortina==true)
		{
			// Opening moves the sweep's left edge right by one step per frame and stops two steps
			// past the right screen edge, for example at 2176 on a 1920 pixel wide screen with a
			// 128 step.
			cortina.fInicioBarridoX+=cortina.fAnchoBarrido;
			if (cortina.fInicioBarridoX>=(global.iAnchoPantalla+cortina.fAnchoBarrido*2.0f))
			{
				cortina.bBarriendo=false;
				cortina.fInicioBarridoX=0.0f;// lo ponemos a cero para que vuelva a salir de la izq
				cortina.fBarridoX=0.0f;// lo ponemos a cero para que vuelva a abrir desde ahí
				cortina.bAbriendoCortina=false;
				
				// Music starts after the first completed opening only, and the zombie laugh plays
				// with it when sound is on; exceptions here are ignored.
				if (bSonandoMusica==false)
				{
					fVolumen=1f;
					mp.setVolume(1f, 1f);
					bSonandoMusica=true;
        	    	try
        	    	{
        	    		if(bMusicaParada)
        	    		{
        	    			mp.prepare();
							mp.seekTo(0);
        	    		}
        	    		if(global.bSonido) mp.start();	        	    		
        	    		bMusicaParada=false;

        	            if(global.bSonido) sonido.play(iSndRisaZombie1, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1f);
        	    	}
        	    	catch(Exception e){}
				}				
			}
		}
		else
		{
			// Closing widens the sweep from the left by one step per frame until it is three steps
			// wider than the screen.
			cortina.fBarridoX+=cortina.fAnchoBarrido;
			if (cortina.fBarridoX>=(global.iAnchoPantalla+cortina.fAnchoBarrido*3.0f))
			{			
				cortina.bCerrada=true;
				// Both players are released before the scene changes, so neither mp nor sonido can
				// play again afterwards.
				mp.release();
				sonido.release();
				if (cortina.iComando==Cortina.CMD_PRESENTACION)
				{
					global.irAEscena(Global.PRESENTACION);					
				}
			}
		}
	}
	
	@Override
	public void alPulsar(float fX, float fY) 
	{
		// The hit box uses the horizontal scale for both sides because the button is square;
		// presses while it is already pressed are ignored, so it reacts only once.
		if (fX>=sprBotonPlay.fX && fY>=sprBotonPlay.fY 
			&& fX<=(sprBotonPlay.fX+sprBotonPlay.fEscalaX*128)
			&& fY<=(sprBotonPlay.fY+sprBotonPlay.fEscalaX*128)
			&& bBotonPulsado==false
			)
		{
			bBotonPulsado=true;
			// The pressed frame stays visible for 20 frames before the closing sweep starts.
			iTmpPulsado=20;						
			if(global.bSonido) sonido.play(iSndClic, global.fVolumenSonido, global.fVolumenSonido, 1, 0, 1f);
		}
	}

	@Override
	public void controlarEventos()
	{
		if (iTmpPulsado>0)
		{
			iTmpPulsado--;
			if (iTmpPulsado==0)
			{
				// bAbriendoCortina is already false after the opening, so this sweep takes the
				// closing branch of dibujarCortina and then moves to the presentation scene.
				cortina.bBarriendo=true;
				cortina.iComando=Cortina.CMD_PRESENTACION;								
			}
		}		
	}
	
	@Override
	public void pausa()
	{
		this.mp.pause();
	}
	
	@Override
	public void continuar()
	{
		// Music resumes only when sound is enabled, while pausa pauses it either way.
		if(global.bSonido) this.mp.start();
	}
	
	private void cargarSonidos()
	{
		// API 21 and later build the pool with game sonification attributes, and older versions
		// use the legacy constructor on the music stream; both allow 15 simultaneous streams.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    	{
	    	AudioAttributes attr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
	    	sonido = new SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(15).build();
    	}
    	else
    	{
	    	sonido = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
    	}
    	
        try
        {
        	// Each descriptor is closed right after load; an IOException leaves the sounds after
        	// it unloaded.
        	AssetFileDescriptor afd = this.assetMgr.openFd("snd/clic.wav");
        	iSndClic = sonido.load(afd, 1);
        	afd.close();
        	afd = this.assetMgr.openFd("snd/risazombie1.wav");
        	iSndRisaZombie1 = sonido.load(afd, 1);
        	afd.close();
        }
        catch (IOException e) {}
	}
	
	private void cargarMusica()
	{
    	try
    	{
	    	// Packed assets need the descriptor's offset and length as well as the file
	    	// descriptor; the player is prepared synchronously and loops until it is released.
	    	AssetFileDescriptor afd = this.assetMgr.openFd("snd/gameover.mp3");
	        mp = new MediaPlayer();
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
	        mp.prepare();
	    	mp.setLooping(true);    	
    	}
    	catch (Exception e) {}
    	
	}	
	
}
