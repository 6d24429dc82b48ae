/*
 * Holds the game's shared state (screen size, the current scene, input flags and three saved slot
 * values) and the OpenGL ES 2.0 helpers that draw textured quads. irAEscena replaces the current
 * scene with a new one chosen by a state constant. crearVertices must run once with a current GL
 * context before dibujarSprite, because that method draws from the buffer objects it creates.
 * dibujarSprite and dibujarSuperSprite both rebuild mtrxProjectionAndView from mtrxProjection and
 * mtrxView on each call, so those two matrices must already hold the camera. dibujarSuperSprite
 * draws a tile grid described by the supersprite cells, which callers fill after
 * inicializarSupersprite.
 */
package com.lorsanix.thelostpyramid;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Global
{
    /**
     * Scene ids, 0 to 5, that irAEscena accepts; any other value leaves escena null.
     */
    public static final int LOGOTIPO		= 0;
    public static final int PRESENTACION	= 1;
    public static final int CARGANDO		= 2;
    public static final int JUEGO			= 3;
    public static final int COMPLETADO		= 4;
    public static final int GAMEOVER		= 5;

    public static final int IZQUIERDA		= 0;
    public static final int DERECHA		= 5;
    public static final int MAX_ENE		= 50;
    public static final int MAX_HUMOS		= 10;

    public TheLostPyramidActivity actividad;
    public boolean bPrimeraEscena = true;

    public Escena escena;

    /**
     * Screen size in pixels; iAltoPantalla is used to flip y, so sprite coordinates measured down
     * from the top become GL coordinates measured up from the bottom.
     */
    public int iAnchoPantalla;
    public int iAltoPantalla;

    public float fEscalaX;

    /**
     * The constructor does not set this, so it must be assigned before cargarArchivos or
     * guardarArchivos, which call it directly.
     */
    public Context contexto;

    public boolean bEmulador = false;

    public boolean bSonido = true;
    public float fEscalaPieza;

    public boolean bDibujarTriangulo = false;
    public float fTX = 0;
    public float fTY = 0;

    public float fVolumenSonido = 0.5f;

    int iArchivo;
    /**
     * Three saved slot values, stored as the int preferences archivo1 to archivo3 in the
     * "Opciones" file.
     */
    int archivo[] = {0, 0, 0};

    int iForzarNivel;
    public int iNivelActual;

    public Global(TheLostPyramidActivity a, int x, int y)
    {
        actividad = a;
        iAnchoPantalla = x;
        iAltoPantalla = y;
        // Derived from the height, not the width: a 720-pixel-high screen gives 720/360 = 2.0.
        fEscalaX = (float)y/360;

        iArchivo = 0; archivo[0] = archivo[1] = archivo[2] = 0;
        iForzarNivel = 0;
        iNivelActual = 0;

        bDerecha = false; bIzquierda = false; bArriba = false; bAbajo = false; bCoger = false; bEspacio = false;

        // The grid is 20 by 20, so dibujarSuperSprite accepts at most 20 columns and 20 rows;
        // crearSupersprite then fills every cell with an empty marker.
        supersprite = new Punto[20][20];
        crearSupersprite();
    }

    public void irAEscena(int n)
    {
        // Cleared first, so an unknown n leaves no scene; MiGLSurfaceView checks escena for null
        // before passing touches on.
        escena = null;

        switch (n)
            {
            case LOGOTIPO:
                escena = new EscenaLogotipo(actividad.getAssets(), this);
                escena.actividad = actividad;
                break;
            case PRESENTACION:
                escena = new EscenaPresentacion(actividad.getAssets(), this);
                escena.actividad = actividad;
                break;
            case GAMEOVER:
                escena = new EscenaGameOver(actividad.getAssets(), this);
                escena.actividad = actividad;
                break;
            case JUEGO:
                escena = new EscenaJuego(actividad.getAssets(), this);
                escena.actividad = actividad;
                break;
            case CARGANDO:
                escena = new EscenaCargando(actividad.getAssets(), this);
                escena.actividad = actividad;
                break;
            case COMPLETADO:
                escena = new EscenaCompletado(actividad.getAssets(), this);
                escena.actividad = actividad;
                break;
            }
    }

    /**
     * A key that has never been saved reads as 0.
     */
    void cargarArchivos()
    {
        SharedPreferences preferencias = contexto.getSharedPreferences("Opciones", Context.MODE_PRIVATE);

        archivo[0] = preferencias.getInt("archivo1", 0);
        archivo[1] = preferencias.getInt("archivo2", 0);
        archivo[2] = preferencias.getInt("archivo3", 0);
    }

    void guardarArchivos()
    {
        SharedPreferences preferencias = contexto.getSharedPreferences("Opciones", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt("archivo1", archivo[0]);
        editor.putInt("archivo2", archivo[1]);
        editor.putInt("archivo3", archivo[2]);

        // commit writes the values to storage before it returns.
        editor.commit();
    }

    public static float vertices[];
    public static float uvs[];
    public static float uvs2[];
    public static float uvs3[];

    public FloatBuffer vertexBuffer, vertexBuffer2;
    public FloatBuffer uvBuffer, uvBuffer2, uvBuffer3;

    /**
     * Static, so it is shared by every instance; crearVertices sets it to the six indices of one
     * quad and dibujarSpriteR uses its length as the draw count.
     */
    public static short indices[];

    public ShortBuffer drawListBuffer;
    private ShortBuffer indicesBuffer;

    /**
     * GL buffer object names: 0 holds the unit quad positions, 1 the six indices, 2 the normal UVs
     * and 3 the mirrored UVs.
     */
    private final int[] buffers = new int[4];

    public void crearVertices()
    {
        // Unit square, corners in the order bottom-left, top-left, top-right, bottom-right;
        // dibujarSprite scales it to the sprite's pixel size through the matrix.
        float[] verticesR = {
                0.0f, 0.0f, 0.0f,
                0.0f,  1.0f, 0.0f,
                1.0f,  1.0f, 0.0f,
                1.0f, 0.0f, 0.0f };

        // Direct buffers in native byte order are needed because GL reads their raw bytes; 12
        // floats take 48 bytes.
        ByteBuffer bbVertex2 = ByteBuffer.allocateDirect(verticesR.length * 4);
        bbVertex2.order(ByteOrder.nativeOrder());

        FloatBuffer vb = bbVertex2.asFloatBuffer();
        vb.put(verticesR);
        vb.position(0);
        vertexBuffer2 = vb;

        // Two triangles, 0-1-2 and 0-2-3, together cover the quad.
        indices = new short[]
                {
                        0, 1, 2, 0, 2, 3
                };

        ByteBuffer indexBuffer = ByteBuffer.allocateDirect(indices.length * 2);
        indexBuffer.order(ByteOrder.nativeOrder());

        ShortBuffer su = indexBuffer.asShortBuffer();
        su.put(indices);
        su.position(0);
        drawListBuffer = su;

        //UVs
        ByteBuffer bb = ByteBuffer.allocateDirect(8 * 4);
        bb.order(ByteOrder.nativeOrder());

        FloatBuffer uvBuffer = bb.asFloatBuffer();
        // Texture v runs opposite to quad y here: corner (0,0) samples v = 1 and corner (0,1)
        // samples v = 0.
        float[] uvs = {
                0.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f,
                1.0f, 1.0f };

        uvBuffer.put(uvs);
        uvBuffer.position(0);

        ByteBuffer bb2 = ByteBuffer.allocateDirect(8 * 4);
        bb2.order(ByteOrder.nativeOrder());

        FloatBuffer uvBuffer2 = bb2.asFloatBuffer();
        // The same pairs with u swapped, so the image is mirrored left to right; dibujarSprite
        // picks this set when bGiroHorizontal is set.
        float[] uvs2 = {
                1.0f, 1.0f,
                1.0f, 0.0f,
                0.0f, 0.0f,
                0.0f, 1.0f };

        uvBuffer2.put(uvs2);
        uvBuffer2.position(0);

        //UVs
        ByteBuffer bb3 = ByteBuffer.allocateDirect(8 * 4);
        bb3.order(ByteOrder.nativeOrder());

        // Kept in a field rather than a local, because dibujarSpriteR overwrites four of its
        // entries on each call and draws from it directly.
        uvBuffer3 = bb3.asFloatBuffer();
        float[] uvs3 = {
                0.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f,
                1.0f, 1.0f };

        uvBuffer3.put(uvs3);
        uvBuffer3.position(0);

        // initialize byte buffer for the draw list
        ByteBuffer bbi = ByteBuffer.allocateDirect(6 * 2);
        bbi.order(ByteOrder.nativeOrder());
        indicesBuffer = bbi.asShortBuffer();
        indicesBuffer.put(indices);
        indicesBuffer.position(0);

        // A name of 0 means generation failed, so each of the four names is checked before any
        // upload.
        GLES20.glGenBuffers(4,buffers,0);
        if (buffers[0] == 0)
        {
            throw new RuntimeException("Error new vertex buffer object 0.");
        }

        if (buffers[1] == 0)
        {
            throw new RuntimeException("Error new vertex buffer object 1.");
        }

        if (buffers[2] == 0)
        {
            throw new RuntimeException("Error new vertex buffer object 2.");
        }

        if (buffers[3] == 0)
        {
            throw new RuntimeException("Error new vertex buffer object 3.");
        }

        // Each upload binds, copies, then unbinds to 0, leaving no array or element buffer bound
        // for the client-array draws in dibujarSuperSprite and dibujarSpriteR.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        // The size is given in bytes: 12 floats times 4 gives 48.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vb.capacity() * 4, vb, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[1]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indicesBuffer.capacity() * 2, indicesBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, uvBuffer.capacity() * 4, uvBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[3]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, uvBuffer2.capacity() * 4, uvBuffer2, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Draws one sprite as the unit quad from the buffer objects, moved and sized by the matrix;
     * crearVertices must have run first.
     */
    public void dibujarSprite(Sprite sprite)
    {
        // With bIluminar the blend is additive (source alpha, one), which brightens what lies
        // underneath; otherwise it is one and one-minus-source-alpha, which expects colours
        // already multiplied by alpha.
        if (sprite.bTransparente)
        {
            GLES20.glEnable(GLES20.GL_BLEND);

            if (sprite.bIluminar)
            {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            }
            else
            {
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
        }

        // iTexAct counts from 1: iTexAct 3 selects texturas[2], and iTexAct 0 selects texturas[1],
        // not texturas[0].
        int iTex = sprite.iTexAct -1;
        if (iTex == -1) iTex = 1;

        float fAncho = sprite.texturas[iTex].fAncho;
        float fAlto = sprite.texturas[iTex].fAlto;

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sprite.texturas[iTex].IDTexturas[0]);

        // Rebuilt on every call, because the translate and scale below change this matrix in
        // place.
        Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);

        // Places the sprite's bottom edge: with iAltoPantalla 720, fY 100, fAlto 64 and fEscalaY
        // 1, the quad starts at GL y = 720 - 164 = 556.
        Matrix.translateM(mtrxProjectionAndView, 0, sprite.fX, iAltoPantalla - (sprite.fY + fAlto * sprite.fEscalaY), 0.0f);

        // Scales the unit quad to the texture's pixel size times the sprite's scale; a z scale of
        // 0 flattens it onto the plane.
        Matrix.scaleM(mtrxProjectionAndView,0, sprite.fEscalaX * fAncho , sprite.fEscalaY * fAlto, 0.0f);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        // Locations are looked up once and kept in fields, with 0 meaning not yet looked up, so a
        // real location of 0 is queried again on every call.
        if (mPositionHandle == 0) mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        if (mTexCoordLoc == 0) mTexCoordLoc = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord");

        if (sprite.bGiroHorizontal) GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[3]);
        else GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);

        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(mTexCoordLoc);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        if (mtrxhandle == 0) mtrxhandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, mtrxProjectionAndView, 0);

        if (mSamplerLoc == 0) mSamplerLoc = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "s_texture");
        GLES20.glUniform1i(mSamplerLoc, 0);

        GLES20.glUseProgram(riGraphicTools.sp_Image);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[1]);
        // Draws the six indices from buffers[1], starting at offset 0.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indicesBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordLoc);

        // Blending is turned off only when it was turned on above, so a state set by the caller
        // survives opaque sprites.
        if (sprite.bTransparente)
        {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Builds one mesh of up to iColumnas by iFilas tiles, each fAncho by fAlto texture pixels, and
     * draws it in a single call. Cell supersprite[iC][iF] gives the tile column x and row y in the
     * texture, and cells with x of -1 are skipped. iTexAct must be at least 1, since no 0 case is
     * handled here.
     */
    public void dibujarSuperSprite(Sprite sprite, int iColumnas, int iFilas, float fAncho, float fAlto)
    {
        if (sprite.bTransparente)
        {
            GLES20.glEnable(GLES20.GL_BLEND);

            if (sprite.bIluminar)
            {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            }
            else
            {
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
        }

        int iTex = sprite.iTexAct -1;

        // VERTICES ---------------------
        float fCol = sprite.fX;
        float fFila = sprite.fY;

        float fAnchoEsc = sprite.fEscalaX * fAncho;
        float fAltoEsc = sprite.fEscalaY * fAlto;

        // Sized for every cell at 12 floats (4 corners of x, y, z); skipped cells leave zeros at
        // the end.
        float[] verticesR = new float[12 * iColumnas * iFilas];

        int indice = 0;
        float x = 0, y = 0;
        // x and y grow by one scaled tile per column and row even for skipped cells, so gaps keep
        // their place: with fAncho 32 and fEscalaX 2, each column sits 64 pixels to the right of
        // the one before.
        for (int iF = 0; iF < iFilas; iF++)
        {
            x = 0;
            for (int iC = 0; iC < iColumnas; iC++)
            {
                if (supersprite[iC][iF].x > -1)
                {
                    // Corners go top-left, bottom-left, bottom-right, top-right in GL coordinates,
                    // with y flipped against iAltoPantalla.
                    verticesR[0 + indice] = fCol + x;
                    verticesR[1 + indice] = iAltoPantalla - (fFila + y);
                    verticesR[2 + indice] = 0.0f;
                    verticesR[3 + indice] = fCol + x;
                    verticesR[4 + indice] = iAltoPantalla - (fFila + fAltoEsc + y);
                    verticesR[5 + indice] = 0.0f;
                    verticesR[6 + indice] = fCol + fAnchoEsc + x;
                    verticesR[7 + indice] = iAltoPantalla - (fFila + fAltoEsc + y);
                    verticesR[8 + indice] = 0.0f;
                    verticesR[9 + indice] = fCol + fAnchoEsc + x;
                    verticesR[10 + indice] = iAltoPantalla - (fFila + y);
                    verticesR[11 + indice] = 0.0f;

                    indice += 12;
                }
                x += fAnchoEsc;
            }
            y += fAltoEsc;
        }

        ByteBuffer bbVertex = ByteBuffer.allocateDirect(verticesR.length * 4);
        bbVertex.order(ByteOrder.nativeOrder());
        FloatBuffer fvertexBuffer = bbVertex.asFloatBuffer();
        fvertexBuffer.clear();
        fvertexBuffer.put(verticesR);
        fvertexBuffer.position(0);

        //UVS ---------------------
        float[] uvs = new float[iColumnas * iFilas * 8];
        // Tile size in texture units: a 32-pixel tile on a 256-pixel texture gives 0.125.
        float uvAncho = fAncho / sprite.texturas[iTex].fAncho; float uvAlto = fAlto / sprite.texturas[iTex].fAlto;
        // Offset of one texel, taken from the texture width for both axes
        float uvX = 1.0f / sprite.texturas[iTex].fAncho;
        // Each tile spans one texel less than its size: tile column 2 with 32-pixel tiles on a
        // 256-pixel texture runs u from 1/256 + 0.25 = 65/256 to 96/256.
        float uX = (fAncho-1) / sprite.texturas[iTex].fAncho; float uY = (fAlto-1) /sprite.texturas[iTex].fAlto;

        indice = 0;
        for (int iF = 0; iF < iFilas; iF++)
        {
            for (int iC = 0; iC < iColumnas; iC++)
            {
                if (supersprite[iC][iF].x > -1)
                {
                    // UV corners follow the vertex order above, with v growing toward the bottom
                    // corners so texture rows run down the screen.
                    uvs[0 + indice] = uvX + supersprite[iC][iF].x * uvAncho;
                    uvs[1 + indice] = uvX + supersprite[iC][iF].y * uvAlto;
                    uvs[2 + indice] = uvs[0 + indice];
                    uvs[3 + indice] = uvs[1 + indice] + uY;
                    uvs[4 + indice] = uvs[0 + indice] + uX;
                    uvs[5 + indice] = uvs[1 + indice] + uY;
                    uvs[6 + indice] = uvs[0 + indice] + uX;
                    uvs[7 + indice] = uvs[1 + indice];

                    indice += 8;
                }
            }
        }

        ByteBuffer bbUV = ByteBuffer.allocateDirect(uvs.length * 4);
        bbUV.order(ByteOrder.nativeOrder());
        FloatBuffer uUVBuffer =  bbUV.asFloatBuffer();
        uUVBuffer.clear();
        uUVBuffer.put(uvs);
        uUVBuffer.position(0);

        // INDICES
        short indices[] = new short[iColumnas * iFilas * 6];
        // vertice counts only the filled cells, so the indices point into the packed vertex list;
        // 400 cells need at most 1600 vertices, which fits in a short.
        int vertice = 0; indice = 0;

        for (int iF = 0; iF < iFilas; iF++)
        {
            for (int iC = 0; iC < iColumnas; iC++)
            {
                if (supersprite[iC][iF].x > -1)
                {
                    indices[0 + indice] = (short) (vertice);
                    indices[1 + indice] = (short) (vertice + 1);
                    indices[2 + indice] = (short) (vertice + 2);
                    indices[3 + indice] = (short) (vertice);
                    indices[4 + indice] = (short) (vertice + 2);
                    indices[5 + indice] = (short) (vertice + 3);

                    vertice += 4;
                    indice += 6;
                }
            }
        }
        ByteBuffer bbi = ByteBuffer.allocateDirect(indices.length * 2);
        bbi.order(ByteOrder.nativeOrder());
        ShortBuffer indicesBuffer = bbi.asShortBuffer();
        indicesBuffer.clear();
        indicesBuffer.put(indices);
        indicesBuffer.position(0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sprite.texturas[iTex].IDTexturas[0]);

        Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);

        // Unlike dibujarSprite, the locations here are queried on every call and kept in locals.
        int mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, fvertexBuffer);

        int mTexCoordLoc = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord");
        GLES20.glEnableVertexAttribArray(mTexCoordLoc);
        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, uUVBuffer);

        int muMVPMatrixHandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mtrxProjectionAndView, 0);

        int mSamplerLoc = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "s_texture");
        GLES20.glUniform1i ( mSamplerLoc, 0 );

        GLES20.glUseProgram(riGraphicTools.sp_Image);

        // The count is the full capacity, so trailing zero indices from skipped cells form
        // triangles with no area, which draw nothing.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indicesBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indicesBuffer);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordLoc);

        if (sprite.bTransparente)
        {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Draws a sprite with its own matrices, an orthographic projection of the whole screen, rather
     * than the shared camera. x and y set the far corners of the texture rectangle in uvBuffer3.
     * The result is v0 (0,y), v1 (0,0), v2 (x,0) and v3 (x,y), so x 1 and y 1 show the image once
     * and larger whole numbers cover more than one texture width, as the wrap mode decides. The
     * values stay in the shared buffer until the next call.
     */
    public void dibujarSpriteR(Sprite sprite, int x, int y)
    {
        if (sprite.bTransparente)
        {
            GLES20.glEnable(GLES20.GL_BLEND);

            if (sprite.bIluminar)
            {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            }
            else
            {
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
        }

        // No 0 case here: iTexAct must be at least 1.
        int iTex = sprite.iTexAct -1;

        float fAncho = sprite.texturas[iTex].fAncho;
        float fAlto = sprite.texturas[iTex].fAlto;

        for (int i = 0; i < 16; i++)
        {
            sprite.mtrxProjection[i] = 0; sprite.mtrxView[i] = 0; sprite.mtrxProjectionAndView[i] = 0;
        }

        uvBuffer3.put(1, y);
        uvBuffer3.put(4, x);
        uvBuffer3.put(6, x);
        uvBuffer3.put(7, y);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sprite.texturas[iTex].IDTexturas[0]);

        // Maps 0 to the screen width and 0 to the screen height to clip space, with depth 0 to 50,
        // and looks from z = 1 toward the origin with y up.
        Matrix.orthoM(sprite.mtrxProjection, 0, 0,iAnchoPantalla,0, iAltoPantalla,0,50);
        Matrix.setLookAtM(sprite.mtrxView, 0, 0, 0, 1f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        Matrix.multiplyMM(sprite.mtrxProjectionAndView, 0, sprite.mtrxProjection, 0, sprite.mtrxView, 0);
        Matrix.translateM(sprite.mtrxProjectionAndView, 0, sprite.fX, iAltoPantalla - (sprite.fY + fAlto * sprite.fEscalaY), 0.0f);

        Matrix.scaleM(sprite.mtrxProjectionAndView,0, sprite.fEscalaX * fAncho , sprite.fEscalaY * fAlto, 0.0f);

        int mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer2);

        int mTexCoordLoc = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord");
        GLES20.glEnableVertexAttribArray(mTexCoordLoc);
        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, uvBuffer3);

        int muMVPMatrixHandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, sprite.mtrxProjectionAndView, 0);

        int mSamplerLoc = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "s_texture");
        GLES20.glUniform1i ( mSamplerLoc, 0 );

        GLES20.glUseProgram(riGraphicTools.sp_Image);

        // Draws from client memory: vertexBuffer2 and drawListBuffer, with indices.length (6)
        // entries.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordLoc);

        if (sprite.bTransparente)
        {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Shared camera matrices; mtrxProjection and mtrxView must be filled before a draw, and
     * mtrxProjectionAndView is overwritten by each draw.
     */
    public final float[] mtrxProjection = new float[16];
    public final float[] mtrxView = new float[16];
    public final float[] mtrxProjectionAndView = new float[16];

    /**
     * Cached shader locations used only by dibujarSprite; 0 means not yet looked up.
     */
    int mPositionHandle = 0;
    int mTexCoordLoc = 0;
    int mSamplerLoc = 0;
    int mtrxhandle = 0;

    public boolean bDerecha;
    public boolean bIzquierda;
    public boolean bArriba;
    public boolean bAbajo;
    public boolean bCoger;
    public boolean bEspacio;

    //superSprite
    public final Punto supersprite[][];

    /**
     * Allocates every cell once and marks it empty.
     */
    private void crearSupersprite()
    {
        for (int iF = 0; iF <20; iF++)
        {
            for (int iC = 0; iC <20; iC++)
            {
                supersprite[iC][iF] = new Punto(-1, -1);
            }
        }
    }

    /**
     * Resets every cell to empty without allocating again. Call it before writing a new layout,
     * since dibujarSuperSprite draws any cell whose x is still above -1.
     */
    public void inicializarSupersprite()
    {
        for (int iF = 0; iF <20; iF++)
        {
            for (int iC = 0; iC <20; iC++)
            {
                supersprite[iC][iF].x = -1; supersprite[iC][iF].y = -1;
            }
        }
    }
}
