package com.lorsanix.thelostpyramid;

/**
 * One cell of Global's supersprite grid: the tile column and row in the texture, -1 when empty.
 */
public class Punto
{
    public int x, y;

    public Punto(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
