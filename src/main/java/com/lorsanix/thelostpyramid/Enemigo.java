/*
 * Holds one enemy's grid cell, pixel offsets, animation counters and a ten-slot smoke array;
 * controlar is empty, so an instance has no behaviour of its own per frame.
 */
package com.lorsanix.thelostpyramid;

public class Enemigo {
    int[] fotogramas = new int[4];
    float[] saltos = new float[4];

    public static final int MAX_HUMOS= 10;

    int iEstado, iDireccion;
    int iFotograma, iAndar;
    float fVelocidad;
    float fX, fY;
    float fDespX;
    private float fDespY;
    int iContadorAndar;
    int mx, my;
    int iTmpHumo;
    int iContador;
    int iTmpZetas;
    Humo[] humos = new Humo[MAX_HUMOS];
    int iNumHumos;

    Nivel nivel;
    Global global;

    public Enemigo(int mx, int my, Nivel nivel, Global global) {
        this.mx = mx;
        this.my = my;
        this.nivel = nivel;
        this.global = global;
        fDespX= 0;
        fDespY= 0;
        fX= 0;
        fY= 0;
        // Math.random gives 0 up to but not including 1, so the walk timer starts between 500 and
        // 999 inclusive.
        iContadorAndar= ((int)(Math.random() * 500)) + 500;
    }

    public void controlar() { }
}
