/*
 * Shows the logo image centered on screen for a fixed number of frames, then closes a curtain
 * sweep and switches to the presentation scene. The constructor loads the logo and sweep sprites,
 * prepares looping music and reads the sound setting from preferences. Each frame, dibujarSprites
 * draws the logo in three pieces and advances the curtain. controlarEventos counts frames down and
 * starts the closing sweep at zero. The music starts when the opening sweep ends and is released
 * when the closing sweep covers the screen.
 */
package com.lorsanix.thelostpyramid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EscenaLogotipo extends Escena
{		
	Sprite sprLogotipo;
	Sprite sprBarrido;
	
	MediaPlayer mp;
	boolean bSonandoMusica = false, bMusicaParada = false, bQuitarMusica;
	float fVolumen=1.0f;
	Cortina cortina;
	/**
	 * Starts at 220 and is decremented every frame, so the closing sweep is triggered once at zero
	 * and the counter keeps going negative afterwards.
	 */
	int iTmpEspera;
	
	public EscenaLogotipo(AssetManager assetmgr, Global global)
	{
		super(assetmgr, global);		
		cortina=new Cortina(global);
		cargarSprites();

		// Empezamos con la cortina cerrada
		cortina.prepararApertura();
		cortina.iComando=Cortina.CMD_NINGUNO;
		cortina.fAnchoBarrido=this.global.fEscalaX*64.0f;
		iTmpEspera=200+20;// para que espere un rato antes de cerrar la cortina.
		cargarMusica();
		// Sound is on when "Sonido" holds 0 or is missing, since 0 is the default; the flag is set
		// before the opening sweep ends, which is when the music first checks it.
		SharedPreferences preferencias = global.contexto.getSharedPreferences("Opciones", Context.MODE_PRIVATE);
		global.bSonido=(preferencias.getInt("Sonido", 0)==0);
	}

	@Override
	void cargarSprites()
	{
		ZipInputStream stream = null;
		try
		{
			stream = new ZipInputStream(this.assetMgr.open("gfcs/logotipo.gfcs"));
			new BitmapFactory.Options().inScaled = false;
			// Los identificadores de textura empiezan en 100
			int iTextura = 100;
			// Each crearTextura call takes the next id, so the ids depend on the order of entries
			// in the archive.
			ZipEntry entrada = stream.getNextEntry();
			while (entrada != null)
			{
				if (entrada.getName().equals("lorsanix.png"))
				{
					Bitmap bitmap = BitmapFactory.decodeStream(stream);
					// The 544 pixel wide strip splits into two 256 pixel wide pieces and a 32
					// pixel wide end piece, which are drawn side by side.
					sprLogotipo = new Sprite(this.global, 544.0f, 128, 256.0f, 128.0f, bitmap);
					sprLogotipo.crearTextura(this.global.contexto, 0, 0, 256.0f, 128.0f, 0, 0, 256.0f, 128.0f, iTextura++, false);
					sprLogotipo.crearTextura(this.global.contexto, 256, 0, 256.0f, 128.0f, 0, 0, 256.0f, 128.0f, iTextura++, false);
					sprLogotipo.crearTextura(this.global.contexto, 512, 0, 32.0f, 128.0f, 0, 0, 32.0f, 128.0f, iTextura++, true);
					sprLogotipo.fEscalaX = this.global.fEscalaX / 1.1f;
					sprLogotipo.fEscalaY = sprLogotipo.fEscalaX;
				}
				if (entrada.getName().equals("barrido.png"))
				{
					Bitmap bitmap = BitmapFactory.decodeStream(stream);
					sprBarrido = new Sprite(this.global, 64.0f, 64, 64.0f, 64.0f, bitmap);
					sprBarrido.crearTextura(this.global.contexto, 0, 0, 64.0f, 64.0f, 0, 0, 64.0f, 64.0f, iTextura++, true);
					// This uses integer division: on a 1080 pixel tall screen 1080/64 is 16, plus
					// 10 gives 26, a sweep 1664 pixels tall.
					sprBarrido.fEscalaY = this.global.iAltoPantalla / 64 + 10;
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
		// Calculamos la posición del logotipo
		sprLogotipo.fX=(global.iAnchoPantalla-sprLogotipo.fEscalaX*588)/2;
		sprLogotipo.fY=(global.iAltoPantalla-sprLogotipo.fEscalaX*180)/2;
		
		sprLogotipo.iTexAct=1;
		global.dibujarSprite(sprLogotipo);
    	sprLogotipo.fX+=sprLogotipo.fEscalaX*256;
    	
    	sprLogotipo.iTexAct=2;
		global.dibujarSprite(sprLogotipo);
    	sprLogotipo.fX+=sprLogotipo.fEscalaX*256;
    	
    	sprLogotipo.iTexAct=3;
		global.dibujarSprite(sprLogotipo);
		if (cortina.bBarriendo==true) dibujarCortina();
	}

	@Override
	public void controlarEventos()
	{
		iTmpEspera--;
		if (iTmpEspera==0)
		{
			cortina.bBarriendo=true;
			cortina.iComando=Cortina.CMD_PRESENTACION;								
		}
	}
	
	
	private void dibujarCortina()
	{
		//La ponemos en su sitio, la anchura viene por defecto
		sprBarrido.fX=cortina.fInicioBarridoX;
		// The scale turns fBarridoX into on-screen width. Opening slides the left edge right until
		// two steps past the screen width, and closing widens the sweep from the left until three
		// steps past it.
		sprBarrido.fEscalaX=cortina.fBarridoX/64.0f;
		global.dibujarSprite(sprBarrido);
		if (cortina.bAbriendoCortina==true)
		{
			cortina.fInicioBarridoX+=cortina.fAnchoBarrido;
			if (cortina.fInicioBarridoX>=(global.iAnchoPantalla+cortina.fAnchoBarrido*2.0f))
			{
				cortina.bBarriendo=false;
				cortina.fInicioBarridoX=0.0f;// lo ponemos a cero para que vuelva a salir de la izq
				cortina.fBarridoX=0.0f;// lo ponemos a cero para que vuelva a abrir desde ahí
				cortina.bAbriendoCortina=false;
				
				// Music starts only after the first opening sweep, and only when sound is enabled.
				if (bSonandoMusica==false)
				{
					fVolumen=1f;
					this.mp.setVolume(1f, 1f);
					bSonandoMusica=true;
    	    	    	try
    	    	    	{
    	    	    		if(bMusicaParada)
    	    	    		{
    	    	    			this.mp.prepare();
							this.mp.seekTo(0);
    	    	    		}
    	    	    		if(global.bSonido) this.mp.start();    	    	    		
    	    	    		bMusicaParada=false;
    	    	    	}
    	    	    	catch(Exception e){};
				}				
			}
		}
		else
		{
			cortina.fBarridoX+=cortina.fAnchoBarrido;
			if (cortina.fBarridoX>=(global.iAnchoPantalla+cortina.fAnchoBarrido*3.0f))
			{			
				cortina.bCerrada=true;
				// The player is released once the screen is covered, so it can't be started again
				// afterwards.
				this.mp.release();
				if (cortina.iComando==Cortina.CMD_PRESENTACION)
				{
					global.irAEscena(Global.PRESENTACION);					
				}
			}
		}
	}
	
    
    private void cargarMusica()
    {
    	try
    	{
	    	// The offset and length select the packed asset; the player is prepared synchronously
	    	// and loops until it is released.
	    	AssetFileDescriptor afd = this.assetMgr.openFd("snd/logo.mp3");
	        mp = new MediaPlayer();
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
	        mp.prepare();
	    	mp.setLooping(true);    	
    	}
    	catch (Exception e) {}
    	
    }
}
