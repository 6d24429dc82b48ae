package com.lorsanix.thelostpyramid;

/**
 * Handles of the two shader programs: MiRenderer links them, Global and Sprite bind them.
 */
public class riGraphicTools
{
    public static int sp_SolidColor;
    public static int sp_Image;
}
