/*
 * Copies a rectangle of a bitmap into its own OpenGL ES texture and prepares direct buffers for
 * drawing it as one quad: positions, indices for two triangles, and normal and mirrored texture
 * coordinates. The constructor calls cargar at once, so a current GL context is required. Sprite
 * then writes its corners into the shared static vertices and draws with these buffers.
 */
package com.lorsanix.thelostpyramid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Textura
{
	/**
	 * glGenTextures in cargar replaces the idTem stored here.
	 */
	public int[] IDTexturas = new int[1];
	
	String sNombre;
	
	public float fAncho, fAlto, fIncX, fIncY, fAnchoTex, fAltoTex;
	
	Bitmap bmp;
	
	private int xInicial, yInicial;
	
	public FloatBuffer vertexBuffer;
	public FloatBuffer uvBuffer;
	public FloatBuffer uvBuffer2;
	public FloatBuffer textureBuffer;
	public ShortBuffer drawListBuffer;
	
	/**
	 * Static, so every Textura shares these arrays, and each cargar replaces them. Sprite.dibujar
	 * writes corners here before copying them into a texture's vertexBuffer.
	 */
	public static float vertices[];
	public static float uvs[];
	public static float uvs2[];
	public static short indices[];
	
	private boolean bRepetirTextura;
	
	public Textura(Context context, int xInicial, int yInicial, float fAncho, float fAlto, int fIncXTem, int fIncYTem, float fAnchoTex, float fAltoTex, Bitmap bitmap, int idTem, boolean bReciclar, boolean bRepetir)
	{
		IDTexturas[0] = idTem;
		
		bmp = bitmap;
		
		this.fAncho = fAncho;
		this.fAlto = fAlto;
		fIncX = fIncXTem;
		fIncY = fIncYTem;
		this.fAnchoTex = fAnchoTex;
		this.fAltoTex = fAltoTex;
		
		this.xInicial = xInicial;
		this.yInicial = yInicial;
		bRepetirTextura = bRepetir;
		
		cargar(bReciclar);
	}
	
	/**
	 * The steps run in a fixed order: crop, generate, bind on unit 0, set parameters, then upload.
	 * texImage2D writes into whichever texture is bound.
	 */
	public void cargar(boolean bReciclar)
	{
		/** Store our model data in a float buffer. */

		vertices = new float[] {
                0, 100.0f, 0.0f,
                0, 0, 0.0f,
                100.0f, 0, 0.0f,
                100.0f, 100.0f, 0.0f
        };
		
		/** Specifies triangles of a square. */
        indices = new short[] { 0, 1, 2, 0, 2, 3 };
        
        /** Specifies which portion of a texture will be used. */
        uvs = new float[] { 
        		0, 1, 
               	0, 0,
               	1, 0, 
              	1, 1 
               };
        
        // The same corners with u replaced by 1 - u, mirroring the image left to right.
        uvs2 = new float[] { 
           		1, 1, 
              	1, 0, 
        		0, 0,
              	0, 1
               };
   
        // a float is 4 bytes, therefore we multiply the number if 
        // vertices with 4.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
          
        // short is 2 bytes, therefore we multiply the number if 
        // vertices with 2.
        byteBuf = ByteBuffer.allocateDirect(indices.length * 2);
        byteBuf.order(ByteOrder.nativeOrder());
        drawListBuffer = byteBuf.asShortBuffer();
        drawListBuffer.put(indices);
        drawListBuffer.position(0);

        
        // The texture buffer
        ByteBuffer bb = ByteBuffer.allocateDirect(uvs.length * 4);
        bb.order(ByteOrder.nativeOrder());
        uvBuffer = bb.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);
        
        //Textura invertida (2)
        bb = ByteBuffer.allocateDirect(uvs2.length * 4);
        bb.order(ByteOrder.nativeOrder());
        uvBuffer2 = bb.asFloatBuffer();
        uvBuffer2.put(uvs2);
        uvBuffer2.position(0);

		// Copies the source rectangle, unscaled, into the top-left corner of a new fAncho by fAlto
		// bitmap.
		Bitmap nbitmap = Bitmap.createBitmap((int) fAncho, (int) fAlto, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(nbitmap);
		
		Rect srcRect = new Rect(this.xInicial, this.yInicial, this.xInicial + (int)fAnchoTex, this.yInicial + (int)fAltoTex);
        Rect destRect = new Rect(0, 0, (int)fAnchoTex, (int)fAltoTex);
		canvas.drawBitmap(bmp, srcRect, destRect, null );

		//ahora enviamos a OpenGL la textura físicamente
		GLES20.glGenTextures(1, IDTexturas, 0);
		
		// Bind to the texture in OpenGL
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, IDTexturas[0]);

		//Filtros: en este ejemplo usamos linear. También se pueden usar sharp, etc.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Set wrapping mode
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Edge clamping is set first, and GL_REPEAT overrides it when bRepetir is true.
        if (bRepetirTextura)
        {
        	GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        	GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        }
		
		//volcamos el bitmap generado
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, nbitmap, 0);
		
		// The cropped copy is no longer needed once texImage2D has uploaded it.
		if (nbitmap != null) 
		{
			nbitmap.recycle();
		 	nbitmap = null;
		}
	  	
	  	// All Texturas of a Sprite share one Bitmap, so recycling it here also leaves the others
	  	// unable to reload.
	  	if (bmp != null && bReciclar)
	  	{
	  		bmp.recycle();
		 	bmp = null;
	  	}
	}
}
