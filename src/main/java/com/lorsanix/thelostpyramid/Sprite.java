/*
 * Draws textured rectangles with OpenGL ES 2.0, using pixel coordinates whose y grows downward. A
 * Sprite cuts up to 200 Textura pieces from one Bitmap. It draws either the current piece
 * (iTexAct, counted from 1) at fX, fY with scaling, mirroring and blending, or a batch of
 * Subsprite quads that all sample the first Textura. Both draw paths rebuild the same orthographic
 * projection and use the shader program riGraphicTools.sp_Image. A texture must be created before
 * either path runs, since both index texturas directly.
 */
package com.lorsanix.thelostpyramid;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Sprite
{
    /** This will be used to pass in model position information. */
    int mPositionHandle = 0;
 
    /** This will be used to pass in model texture coordinate information. */
    int mTexCoordLoc = 0;
    
    /** This will be used to pass in the texture. */
    int mSamplerLoc = 0;
    
    /**
     * Like the three handles above, this field is cached by dibujarSubsprites: while it is 0 the
     * location is looked up, and afterwards it is reused. dibujar declares locals with these names
     * and looks them up on every call.
     */
    int mtrxhandle = 0;
    
	private final Global global;
	
	/**
	 * Filled in order by crearTextura and crearTexturaR; only the first iNumTex slots are set.
	 */
	public final Textura texturas[] = new Textura[200];
	
	private final Bitmap bitmap;
	
	private final boolean bColorear;
	
	public final boolean bTransparente;
	
	float color []= {0.63671875f, 0.76953125f, 0.22265625f, 1.0f};
	
	public float fX, fY;
	
	private float fAncho, fAlto;
	
	private int iNumTex;
	
	public int iTexAct;
	
	private final boolean bRotacion;
	
	private final float fAnguloZ;
	
	private final double dCentroRotacionY, dCentroRotacionX;
	
	public final boolean bIluminar;
	
	public float fEscalaX, fEscalaY;
	
	private int iAlfa;
	
	/**
	 * When true, dibujar samples uvBuffer2, whose u coordinates are swapped, so the image is
	 * mirrored left to right.
	 */
	public boolean bGiroHorizontal;
	
	public float fR, fG, fB;
	
	private float [] ver;
    short [] ind;
    private float [] uv;
    
    public final float[] mtrxProjection = new float[16];
	  
	public final float[] mtrxView = new float[16];
	  
	public final float[] mtrxProjectionAndView = new float[16];
	
	/**
	 * Callers must keep at most MAX_SUB (500) entries, because crearSubsprite writes the next slot
	 * without a bound check.
	 */
	private final Subsprite subsprites[] = new Subsprite[MAX_SUB]; 
	
	static final int COORDS_PER_VERTEX = 2;
	private static final int MAX_SUB = 500; 
	
	private ByteBuffer bufVer = null;
	private ByteBuffer bufUv = null;
	private ByteBuffer bufInd = null;
	
	private FloatBuffer verBuf;
    private FloatBuffer uvBuf; 
    private ShortBuffer indBuf;  
    
    /**
     * iNumSub counts live subsprites. iUltNumSub is the count the arrays and buffers were last
     * sized for; it starts at -1 so the first build always allocates.
     */
    private int iNumSub, iUltNumSub;
    
    /**
     * While bActualizarSubsprites is false, dibujarSubsprites draws the last built buffers
     * unchanged, even after subsprites are added or removed.
     */
    public boolean bActualizarSubsprites, bRepetirTextura;

	/**
	 * Of the parameters, only global, bitmap and iAltoR are stored. The sprite starts at (0, 0)
	 * with blending on, the global scale on both axes, and no textures.
	 */
	public Sprite(Global global, float fAnchoR, int iAltoR, float fEscalaR, float fAnguloR, Bitmap bitmap)
	{
		this.global = global;
		this.bitmap = bitmap;
		bColorear = false;
		bTransparente = true;
		
		fY = 0;
		fX = 0;
		fAlto = iAltoR;
		
		fEscalaY = 1;
		fEscalaX = 1;
		
		iNumTex = 0;
		iTexAct = 1;

		bRotacion = false;
		fAnguloZ = 0;
		dCentroRotacionY = 0;
		dCentroRotacionX = 0;
		
		bIluminar = false;
		iAlfa = 255;
		bGiroHorizontal = false;
		fEscalaX = fEscalaY = global.fEscalaX;
		iUltNumSub = -1;
		iNumSub = 0;
		bActualizarSubsprites = true;
		bRepetirTextura = false;
	}
	
	/**
	 * Appends a clamped-edge texture cut from the sprite's bitmap; its iTexAct value is the new
	 * iNumTex. Once 200 exist, further calls do nothing.
	 */
	public void crearTextura(Context context, int xInicial, int yInicial, float fAncho, float fAlto, int fIncXTem, int fIncYTem, float fAnchoTex, float fAltoTex, int idTem, boolean bReciclar)
	{
		if (iNumTex < 200) 
		{
			iNumTex++;
			texturas[iNumTex-1] = new Textura(context, xInicial, yInicial, fAncho, fAlto, fIncXTem, fIncYTem, fAnchoTex, fAltoTex, bitmap, idTem, bReciclar, false);
		}
	}
	
	/**
	 * Same as crearTextura, but bRepetir is true, so the texture wraps with GL_REPEAT.
	 */
	public void crearTexturaR(Context context, int xInicial, int yInicial, float fAncho, float fAlto, int fIncXTem, int fIncYTem, float fAnchoTex, float fAltoTex, int idTem, boolean bReciclar)
	{
		if (iNumTex < 200) 
		{
			iNumTex++;
			texturas[iNumTex-1] = new Textura(context, xInicial, yInicial, fAncho, fAlto, fIncXTem, fIncYTem, fAnchoTex, fAltoTex, bitmap, idTem, bReciclar, true);
		}
	}
	/**
	 * Encapsulates the OpenGL ES instructions for drawing this shape.
	 */
	
	public void dibujar() 
	{
	    // bIluminar selects additive blending, where the source is scaled by its alpha and added.
	    // Otherwise the blend used is the one for colors already multiplied by alpha.
	    if (bTransparente)
		{
			GLES20.glEnable(GLES20.GL_BLEND);
			if (bIluminar) GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			else GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		// A value of 0 is treated as the first texture.
		if (iTexAct == 0) iTexAct = 1;
		float fAnchoTextura = texturas[iTexAct-1].fAncho;
    	float fAltoTextura = texturas[iTexAct-1].fAlto;
		
		// Writes x and y into the shared static quad; the z entries stay 0 from Textura.cargar. Y
		// is flipped with iAltoPantalla: at height 480 with fY 10, fAlto 32 and scale 1, the
		// corners get y 438 (bottom) and 470 (top). Corner order is bottom-left, top-left,
		// top-right, bottom-right, matching Textura.uvs.
		Textura.vertices[0] = fX;
		Textura.vertices[1] = global.iAltoPantalla - (fY + (fEscalaY*fAltoTextura));
		Textura.vertices[3] = fX;
		Textura.vertices[4] = global.iAltoPantalla - fY;
		Textura.vertices[6] = fX + fEscalaX * fAnchoTextura;
		Textura.vertices[7] = global.iAltoPantalla - fY;
		Textura.vertices[9] = fX + fAnchoTextura * fEscalaX;
		Textura.vertices[10] = global.iAltoPantalla - (fY + fAltoTextura*fEscalaY);
	    //ponemos el buffer en "escritura" para rellenarlo

		texturas[iTexAct-1].vertexBuffer.clear();
		//escribimos los vertices con nuestras coordenadas variables
		texturas[iTexAct-1].vertexBuffer.put(Textura.vertices); 
		texturas[iTexAct-1].vertexBuffer.position(0);

		// Rotates each corner (x at 0, 3, 6, 9) by fAnguloZ degrees about the centre, keeping its
		// radius. dy is measured upward (centre y minus vertex y), and the branches fix the
		// quadrant of atan(dy/dx). Example: dx -1, dy 1 gives atan -45°, plus 180 = 135°; adding
		// 90 gives 225°, so the corner moves to (cx-1, cy+1).
		if (bRotacion)
		{
			for (int i=0; i<=10; i+=3)
			{
				double dRadio = Math.sqrt((Textura.vertices[i] - dCentroRotacionX)*(Textura.vertices[i] - dCentroRotacionX) + (dCentroRotacionY - Textura.vertices[i+1])*(dCentroRotacionY - Textura.vertices[i+1]));
				if ((Textura.vertices[i] - dCentroRotacionX) < 0 && (dCentroRotacionY - Textura.vertices[i+1]) >= 0) 
				{
					double dAngulo = Math.atan((dCentroRotacionY - Textura.vertices[i+1])/(Textura.vertices[i] - dCentroRotacionX));
					dAngulo += Math.PI;
					dAngulo = dAngulo * 180D / Math.PI;
					dAngulo += fAnguloZ;
					dAngulo = dAngulo * Math.PI / 180D;
					
					double cosx = dRadio * Math.cos(dAngulo);
					double seny = dRadio * Math.sin(dAngulo);
		
					Textura.vertices[i] = (float) (dCentroRotacionX + cosx);
					Textura.vertices[i+1] = (float) (dCentroRotacionY - seny);
				}
				else if ((Textura.vertices[i] - dCentroRotacionX) < 0 && (dCentroRotacionY - Textura.vertices[i+1]) < 0) 
				{
					// For dx < 0 and dy < 0, atan gives (0, PI/2), and adding PI lands in the
					// third quadrant.
					double dAngulo = Math.atan((dCentroRotacionY - Textura.vertices[i+1])/(Textura.vertices[i] - dCentroRotacionX));
					dAngulo += Math.PI;
					dAngulo = dAngulo * 180D / Math.PI;
					dAngulo += fAnguloZ;
					dAngulo = dAngulo * Math.PI / 180D;
					
					double cosx = dRadio * Math.cos(dAngulo);
					double seny = dRadio * Math.sin(dAngulo);
		
					Textura.vertices[i] = (float) (dCentroRotacionX + cosx);
					Textura.vertices[i+1] = (float) (dCentroRotacionY - seny);
				}
				else if ((Textura.vertices[i] - dCentroRotacionX) >= 0 && (dCentroRotacionY - Textura.vertices[i+1]) < 0) 
				{
					// For dx >= 0 and dy < 0, adding 2*PI maps atan's [-PI/2, 0) to the fourth
					// quadrant. dx = 0 gives atan(-infinity), which becomes 3PI/2.
					double dAngulo = Math.atan((dCentroRotacionY - Textura.vertices[i+1])/(Textura.vertices[i] - dCentroRotacionX));
					dAngulo += 2 * Math.PI;
					dAngulo = dAngulo * 180D / Math.PI;
					dAngulo += fAnguloZ;
					dAngulo = dAngulo * Math.PI / 180D;
					
					double cosx = dRadio * Math.cos(dAngulo);
					double seny = dRadio * Math.sin(dAngulo);
		
					Textura.vertices[i] = (float) (dCentroRotacionX + cosx);
					Textura.vertices[i+1] = (float) (dCentroRotacionY - seny);
				}
				else
				{
					// For dx >= 0 and dy >= 0, atan already lies in the first quadrant; dx = 0
					// with dy > 0 gives atan(+infinity) = PI/2.
					double dAngulo = Math.atan((dCentroRotacionY - Textura.vertices[i+1])/(Textura.vertices[i] - dCentroRotacionX));
					dAngulo = dAngulo * 180D / Math.PI;
					dAngulo += fAnguloZ;
					dAngulo = dAngulo * Math.PI / 180D;
					
					double cosx = dRadio * Math.cos(dAngulo);
					double seny = dRadio * Math.sin(dAngulo);
		
					Textura.vertices[i] = (float) (dCentroRotacionX + cosx);
					Textura.vertices[i+1] = (float) (dCentroRotacionY - seny);
				}
			}
		}
		
		for (int i=0; i<16; i++)
		{
			mtrxProjection[i] = 0.0f;
			mtrxView[i] = 0.0f;
			mtrxProjectionAndView[i] = 0.0f;
		}
		
		// Bind the texture to this unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturas[iTexAct-1].IDTexturas[0]);
		
		// Maps 0..iAnchoPantalla and 0..iAltoPantalla one to one onto the viewport, so vertices
		// are in pixels with y upward.
		Matrix.orthoM(mtrxProjection, 0, 0f, global.iAnchoPantalla, 0.0f, global.iAltoPantalla, 0, 50);

		// With the eye at z = 1, the flat z = 0 quad sits at depth 1, inside the 0..50 range.
		Matrix.setLookAtM(mtrxView, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

		Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);

		int mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, texturas[iTexAct-1].vertexBuffer);
		//Texturas
		int mTexCoordLoc = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord");
		
		GLES20.glEnableVertexAttribArray(mTexCoordLoc);
		if (bGiroHorizontal)
			GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, texturas[iTexAct-1].uvBuffer2);
		else GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, texturas[iTexAct-1].uvBuffer);
		int mtrxhandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
		GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, mtrxProjectionAndView, 0);
		int mSamplerLoc = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "s_texture");
		// Unit 0 is the unit Textura.cargar activates before binding.
		GLES20.glUniform1i(mSamplerLoc, 0);

		GLES20.glUseProgram(riGraphicTools.sp_Image);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, Textura.indices.length, GLES20.GL_UNSIGNED_SHORT, texturas[iTexAct-1].drawListBuffer);

		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTexCoordLoc);

		if (bTransparente)
		{
			GLES20.glDisable(GLES20.GL_BLEND);
		}
	}
	
	/**
	 * Rebuilds every GL texture from its kept bitmap without recycling it. This needs each
	 * texture's bitmap to be unrecycled, so none may have been created with bReciclar true.
	 */
	public void recargarTexturas()
	{
		for (int i = 0; i<iNumTex; i++)
		{
			texturas[i].cargar(false);
		}
	}
	
	/**
	 * Frees only the GL names; the Textura objects and iNumTex remain, so recargarTexturas can
	 * rebuild them.
	 */
	public void eliminarTexturas()
	{
		for (int i = 0; i<iNumTex; i++)
		{
			GLES20.glDeleteTextures(1, texturas[i].IDTexturas, 0);
		}
	}
	
	/**
	 * Counts 4 bytes per pixel (ARGB_8888) over each texture's source region; for example, 64 by
	 * 32 adds 8192.
	 */
	public int calcularMemoria()
	{
		int iMemoria = 0;
		for (int i = 0; i<iNumTex; i++)
		{
			iMemoria += (texturas[i].fAnchoTex*texturas[i].fAltoTex*4);
		}
		return iMemoria;
	}
	
	/**
	 * 
	 * @param fXSubR	Posicion x inicial del Subsprite dentro de la imagen
	 * @param fYSubR	Posicion y inicial del Subsprite dentro de la imagen
	 * @param fAnchoSubR	Ancho del Subsprite
	 * @param fAltoSubR		Alto del Subsprite
	 */
	public void crearSubsprite(float fXR, float fYR, float fAnchoR, float fAltoR, float fXSubR, float fYSubR, float fAnchoSubR, float fAltoSubR)
	{
		iNumSub++;
		subsprites[iNumSub-1] = new Subsprite(fXR, fYR, fAnchoR, fAltoR, fXSubR, fYSubR, fAnchoSubR, fAltoSubR);
	}
	
	public void eliminarSubsprites()
	{
		// Resetting the count makes the next rebuild reallocate every array and buffer.
		if (iNumSub == 0) return;
		for (int j=0; j<iNumSub; j++)
		{
			if (subsprites[j] != null) subsprites[j] = null;
		}
		iNumSub = 0;
	}
	
	/**
	 * Arrays and direct buffers are reallocated only when iNumSub differs from iUltNumSub;
	 * otherwise they are overwritten in place.
	 */
	private void actualizarSubsprites()
	{
		int z = 0;
		// 4 vertices of 3 coordinates per subsprite
		if (iNumSub != iUltNumSub) ver = new float[iNumSub *4*3];
		// Each subsprite adds 12 floats, in the order top-left, bottom-left, bottom-right,
		// top-right, with y flipped: fY 10 and fAlto 20 at height 480 give y 470, then 450.
		for (int j=0; j<iNumSub; j++)
		{	
			ver[z] = subsprites[j].fX;
			ver[z+1] = global.iAltoPantalla - subsprites[j].fY;
			ver[z+2] = 0;

			ver[z+3] = subsprites[j].fX;
			ver[z+4] = global.iAltoPantalla - (subsprites[j].fY+subsprites[j].fAlto);
			ver[z+5] = 0;

			ver[z+6] = subsprites[j].fX+subsprites[j].fAncho;
			ver[z+7] = global.iAltoPantalla - (subsprites[j].fY+subsprites[j].fAlto);
			ver[z+8] = 0;

			ver[z+9]  = subsprites[j].fX+subsprites[j].fAncho;
			ver[z+10] = global.iAltoPantalla - subsprites[j].fY;
			ver[z+11] = 0;

			z = z + 4*3;
		}
		
		if (iNumSub != iUltNumSub)
		{
			bufVer = ByteBuffer.allocateDirect(ver.length * 4); // (num of coordinate values * 4 bytes per float)
			bufVer.order(ByteOrder.nativeOrder());// use the device hardware's native byte order
			verBuf = bufVer.asFloatBuffer(); // create a floating point buffer from the ByteBuffer
		}
		verBuf.put(ver); // add the coordinates to the FloatBuffer
		verBuf.position(0); // set the buffer to read the first coordinate
		
		if (iNumSub != iUltNumSub) uv = new float[iNumSub *2*4];
		z = 0;
		// Coordinates are relative to the first texture's full size, and z (still 0) is its index.
		// Subsprites therefore always sample texturas[0].
		float fAnchoSub = texturas[z].fAncho, fAltoSub = texturas[z].fAlto;
		for (int j=0; j<iNumSub; j++)
		{	
			// u spans fXSub to fXSub + fAnchoSub - 1 over the width: with width 256, fXSub 64 and
			// fAnchoSub 33, u runs from 0.25 to 0.375. v works the same way.
			float fX1 = subsprites[j].fXSub / fAnchoSub;
			float fY1 = subsprites[j].fYSub / fAltoSub;
			float fX2 = (subsprites[j].fAnchoSub-1) / fAnchoSub;
			float fY2 = (subsprites[j].fAltoSub-1) / fAltoSub;
			uv[z] = fX1;
			uv[z+1] = fY1;

			uv[z+2] = fX1;
			uv[z+3] =  fY1 + fY2;

			uv[z+4] =  fX1 + fX2;
			uv[z+5] =  fY1 + fY2;

			uv[z+6]  =  fX1 + fX2;
			uv[z+7]  = fY1;

			z = z + 2*4;
		}
		
		if (iNumSub != iUltNumSub)
		{
			bufUv = ByteBuffer.allocateDirect(uv.length * 4);
			bufUv.order(ByteOrder.nativeOrder());
			uvBuf = bufUv.asFloatBuffer();
		}
		uvBuf.put(uv);
		uvBuf.position(0);
        
		z = 0;
		int w = 0;
    	if (iNumSub != iUltNumSub) ind = new short[iNumSub *3*2];
		// Each quad gives two triangles, (w, w+1, w+2) and (w, w+2, w+3). With 500 subsprites the
		// highest index is 1999, which fits in a short.
		for (short j = 0 ; j < iNumSub ; j++)
		{
			ind[z] = (short) w;
			ind[z+1] = (short) (w+1);
			ind[z+2] = (short) (w+2);
			ind[z+3] = (short) w;
			ind[z+4] = (short) (w+2);
			ind[z+5] = (short) (w+3);
			z = z + 2*3;
			w = w + 4;
		}
		
		if (iNumSub != iUltNumSub)
		{
			// initialize byte buffer for the draw list
			bufInd = ByteBuffer.allocateDirect(ind.length * 2);
			bufInd.order(ByteOrder.nativeOrder());
			indBuf = bufInd.asShortBuffer();
			// Set only here, so the three earlier count checks in this call still see the old
			// value.
			iUltNumSub = iNumSub;
		}
		indBuf.put(ind);
		indBuf.position(0);
	}
	
	
	public void dibujarSubsprites()
	{
		if (bTransparente)
		{
			GLES20.glEnable(GLES20.GL_BLEND);
			if (bIluminar) GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			else GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
		// Until one rebuild has run, verBuf and indBuf are null.
		if (bActualizarSubsprites)
			actualizarSubsprites();
		
		for (int i=0; i<16; i++)
		{
			mtrxProjection[i] = 0.0f;
			mtrxView[i] = 0.0f;
			mtrxProjectionAndView[i] = 0.0f;
		}
		
		// Bind the texture to this unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturas[0].IDTexturas[0]);
		
		Matrix.orthoM(mtrxProjection, 0, 0f, global.iAnchoPantalla, 0.0f, global.iAltoPantalla, 0, 50);

		Matrix.setLookAtM(mtrxView, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

		Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);

		if (mPositionHandle == 0)
			mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, verBuf);
		//Texturas
		if (mTexCoordLoc == 0)
			mTexCoordLoc = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord");

		GLES20.glEnableVertexAttribArray(mTexCoordLoc);
		GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, uvBuf);
		if (mtrxhandle == 0)
			mtrxhandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
		GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, mtrxProjectionAndView, 0);
		if (mSamplerLoc == 0)
			mSamplerLoc = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "s_texture");
		GLES20.glUniform1i(mSamplerLoc, 0);

		GLES20.glUseProgram(riGraphicTools.sp_Image);
		
        // The buffer capacity gives the index count, 6 per subsprite.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indBuf.capacity(), GLES20.GL_UNSIGNED_SHORT, indBuf);

		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTexCoordLoc);
		
		if (bTransparente)
		{
			GLES20.glDisable(GLES20.GL_BLEND);
		}
	}
}
