package com.lorsanix.thelostpyramid;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A known level, written as EscenaJuego.guardarNivel writes a saved game: the frame of an
 * invented level (solid border, floors every four rows from 9 to 41, the band 45 to 50) with
 * Alfred at the door's cell (51, 42) and the diamond at (30, 6).
 */
class NivelGuardado
{
    final int[][] piezas = new int[100][100];
    int mx = 51, my = 42, iCorazones = 3, iDiamantes = 0, mxDiamante = 30, myDiamante = 6;
    boolean bPunal, bDiamante;
    final List<int[]> momias = new ArrayList<>();

    NivelGuardado()
    {
        for (int x = 0; x < 100; x++)
        {
            for (int y = 0; y < 100; y++)
            {
                boolean bSuelo = y >= 9 && y <= 41 && (y - 9) % 4 == 0;
                if (x < 6 || x > 93 || y < 6 || y > 93 || bSuelo || (y >= 45 && y <= 50)) piezas[x][y] = Nivel.PARED;
            }
        }
        piezas[mxDiamante][myDiamante] = Nivel.DIAMANTE;
    }

    NivelGuardado momia(int x, int y, int estado, int direccion)
    {
        momias.add(new int[] {x, y, estado, direccion});
        return this;
    }

    /** Writes actual.niv and sets "Continuar" to 1, so the next game scene loads it. */
    void escribir(Context contexto) throws IOException
    {
        // Tiles are 480 / 9 = 53 pixels; the camera stands as Alfred.inventarPosicionInicial sets it.
        int[] cabecera = {(mx - 8) * 53, (my - 5) * 53, mx, my, iCorazones, bPunal ? 1 : 0, bDiamante ? 1 : 0};
        ByteBuffer datos = ByteBuffer.allocate(41000);
        for (int v : cabecera) datos.putInt(v);
        for (int y = 0; y < 100; y++)
        {
            for (int x = 0; x < 100; x++) datos.putInt(piezas[x][y]);
        }
        datos.putInt(momias.size()).putInt(iDiamantes).putInt(mxDiamante).putInt(myDiamante);
        for (int[] m : momias)
        {
            for (int v : m) datos.putInt(v);
        }
        try (FileOutputStream fichero = contexto.openFileOutput("actual.niv", Context.MODE_PRIVATE))
        {
            fichero.write(datos.array());
        }
        contexto.getSharedPreferences("Opciones", Context.MODE_PRIVATE).edit().putInt("Continuar", 1).commit();
    }
}
