/*
 * Builds and draws a randomly generated pyramid level on a tile grid. inventar fills piezas, a
 * 200x200 grid indexed [column][row] of which a 100x100 area is used, with outer walls, floors
 * every four rows, wall segments, trapdoor pairs and scenery. It then calls inventarFondos,
 * inventarDiamantes and inventarPunales in that order, so daggers can step away from the diamond
 * already placed. Each dibujar* method reads the cells visible from fCamaraX/fCamaraY, given in
 * pixels, and turns them into subsprites or direct sprite draws, sizing each cell as fAnchoPieza
 * pixels.
 */
package com.lorsanix.thelostpyramid;

import android.media.SoundPool;

public class Nivel
{
	/**
	 * Cell codes stored in piezas. Several share a value: LADRILLO and PARED are 1, TRAMPILLA and
	 * TRAMP_IZQ are 2, TRAMP_DER and MACETA are 3, PASILLO and COLUMNA2 are 6. A test for one of
	 * these names therefore also matches the others.
	 */
	public static final int LADRILLO    = 1;
	public static final int TRAMPILLA   = 2;
	public static final int TRAMP_IZQ   = 2;
	public static final int TRAMP_DER   = 3;
	public static final int MACETA      = 3;
	public static final int SARCOFAGO   = 4;
	public static final int PASILLO     = 6;
	public static final int COLUMNA1    = 5;
	public static final int COLUMNA2    = 6;
	public static final int COLUMNA3    = 13;
	public static final int COLUMNA4    = 14;
	public static final int COLUMNA5   	= 21;
	public static final int COLUMNA6   	= 22;
	public static final int SARCOFAGO1  = 7;
	public static final int SARCOFAGO2  = 8;
	public static final int SARCOFAGO3  = 15;
	public static final int SARCOFAGO4  = 16;
	public static final int SARCOFAGO5  = 23;
	public static final int SARCOFAGO6  = 24;
	public static final int MACETA_IZQ  = 17;
	public static final int MACETA_DER  = 18;
	public static final int CALAVERA1   = 11;
	public static final int CALAVERA2   = 12;
	public static final int CALAVERA3   = 19;
	public static final int CALAVERA4   = 20;
	public static final int CARNE   	= 108;

	public static final int PARED   	= 1;			
	public static final int PARED2  	= 50;			
	public static final int PARED3  	= 51;			
	public static final int PARED4  	= 52;			
	
	public static final int FONDO_PAUSA	= 5;
	
	/**
	 * Codes from 100 up are objects; dibujar2 only looks at codes 1-99, and dibujarObjetos handles
	 * these.
	 */
	public static final int PUNAL    	= 100;
	public static final int DIAMANTE 	= 101;
	public static final int DIAMANTE_REC= 102;
	public static final int PUERTA   	= 103;

	public static final int CARRETILLA1 = 104;
	public static final int CARRETILLA2 = 105;	
	public static final int CARRETILLA3 = 106;
	public static final int CARRETILLA4 = 107;
	
	public static final int FONDO1 		= 109;
	public static final int FONDO2 		= 110;
	public static final int PASILLO1 	= 111;
	public static final int PASILLO2 	= 112;
	
	
	/**
	 * Grid capacity. inventar only fills a 100 by 100 area, so the remaining cells keep Java's
	 * default 0 and read as empty.
	 */
	public static final int MAX_PIE_HOR = 200;
	public static final int MAX_PIE_VER = 200;
	/**
	 * Rows that fit on screen; fAnchoPieza is the screen height split into this many rows.
	 */
	public static final int NUM_PIE_VER = 9;

	
	/**
	 * Visible tile counts that set the right and bottom edge of every draw loop, as iX +
	 * iNumPieHor + 1 and iY + iNumPieVer + 1.
	 */
	int iNumPieVer;
	int iNumPieHor;
	/**
	 * Indexed [column][row]; 0 means an empty cell.
	 */
	int piezas[][] = new int [MAX_PIE_HOR][MAX_PIE_VER];
	int fondos[][] = new int [MAX_PIE_HOR][MAX_PIE_VER];
	
	Global global;
	
	int iAnchoNivel;
	int iAltoNivel;
	
	Sprite sprPiezas;
	Sprite sprPiezas2; 
	
	Sprite sprDiamante;
	Sprite sprEfectoRecoger;
	Sprite sprCarretilla;
	Sprite sprPuerta;
	Sprite sprPunal;
	Sprite sprCarne;
	SoundPool sonido;

	/**
	 * Camera offset in pixels. Divided by fAnchoPieza it gives the first visible column and row;
	 * the remainder gives the scroll inside that tile.
	 */
	float fCamaraY;
	float fCamaraX;
	float fFondoX;
	float fFondoY;
	/**
	 * Blink counter and phase, both advanced by animarDiamantes.
	 */
	int iTmpDia;
	boolean bBrilloDia;
	/**
	 * Remaining draws of the pickup effect; dibujarObjetos lowers it by one for each DIAMANTE_REC
	 * cell it draws.
	 */
	int iTmpRecoger;
	/**
	 * Column of the last placed diamond. It is kept across inventar calls so the next diamond
	 * lands at least 30 columns away; 0 means none yet.
	 */
	int mxUltimoDiamante;
	int mxDiamante;
	int myDiamante;
	
	float fAnchoPieza;
	
	
	
	
	
	public Nivel (Global pGlobal){
		global = pGlobal;
		
		fCamaraX = 0;
		fCamaraY = 0;
		fFondoX = 0;
		fFondoY = 0;
		
		iTmpDia = 0;
		bBrilloDia = false;
		iTmpRecoger = 0;
		
		mxUltimoDiamante = 0;
		mxDiamante = 0;
		myDiamante = 0;
		
		// Square tile size in pixels; for example, a 720 pixel tall screen gives 80 per tile.
		fAnchoPieza = global.iAltoPantalla / NUM_PIE_VER;
	}
	
	
	/**
	 * Regenerates the piezas layout in a fixed order: walls, wall segments with trapdoors, a
	 * trapdoor for each floor, scenery, then backgrounds, the diamond and daggers.
	 */
	public void inventar(){
	
		int iX, iY;
		int y=0;
		boolean bPL;
		
		
		iAnchoNivel = 100;
		iAltoNivel = 100;
		
		// Clears the 100x100 area only; fondos is not reset here.
		for (iY = 0; iY < iAltoNivel; iY++){
			for(iX = 0; iX < iAnchoNivel; iX++){
				piezas[iX][iY] = 0;
			}
		}
		
		
		// Top and bottom walls six rows thick: rows 0-5 and 94-99.
		for (iX = 0; iX < iAnchoNivel; iX++){
			piezas [iX][0] = PARED;
			piezas [iX][1] = PARED;
			piezas [iX][2] = PARED;
			piezas [iX][3] = PARED;
			piezas [iX][4] = PARED;
			piezas [iX][5] = PARED;
			piezas [iX][iAltoNivel-1] = PARED;
			piezas [iX][iAltoNivel-2] = PARED;
			piezas [iX][iAltoNivel-3] = PARED;
			piezas [iX][iAltoNivel-4] = PARED;
			piezas [iX][iAltoNivel-5] = PARED;
			piezas [iX][iAltoNivel-6] = PARED;
		}
		
		// Side walls on columns 0-5 and 94-99; the loop bound is the width, which equals the
		// height here.
		for (iY = 0; iY < iAnchoNivel; iY++){
			piezas [0][iY] = PARED;
			piezas [1][iY] = PARED;
			piezas [2][iY] = PARED;
			piezas [3][iY] = PARED;
			piezas [4][iY] = PARED;
			piezas [5][iY] = PARED;
			piezas [iAnchoNivel-1][iY] = PARED;
			piezas [iAnchoNivel-2][iY] = PARED;
			piezas [iAnchoNivel-3][iY] = PARED;
			piezas [iAnchoNivel-4][iY] = PARED;
			piezas [iAnchoNivel-5][iY] = PARED;
			piezas [iAnchoNivel-6][iY] = PARED;
		}
		
		// Floors on rows 9, 13, ... 45, with rows 46-50 solid. This leaves three-row bands 6-8,
		// 10-12 up to 42-44, and rows 51-93 empty.
		for (iX = 0; iX < iAnchoNivel; iX++){
			piezas [iX][9] = PARED;
			piezas [iX][13] = PARED;
			piezas [iX][17] = PARED;
			piezas [iX][21] = PARED;
			piezas [iX][25] = PARED;
			piezas [iX][29] = PARED;
			piezas [iX][33] = PARED;
			piezas [iX][37] = PARED;
			piezas [iX][41] = PARED;
			piezas [iX][45] = PARED;
			piezas [iX][46] = PARED;
			piezas [iX][47] = PARED;
			piezas [iX][48] = PARED;
			piezas [iX][49] = PARED;
			piezas [iX][50] = PARED;
		}
		
		
		// In this loop the names swap roles: y is the column (first index) and iX is the top row
		// of a band (6, 10, ... 38). Each band gets up to ten vertical wall segments, PARED2 to
		// PARED4 on rows iX to iX+2, starting at column 15-21 and spaced 10-16 columns apart. Each
		// gets a trapdoor pair in the floor row iX+3, a few columns to its left.
		iX = 6;
		for (int nn = 1; nn <= 9; nn++){
			y = (int) (Math.random() * 7) + 15;
			for (int n = 1; n <= 10; n++){
				
				if (y < iAnchoNivel){
					
					bPL = true;
				
					// If the ceiling cell above this column holds a trapdoor, the segment moves
					// two columns left. It is dropped if the new spot is also under a trapdoor, or
					// if it lies at column 85 or beyond.
					if (piezas[y][iX-1] == TRAMPILLA
					|| piezas[y][iX-1] == TRAMP_DER){
						y-=2;
					}
					
					if (y < iAnchoNivel - 15){
						if (piezas[y][iX-1] == TRAMPILLA){
							bPL = false;
							}
						if (piezas[y][iX-1] == TRAMP_DER){
							bPL = false;
							}
					} else bPL = false;
					
					if (piezas[y][iX-1] == TRAMP_DER){
						bPL = false;
						}
					if (bPL){
						piezas [y][iX] = PARED2;
						piezas [y][iX+1] = PARED3;
						piezas [y][iX+2] = PARED4;
					}
					
					// Example: y = 18 gives y3 between 12 and 16. The clamps below keep y3 within
					// 6..92, so the pair y3, y3+1 stays off the side walls.
					int y3 = y - 2 - (int) (Math.random() * 5);
					
					if (y3 < 1) y3 = 1;
					
					if (y3 > iAnchoNivel - 7) y3 -= 5;
					
					if (y3 < 6) y3 = 6;
					if (y3 > 92) y3 = 92;
					
					// Moves the pair one column left when the ceiling above y3 has a trapdoor.
					if (piezas [y3][iX-1] == TRAMPILLA){
						y3--;
						piezas [y3][iX + 3] = TRAMPILLA;
						piezas [y3 + 1][iX + 3] = TRAMP_DER;
					}
				
					else {
						piezas [y3][iX + 3] = TRAMPILLA;
						piezas [y3 + 1][iX + 3] = TRAMP_DER;
					}
				
				}
				
				// Advances even once y is past the width, so the remaining iterations skip their
				// body.
				y += (int) (Math.random() * 7 + 10);
			}
			
			iX+=4;
		}
		
		
		// Here iX is the floor row (9, 13, ... 41) and iY a column. The scan walks left from
		// column 93 until the band cell above is a wall segment, noting whether that stretch of
		// floor already has a trapdoor. The side wall at column 5 always ends the walk.
		iX = 9;
		iY = iAnchoNivel - 7; 

		for (int nn = 1; nn <= 9; nn++){	
		
			bPL = false;
			while (piezas[iY][iX  - 1] != PARED
				&& piezas[iY][iX  - 1] != PARED2
				&& piezas[iY][iX  - 1] != PARED3
				&& piezas[iY][iX  - 1] != PARED4
				&& iY > 0			){
				
				iY--;
				
				if (piezas[iY][iX] == TRAMPILLA){
					bPL = true;
				}
				
				
			}
			
			// no trapdoor found on this floor: place one near the right edge
			if (!bPL){
				// Moves one column left when the floor above has a trapdoor at column 92, so the
				// two are not stacked.
				if (piezas[92][iX-4] == TRAMPILLA){
					piezas[91][iX] = TRAMPILLA;
					piezas[92][iX] = TRAMP_DER;
				
				} else {
					piezas[92][iX] = TRAMPILLA;
					piezas[93][iX] = TRAMP_DER;
				}
					
			}
			
			iX+=4;
			iY = iAnchoNivel - 7;
		}
		
		
		// Scenery pass. iY is the bottom row of each band (8, 12, ... 44); iX starts at column
		// 8-17 and steps 8-12 right while below 90.
		iY = 8;
		
		for (int nn = 1; nn <= 10; nn++){
			iX = (int) (Math.random() * 10.0 + 8.0);
			while (iX < iAnchoNivel - 10) {
				bPL = false;

				// A piece needs columns iX and iX+1 free of wall, no trapdoor directly below or in
				// the ceiling above, and no CARRETILLA1 just above.
				if (piezas [iX][iY] 		!= PARED
				&& 	piezas [iX+1][iY] 		!= PARED
				&& 	piezas [iX][iY] 		!= PARED2
				&& 	piezas [iX+1][iY] 		!= PARED2
				&& 	piezas [iX][iY] 		!= PARED3
				&& 	piezas [iX+1][iY] 		!= PARED3
				&& 	piezas [iX][iY] 		!= PARED4
				&& 	piezas [iX+1][iY] 		!= PARED4
					){
					bPL = true; 
				}

				
				if (piezas [iX][iY + 1] 	== TRAMPILLA){
					bPL = false;
				}
				if (piezas [iX][iY - 3] 	== TRAMPILLA){
					bPL = false;
				}
				if (piezas [iX][iY - 1] 	== CARRETILLA1){
					bPL = false;
				}
				// Skips columns that are near a PUERTA two rows up.
				if (piezas [iX][iY - 2] 	== PUERTA
					|| piezas [iX - 1][iY - 2] 	== PUERTA
					|| piezas [iX + 1][iY - 2] 	== PUERTA
					){
						iX += 5;
				}
				if (piezas [iX + 1][iY - 2] 	== PUERTA)	{
					
					iX += 6;
				}


				if (bPL){ 
					// iRan is 0-99, so the ranges give a column 21%, a sarcophagus 20%, a pot 20%,
					// a skull 20% and meat 19% of the time.
					int iRan = (int) (Math.random() * 100.0); 
					if (iRan >= 0 && iRan <= 20){	
						// MACETA has the same value as TRAMP_DER, so this steps right off the
						// right half of a ceiling trapdoor. The next test steps left when a
						// ceiling trapdoor starts at iX+1.
						if (piezas[iX][iY-3] 	== MACETA){
							iX++;
							}
						if (piezas[iX + 1][iY-3] 	== TRAMPILLA){ 
							iX--;
						} 
						// Columns and sarcophagi fill a 2x3 block on rows iY-2 to iY; skulls take
						// 2x2, pots one row, and meat the single middle cell.
						piezas [iX][iY-2] 			= COLUMNA1;
						piezas [iX+1][iY-2] 		= COLUMNA2;
						
						piezas [iX][iY-1] 			= COLUMNA3;
						piezas [iX+1][iY-1] 		= COLUMNA4;

						piezas [iX][iY]				= COLUMNA5;
						piezas [iX+1][iY]			= COLUMNA6;
					}
					
					if (iRan >= 21 && iRan <= 40){						
						piezas [iX][iY-2] 			= SARCOFAGO1;
						piezas [iX+1][iY-2] 		= SARCOFAGO2;
						
						piezas [iX][iY-1] 			= SARCOFAGO3;
						piezas [iX+1][iY-1] 		= SARCOFAGO4;
						
						piezas [iX][iY]				= SARCOFAGO5;
						piezas [iX+1][iY]			= SARCOFAGO6;
					}
					
					if (iRan >= 41 && iRan <= 60){	
						piezas [iX][iY]			= MACETA_IZQ;
						piezas [iX+1][iY]		= MACETA_DER;
						
					}
					
					if (iRan >= 61 && iRan <= 80){						
						piezas [iX][iY-1] 			= CALAVERA1;
						piezas [iX+1][iY-1] 		= CALAVERA2;
						
						piezas [iX][iY]				= CALAVERA3;
						piezas [iX+1][iY]			= CALAVERA4;
					}
					
					if (iRan >= 81 && iRan <= 100){						
						piezas [iX][iY-1] 			= CARNE;
					}
					
				}
					
				iX = iX + (int) (Math.random() * 5.0 + 8.0);
			}
		
			iY += 4;
			
		}

		// Order matters: inventarPunales checks for the diamond that inventarDiamantes places.
		inventarFondos();
		
		inventarDiamantes();
		
		inventarPunales();
	}
	
	/**
	 * Picks one diamond cell at column 6-95 on a band's top row (6, 10, ... 30). It repeats nudge
	 * passes until a pass changes nothing.
	 */
	public void inventarDiamantes(){
		
		int x = (int) (Math.random()*90) + 6;
		int y = (int) (Math.random()*7)*4 + 6;
		boolean bInventando = true;
		int iTimes = 0;
		
			// bInventando is cleared only by the first test's else branch and set again by any
			// later nudge, so the loop ends on a pass where every check fails.
			while (bInventando){
				if (piezas[x][y] == SARCOFAGO1) {
					x++;
					bInventando = true;
				}
				else {
					bInventando = false;
				}
				
				if (piezas[x][y] == SARCOFAGO2) {
					x = x + 2;
					bInventando = true;
				}
				
				// Rows y-1 and y+3 are the floors above and below the band; the MACETA test at y+3
				// also matches the right half of a trapdoor there.
				if (piezas[x][y-1] == TRAMPILLA) {
					x++;
					bInventando = true;
				}
				
				if (piezas[x][y + 3] == TRAMPILLA) {
					x--;
					bInventando = true;
				}
				
				if (piezas[x][y] == PARED
				||	piezas[x][y] == PARED2
				||	piezas[x][y] == PARED3
				||	piezas[x][y] == PARED4) {
					x++;
					bInventando = true;
				}
				
				if (piezas[x + 1][y] == PARED
				||	piezas[x + 1][y] == PARED2
				||	piezas[x + 1][y] == PARED3
				||	piezas[x + 1][y] == PARED4) {
					x = x+2;
					bInventando = true;
				}
				
				if (piezas[x][y + 3] == MACETA) {
					x++;
					bInventando = true;
				}
				
				// Column 93 is the last one before the right wall at 94.
				if (x > 93){
					bInventando = true;
					x = 93;
				}
				// Example: the last diamond at 40 and x = 55 give iDif 15, so x is rerolled.
				if (mxUltimoDiamante > 0){ 
					int iDif = 0;
					if (x > mxUltimoDiamante){
						iDif = x - mxUltimoDiamante;
					} else {
						iDif = mxUltimoDiamante - x;
					}
					
					// keep diamonds apart from the previous one
					if (iDif < 30){
						x = (int) (Math.random()*90) + 6; 
						bInventando = true;
					}
				}
				
				iTimes ++;
				// After 100 passes that are still searching, a fresh random column restarts the
				// search.
				if (iTimes > 100 && bInventando){
					x = (int) (Math.random()*90) + 6; 
					iTimes = 0;
				}
			}
			
			if (!bInventando){
				piezas[x][y] = DIAMANTE;
				mxUltimoDiamante = x;
				mxDiamante = x;
				myDiamante = y;
				
				// Clears the two band cells below the diamond.
				piezas[x][y+1] = 0;
				piezas[x][y+2] = 0;
			}
	}
	
	/**
	 * Queues only PARED2 cells on sprPiezas2, each as one image one tile wide and three tall, cut
	 * at source (320, 0) with size 64x192. Nothing is cleared or drawn here.
	 */
	public void dibujar(){
		
		float px, py;
		int iX, iY;
		int  iCol;
		int iIdx;
		float fMini;
		
		iX = (int) (fCamaraX / fAnchoPieza);
		// Example: camera 250 with 80-pixel tiles gives column 3 and a 10 pixel offset.
		px = (int) fCamaraX % (int) fAnchoPieza;
		iY = (int) (fCamaraY / fAnchoPieza) ;
		py = (int) fCamaraY % (int) fAnchoPieza;
		
		// Scale that maps 64-pixel source tiles onto fAnchoPieza.
		fMini = fAnchoPieza / 64;
		sprPiezas2.fEscalaX = fMini;
		sprPiezas2.fEscalaY = fMini;

		
		iIdx = iY;
		
		int x1 = iX + iNumPieHor + 1;
		int y1 = iIdx + iNumPieVer + 1;
		
		
		px = -px;
		
		py = -py;
		// Starts two rows above the view and two tiles higher, so a segment whose top lies off
		// screen still shows its lower part.
		py = py - (fAnchoPieza * 2);
		
		for (iY=iIdx-2; iY <= y1; iY++){
			float fX = px;
			for (int x = iX; x <= x1; x++){	
				// Rows at 0 or above the grid read as empty, which keeps the index in range.
				iCol	= (iY > 0) ? piezas [x][iY] : 0;
				if (iCol > 0 && iCol < 100){		
					
					if (iCol == PARED2){
						sprPiezas2.crearSubsprite(fX, py, 
							global.fEscalaX*40, global.fEscalaX*120,
							320, 0, 
							64f, 192f
							);
					}
					
				}
				
				fX = fX + fAnchoPieza;
			}
			
			py = py + fAnchoPieza;
		}

	}
	
	
	/**
	 * Draws only PARED cells, merging each horizontal run into one subsprite on sprPiezas; the
	 * batch is cleared first and drawn at the end.
	 */
	public void dibujar2(){
				float px, py;
				int iX, iY;
				int  iCol;
				int iIdx;
				
				iX = (int) (fCamaraX / fAnchoPieza);
				px = (int) fCamaraX % (int) fAnchoPieza;
				iY = (int) (fCamaraY / fAnchoPieza) ;
				py = (int) fCamaraY % (int) fAnchoPieza;
				

				
				iIdx = iY;
				
				sprPiezas.eliminarSubsprites();
				
				int x1 = iX + iNumPieHor + 1;
				int y1 = iIdx + iNumPieVer + 1;
				
				
				px = -px;
				
				py = -py;
				
				for (iY=iIdx; iY <= y1; iY++){
					float fX = px;
					int x = iX;
					while (x <= x1){	
						
						
						iCol	= piezas [x][iY];
						if (iCol > 0 && iCol < 100){		
							
							if (iCol == PARED){
								int iTope = 0;
								
								// consecutive wall pieces are drawn as a single subsprite
								while (x <= x1 && iCol == PARED){
									x++; 
									iTope ++;
									
									iCol	= piezas [x][iY];
								}
								
							
								// Example: a run of 4 walls gives one subsprite 4 tiles wide with
								// a 256x64 source region from (0,0). By this point x has already
								// moved past the run.
								sprPiezas.crearSubsprite(fX, py, 
								fAnchoPieza*(iTope),	fAnchoPieza,
								0, 0,
								64*(iTope),	64
								);
								
								fX += (fAnchoPieza * iTope);
								
							}
							else {
								x++; 
								fX = fX + fAnchoPieza;
							}
							
						}
						else {
							x++; 
							fX = fX + fAnchoPieza;
						}
						
						
					}
					
					py = py + fAnchoPieza;
				}
				
				sprPiezas.dibujarSubsprites();
	}
	
	
	/**
	 * Queues trapdoors, left pot halves and sarcophagus tops on sprPiezas2, each drawn whole from
	 * the piece's top-left cell. It then advances the diamond blink.
	 */
	public void dibujarAdornos(){
		float px, py;
		int iX, iY;
		int  iCol;
		int iIdx;
		float fMini;
		
		iX = (int) (fCamaraX / fAnchoPieza);
		px = (int) fCamaraX % (int) fAnchoPieza;
		iY = (int) (fCamaraY / fAnchoPieza) ;
		py = (int) fCamaraY % (int) fAnchoPieza;
		
		fMini = fAnchoPieza / 64;
		sprPiezas2.fEscalaX = fMini;
		sprPiezas2.fEscalaY = fMini;

		
		iIdx = iY;
		
		int x1 = iX + iNumPieHor + 1;
		int y1 = iIdx + iNumPieVer + 1;
		
		
		px = -px;
		
		py = -py;
		// The start moves up and left to match loops that begin two rows and one column early, so
		// multi-cell images anchored just off screen still appear.
		py = py - (global.fEscalaPieza * 128);
		
		px = px - (global.fEscalaPieza*64);
		for (iY=iIdx-2; iY <= y1; iY++){
			float fX = px;
			for (int x = iX-1; x <= x1; x++){	
				
				// Column 0, row 0 and negative indices are skipped.
				if(x > 0 && iY > 0){
					iCol	= piezas [x][iY];
					if (iCol > 0 ){	
						
						switch(iCol){
							case TRAMPILLA:
								sprPiezas2.crearSubsprite(fX, py, 
									global.fEscalaX*80, global.fEscalaX*40,
									64, 0, 
									128f, 64f
									);
								break;
							case MACETA_IZQ:
								sprPiezas2.crearSubsprite(fX, py, 
									global.fEscalaX*80, global.fEscalaX*40,
									0, 128, 
									128f, 64f
									);
								break;
							case SARCOFAGO1:
								sprPiezas2.crearSubsprite(fX, py, 
									global.fEscalaX*80, global.fEscalaX*120,
									192, 0, 
									128f, 192f
									);
								break;
						}
						
					}
				}
				
				fX = fX + fAnchoPieza;
			}
			
			py = py + fAnchoPieza;
		}
		
		animarDiamantes();
		
	}
	
	/**
	 * Draws each object cell at once with its own sprite, at that cell's position.
	 */
	public void dibujarObjetos(){
		
		float px, py;
		int iX, iY;
		int  iCol;
		int iIdx;
		float fMini;
		
		iX = (int) (fCamaraX / fAnchoPieza);
		px = (int) fCamaraX % (int) fAnchoPieza;
		iY = (int) (fCamaraY / fAnchoPieza) ;
		py = (int) fCamaraY % (int) fAnchoPieza;
		
		fMini = global.fEscalaX * 40 / 64;
		sprPiezas2.fEscalaX = fMini;
		sprPiezas2.fEscalaY = fMini;
		
		
		iIdx = iY;
		
		int x1 = iX + iNumPieHor + 1;
		int y1 = iIdx + iNumPieVer + 1;
		
		
		px = -px;
		
		py = -py;
		py = py - (global.fEscalaPieza * 128);
		
		px = px - (global.fEscalaPieza*64);
		for (iY=iIdx-2; iY <= y1; iY++){
			float fX = px;
			for (int x = iX-1; x <= x1; x++){	
				
				if(x > 0 && iY > 0){
					iCol	= piezas [x][iY];
					
					switch (iCol){
						case PUNAL:
							sprPunal.fX = fX;
							sprPunal.fY = py;
							sprPunal.dibujar();
							break;
						case DIAMANTE:
							sprDiamante.fX = fX;
							sprDiamante.fY = py;
							// Diamonds switch between textures 1 and 2 as the blink phase changes.
							if (bBrilloDia){
								sprDiamante.iTexAct = 1;
							} else {
								sprDiamante.iTexAct = 2;
							}
							sprDiamante.dibujar();
							break;
						
						case DIAMANTE_REC:
							sprDiamante.fX = fX;
							sprDiamante.fY = py;
							sprDiamante.iTexAct = 3;
							sprDiamante.dibujar();
						
							// The effect shows while iTmpRecoger is positive. Each DIAMANTE_REC
							// cell drawn uses one count, so two such cells on screen use it up
							// twice as fast.
							if (iTmpRecoger > 0){
								sprEfectoRecoger.fX = fX;
								sprEfectoRecoger.fY = py + (global.fEscalaPieza * 20);
								sprEfectoRecoger.dibujar();
								
								iTmpRecoger--;
							}
							break;
							
						case CARNE:
							sprCarne.fX = fX;
							sprCarne.fY = py;
							
							sprCarne.dibujar();
							break;
						case PUERTA:
							sprPuerta.fX = fX;
							sprPuerta.fY = py;
							
							sprPuerta.dibujar();
							break;
							
						case CARRETILLA1:
						case CARRETILLA2:
						case CARRETILLA3:
						case CARRETILLA4:
							sprCarretilla.fX = fX;
							sprCarretilla.fY = py;
							
							// Codes 104-107 map to texture frames 1-4.
							switch (piezas[x][iY]){
								case CARRETILLA1:
									sprCarretilla.iTexAct = 1;
								break;
						
								case CARRETILLA2:
									sprCarretilla.iTexAct = 2;
								break;

								case CARRETILLA3:
									sprCarretilla.iTexAct = 3;
								break;

								case CARRETILLA4:
									sprCarretilla.iTexAct = 4;
								break;
							}
								
							sprCarretilla.dibujar();
						break;
						
					}
				}
				
				fX = fX + fAnchoPieza;
			}
			
			py = py + fAnchoPieza;
		}
		
		// dibujarAdornos also calls this, so every call of either method advances the blink.
		animarDiamantes();
		
	}
	
	
	/**
	 * Queues the background images held in fondos onto sprPiezas2, each a 256x128 source region
	 * scaled by fAnchoPieza/42.
	 */
	public void dibujarFondos(){
		float px, py;
		int iX, iY;
		int  iCol;
		int iIdx;
		float fMini;
		
		iX = (int) (fCamaraX / fAnchoPieza);
		px = (int) fCamaraX % (int) fAnchoPieza;
		iY = (int) (fCamaraY / fAnchoPieza) ;
		py = (int) fCamaraY % (int) fAnchoPieza;
		
		fMini = fAnchoPieza / 42;
		sprPiezas2.fEscalaX = fMini;
		sprPiezas2.fEscalaY = fMini;

		
		iIdx = iY;
		
		int x1 = iX + iNumPieHor + 1;
		int y1 = iIdx + iNumPieVer + 1;
		
		
		px = -px;
		
		py = -py;
		py = py - (global.fEscalaPieza * 128);
		
		// Starts five columns left, shifted by 320 fEscalaPieza units, so wide images anchored
		// left of the view are still queued.
		px = px - (global.fEscalaPieza*320);
		for (iY=iIdx-2; iY <= y1; iY++){
			float fX = px;
			for (int x = iX-5; x <= x1; x++){	
				
				if(x > 0 && iY > 0){
	 				iCol	= fondos [x][iY];
	 				
 					switch (iCol){
 						
						case FONDO1:
 							
 							sprPiezas2.fX = fX;
 							sprPiezas2.fY = py;
 							sprPiezas2.crearSubsprite(fX, py, 
 								sprPiezas2.fEscalaX * 256, sprPiezas2.fEscalaX * 128,
 								0, 192, 
 								256f, 128f
 								);
 							
							break;
	 				
 						case FONDO2:
 							
 							sprPiezas2.fX = fX;
 							sprPiezas2.fY = py;
 							sprPiezas2.crearSubsprite(fX, py, 
 								sprPiezas2.fEscalaX * 256, sprPiezas2.fEscalaX * 128,
 								0, 320, 
 								256f, 128f
 								);
 							break;
 					}
	 			}
				
				fX = fX + fAnchoPieza;
			}
			
			py = py + fAnchoPieza;
		}
		
	}
	
	/**
	 * Walks the same window as dibujarFondos and maps both corridor codes to the PASILLO piece
	 * passed to dibujarPieza.
	 */
	public void dibujarPasillos(){
		
		float px, py;
		int iX, iY;
		int  iCol;
		int iIdx;
		
		iX = (int) (fCamaraX / fAnchoPieza);
		px = (int) fCamaraX % (int) fAnchoPieza;
		iY = (int) (fCamaraY / fAnchoPieza) ;
		py = (int) fCamaraY % (int) fAnchoPieza;
		

		
		iIdx = iY;
		
		int x1 = iX + iNumPieHor + 1;
		int y1 = iIdx + iNumPieVer + 1;
		
		
		
		py = -py;
		py = py - (global.fEscalaPieza * 128);
		
		px = -px;
		px = px - (global.fEscalaPieza*320);
		for (iY=iIdx-2; iY <= y1; iY++){
			float fX = px;
			for (int x = iX-5; x <= x1; x++){	
			
			if(x > 0 && iY > 0){
 				iCol	= fondos [x][iY];
 				
 					switch (iCol){
					
						case PASILLO1:
 							
 							dibujarPieza(PASILLO, fX, py);
 							
							break;
	 				
 						case PASILLO2:
 						 
 							dibujarPieza(PASILLO, fX, py);
 							break;
 					}
	 			}
				
				fX = fX + fAnchoPieza;
			}
			
			py = py + fAnchoPieza;
		}
		
	}
	
	
	/**
	 * Starting from 0, the 11th call resets the counter to 1 and flips the phase; after that it
	 * flips every 10 calls.
	 */
	private void animarDiamantes(){
		iTmpDia ++ ;
		if ( iTmpDia > 10 ){
			iTmpDia = 1;
			bBrilloDia = !bBrilloDia;
		}
	}
	
	/**
	 * Places daggers on the middle row of each band (7, 11, ... 43). While scanning columns 1-90,
	 * each wall cell whose right neighbour is empty has a 40% chance (iRan 6-9 out of 0-9) to
	 * start a search 0-4 columns to its right.
	 */
	private void inventarPunales(){
		int iNumPunales = 10;
		int x, tx, y;
		int tipo = 0;
		boolean bSalir;
		
		y = 7;
		
		for (int nn = 1; nn <= iNumPunales; nn++){
			x = 1;
			while (x <= iAnchoNivel - 10) {
				tipo = piezas[x][y];
				if (tipo == PARED
				||	tipo == PARED2
				||	tipo == PARED3
				||	tipo == PARED4
				){
					
					if (piezas [x + 1][y]	== 0){
						
						int iRan = (int) (Math.random() * 10); 
						if (iRan > 5){	
							tx = x + (int) (Math.random() * 5);
							bSalir= false;
							// Up to 100 steps. Each step moves right past occupied cells up to
							// column 90, moves away from trapdoors in the floor rows y+2 and y-2,
							// and moves right of a diamond in the cell above. Any nudge forces
							// another step.
							for (int z=0;bSalir == false && z < 100; z++){
								if (piezas [tx][y] != 0){
									if (tx < 90){
										tx++;
										bSalir = false;
										
										} else bSalir = true;
									}
								else bSalir = true;
								
								if (piezas [tx][y +2] == TRAMPILLA){
									tx = tx -2;
									bSalir = false;
								}
								
								if (piezas [tx][y -2] == TRAMPILLA){
									tx = tx +2;
									bSalir = false;
								}
								
								if (piezas [tx][y + 2] == TRAMP_DER){
									tx = tx +1;
									bSalir = false;
								}
								
								if (piezas [tx + 1][y + 2] == TRAMPILLA){
									tx = tx -1;
									bSalir = false;
								}
								
								if (piezas [tx][y-1] == DIAMANTE){
									tx = tx +1;
									bSalir = false;
								}
							}
								
							// A dagger is placed only when the last step made no nudge and tx lies
							// within 5-93; the band cells above and below it are then cleared.
							if (bSalir && tx >= 5 && tx <= 93){
								piezas[tx][y] = PUNAL;
								
								piezas[tx][y-1] = 0; 
								piezas[tx][y+1] = 0;				
							}
							
						}
					}
				}
				
				x++;
			}
			
			y += 4;
		}
	}
	
	/**
	 * Background images go in 15 columns (6, 12, ... 90) on every fourth row from 6 to 42: FONDO2
	 * on rows 6, 14, 22, 30, 38 and FONDO1 on rows 10, 18, 26, 34, 42.
	 */
	private void inventarFondos(){
		int iCols = 15;
		int x = 6;
		boolean bConAzar;
		
		
		
		for (int nn = 1; nn <= iCols; nn++){
			fondos [x][42] = FONDO1;
			fondos [x][38] = FONDO2;
			fondos [x][34] = FONDO1;
			fondos [x][30] = FONDO2;
			fondos [x][26] = FONDO1;
			fondos [x][22] = FONDO2;
			fondos [x][18] = FONDO1;
			fondos [x][14] = FONDO2;
			fondos [x][10] = FONDO1;
			fondos [x][6] = FONDO2;
			
			x += 6;
		}
		
		
		// Here y is a column. Corridors sit on row 42 at columns 8, 26, 44, 62, 80 and 98,
		// alternating PASILLO1 and PASILLO2 and starting with PASILLO1.
		int y = 8;
		bConAzar = false;
		for (int nn = 1; nn <= 6; nn++){
			
			
			if (bConAzar){
				fondos [y][42] = PASILLO2;	
			} else {
				fondos [y][42] = PASILLO1;
			}
			
			y += 18;
			bConAzar = !bConAzar;
		}
		
	}
	
	private void dibujarPieza(int pIdx, float px, float py){
		
	}
	
}
