/*
 * Draws the game through OpenGL ES 2.0 as a GLSurfaceView renderer. It builds two shader programs,
 * one that fills shapes with a fixed colour and one that samples a texture, and stores their
 * handles in riGraphicTools. Each frame is handed to global.escena, which handles events and then
 * draws its sprites. On resize it sets the viewport and writes a pixel-space orthographic
 * projection-view matrix into global. Pause and resume are passed on to the current scene.
 */
package com.lorsanix.thelostpyramid;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MiRenderer implements GLSurfaceView.Renderer {

	Global global;

	int[] texturenames= new int[1];

	int mProgram;
	Context contexto;
	
	public FloatBuffer		vertexBuffer, uvBuffer, vertexBuffer2;

		 
	public ShortBuffer drawListBuffer, drawListBuffer2;
	public static float vertices[]; 
	public static short[] indices;
	public static float uvs[]; 

	public static float vertices2[]; 
	public static short[] indices2;
	
	
	long lTmpInicial, lTmpConsumido;
	

	/**
	 * These defaults only hold until onSurfaceChanged replaces them with the real surface size.
	 */
	float mScreenWidth = 854, mScreenHeight = 480;

	
	int iEsquivarFrames = 0;
	boolean bPausado = false;
	

	private final float[] mtrxProjection = new float[16];
	private final float[] mtrxView = new float[16];
	private final float[] mtrxProjectionAndView = new float[16];

	private final float[] mtrxProjection2 = new float[16];
	private final float[] mtrxView2 = new float[16];
	private final float[] mtrxProjectionAndView2 = new float[16];


	long mLastTime;
	public MiRenderer(Context c, Global global) {
		contexto = c;
		global.contexto = c;
		this.global = global;

		mLastTime = System.currentTimeMillis() + 100;
	}
	
	//Pausar
	public void onPause(){
		bPausado = true;
		if( global.escena != null )
			global.escena.pausa();
	}
	
	//Reanudar la partida
	public void onResume(){
		// The scene is resumed only if onPause ran first, so a resume call that follows no pause
		// never calls continuar.
		if( bPausado ){
			bPausado = false;
			if( global.escena != null )
				global.escena.continuar();
		}
	}
	
	
	

	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		
		// The flag is cleared after the first use, so when the surface is created again
		// (GLSurfaceView does this when the EGL context is rebuilt) the game does not return to
		// the logo scene.
		if( global.bPrimeraEscena ){
			global.irAEscena(Global.LOGOTIPO);
			global.bPrimeraEscena = false;
		}

		// Set the background frame color
		GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);


		// Shader para dibujar cuadrados de color
		final String vs_SolidColor =
		
	  "uniform 	mat4 		uMVPMatrix;"
	 +"attribute 	vec4 		vPosition;" 
	 +"void main() {"
	 +"  gl_Position = uMVPMatrix * vPosition;"
	 +"}";
	 
		final String fs_SolidColor = 

	  "precision mediump float;"
	 +"void main() {"
	 +"  gl_FragColor = vec4(0.5,0,0,1);"
	 +"}";
		
				// The shader handle variables are reused for the image program below; each pair is
				// attached before the variables are overwritten.
				int vertexShader = cargarShader(GLES20.GL_VERTEX_SHADER,
				vs_SolidColor);
		int fragmentShader = cargarShader(GLES20.GL_FRAGMENT_SHADER,
				fs_SolidColor);

		riGraphicTools.sp_SolidColor = GLES20.glCreateProgram();
		GLES20.glAttachShader(riGraphicTools.sp_SolidColor, vertexShader);
		GLES20.glAttachShader(riGraphicTools.sp_SolidColor, fragmentShader);

		GLES20.glLinkProgram(riGraphicTools.sp_SolidColor);

		

		// Shader para dibujar cuadrados con imagenes

		final String vs_Image = 

	  "uniform mat4 uMVPMatrix;" 
	+ "attribute vec4 vPosition;" 
	+ "attribute vec2 a_texCoord;"
	+ "varying vec2 v_texCoord;"
	+ "void main() {"
	+ "  gl_Position = uMVPMatrix * vPosition;" 
	+ "  v_texCoord = a_texCoord;" 
	+ "}";
		
		
		// Fragment shader que dibuja la textura
		final String fs_Image =

	  "precision mediump float;" 
	+ "varying vec2 v_texCoord;"
	+ "uniform sampler2D s_texture;"
	+ "void main() {" 
	+ "  gl_FragColor = texture2D( s_texture, v_texCoord );"
	+ "}";

		vertexShader = cargarShader(GLES20.GL_VERTEX_SHADER, vs_Image);
		fragmentShader = cargarShader(GLES20.GL_FRAGMENT_SHADER, fs_Image);

		// create empty OpenGL ES Program
		riGraphicTools.sp_Image = GLES20.glCreateProgram();
		
		// add the vertex shader to program
		GLES20.glAttachShader(riGraphicTools.sp_Image, vertexShader);
		// add the fragment shader to program
		GLES20.glAttachShader(riGraphicTools.sp_Image, fragmentShader);
		// creates OpenGL ES program executables
		GLES20.glLinkProgram(riGraphicTools.sp_Image);

		// The image program is left active, and crearVertices runs only after both programs are
		// linked.
		GLES20.glUseProgram( riGraphicTools.sp_Image );
		
		
		global.crearVertices();
		
		}
	
	

	public void onDrawFrame(GL10 unused) {

		if( global.escena != null ){
			
			// Events are handled before the clear and draw, so each frame shows the state after
			// this frame's input.
			global.escena.controlarEventos();
			
			
			// Redraw background color
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT 
					| GLES20.GL_DEPTH_BUFFER_BIT);
			
			global.escena.dibujarSprites();
		}
		
		
	}
	
	
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;

		// Redimensionar
		GLES20.glViewport(0, 0, (int) mScreenWidth, (int) mScreenHeight);

		// Desabilitar la deteccion de la cara que queda mirando hacia la camara
		GLES20.glDisable(GLES20.GL_CULL_FACE);

		
		// With depth testing off, overlapping sprites are layered purely by draw order, so later
		// draws end up on top.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		
		
		for(int i = 0; i< 16;i++){
			global.mtrxProjection[i] = 0.0f;
			global.mtrxView[i] = 0.0f;
			global.mtrxProjectionAndView[i] = 0.0f;
		}
		


		// The view maps x from 0 to width and y from 0 to height, with the origin at the
		// bottom-left. For example, at 854x480 the point (427, 240) lands at the centre of the
		// screen. The eye sits at z=1 looking toward the origin, which puts the z=0 plane at
		// distance 1, inside the 0 to 50 depth range.
		Matrix.orthoM(global.mtrxProjection, 0, 0f, mScreenWidth, 0.0f, mScreenHeight, 0, 50);
		Matrix.setLookAtM(global.mtrxView, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
		Matrix.multiplyMM(global.mtrxProjectionAndView, 0, global.mtrxProjection, 0, global.mtrxView, 0);


		for(int i = 0; i< 16;i++){
			mtrxProjection2[i] = 0.0f;
			mtrxView2[i] = 0.0f;
			mtrxProjectionAndView2[i] = 0.0f;
		}
		


		// The same projection-view is also built into this renderer's own matrices, separate from
		// the copy kept in global.
		Matrix.orthoM(mtrxProjection2, 0, 0f, mScreenWidth, 0.0f, mScreenHeight, 0, 50);
		Matrix.setLookAtM(mtrxView2, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
		Matrix.multiplyMM(mtrxProjectionAndView2, 0, mtrxProjection2, 0, mtrxView2, 0);
		
		
	}
	
	/** 
	 * Creates and compiles a shader, returning its handle.
	 */
	public static int cargarShader(int tipo, String codShader) {
		// Only the shader handle is returned; the caller must attach it to a program and link it.
		int shader = GLES20.glCreateShader(tipo);

		// Añade el código del shader y lo compila
		GLES20.glShaderSource(shader, codShader);
		GLES20.glCompileShader(shader);

		return shader;
	}

}
