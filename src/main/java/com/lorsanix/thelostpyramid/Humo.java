/*
 * Animates one smoke puff: each controlar call counts ticks, advancing a frame every third tick
 * and deactivating after frame 8.
 */
package com.lorsanix.thelostpyramid;

public class Humo
{
    float fX, fY;
    int iFotograma, iContador;
    float fEscala;
    boolean bActivo = false;

    public void controlar()
    {
        iContador++;
        if (iContador > 2)
        {
            iContador = 0;
            iFotograma++;
            if (iFotograma > 8) bActivo = false;
        }
    }
}
