/*
 * Holds a subsprite's screen rectangle and its source rectangle within the texture (the Sub
 * fields), as read by Sprite.
 */
package com.lorsanix.thelostpyramid;

public class Subsprite
{
	public float fX, fY, fAncho, fAlto, fXSub, fYSub, fAnchoSub, fAltoSub; 

	public Subsprite(float fXR, float fYR, float fAnchoR, float fAltoR, float fXSubR, float fYSubR, float fAnchoSubR, float fAltoSubR)
	{
		fX = fXR;
		fY = fYR;
		fAncho = fAnchoR;
		fAlto = fAltoR;
		fXSub = fXSubR;
		fYSub = fYSubR;
		fAnchoSub = fAnchoSubR;
		fAltoSub = fAltoSubR;
	}
}
