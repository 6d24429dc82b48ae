package com.lorsanix.thelostpyramid;

/*!
 *  \brief    Momias que se mueven por las esquinas
 *  \details  Se quedan quietas un tiempo, y despues vuelven a andar
 */
public class Momia extends Enemigo {



	public static final int QUIETA = 0;
	public static final int ANDANDO = 1;
	public static final int GIRANDO1 = 2;
	public static final int GIRANDO2 = 3;
	public static final int DURMIENDO = 4;
	public static final int PELEANDO = 5;
	public static final int ESTAMPADO = 6;
	public static final int MUERTA = 7;

	private void inicializarHumos(){
		for( int i = 0; i < MAX_HUMOS; i++ )
			humos[i] = new Humo();
	}
	
	//Constructor
	public Momia( int x, int y, Nivel nivel, Global global ){
		super( x, y , nivel, global );

		// DERECHA walks right and any other value walks left; turning switches between IZQUIERDA
		// and DERECHA.
		this.iDireccion = Global.DERECHA;
		this.iEstado = ANDANDO;
		this.fVelocidad = 2 * global.fEscalaX;
		this.iTmpHumo = 0;
		this.iNumHumos = 0;
		this.iTmpZetas = 0;
		this.iFotograma = 0;
		this.iAndar = 0;
		int i = 0;
		fotogramas[i++] = 1;
		fotogramas[i++] = 2;
		fotogramas[i++] = 3;
		fotogramas[i++] = 2;
		i = 0;
		saltos[i++] = 0;
		saltos[i++] = 1 * global.fEscalaX;
		saltos[i++] = 2 * global.fEscalaX;
		saltos[i++] = 1 * global.fEscalaX;
		
		//Inicializa los humos
		inicializarHumos();
	}
	
	
	//controlar al enemigo
	public void controlar(){
		switch( iEstado ){
			case ANDANDO:
				controlarAndando();
				break;
			case GIRANDO2:
				// Turning takes two waits of 31 frames each, with the direction flipped between
				// them.
				iContador++;
				if( iContador > 30 )
					iEstado = ANDANDO;
				break;
			case GIRANDO1:
				iContador++;
				if( iContador > 30 ){
					iContador = 0;
					iEstado = GIRANDO2;
					
					if( iDireccion == Global.IZQUIERDA )
						iDireccion = Global.DERECHA;
					else
						iDireccion = Global.IZQUIERDA;
				}
				break;
			case DURMIENDO:
				controlarDurmiendo();
				break;
		}
		
		
		//Controlar de las nubes de humo
		if( iNumHumos > 0 ){
			controlarHumos();
		}
	}

	
	//Controlar el estado de andando
	private void controlarAndando(){
		if( iEstado != ANDANDO )
			return;
		
		//Aqui controla el movimiento hacia la derecha
		if( iDireccion == Global.DERECHA ){
			// PARED and PARED2 to PARED4 block movement. Going right the tile two columns ahead is
			// checked, going left the tile one column behind.
			if( (nivel.piezas[mx+2][my] == Nivel.PARED) || (nivel.piezas[mx+2][my] == Nivel.PARED2) 
					|| (nivel.piezas[mx+2][my] == Nivel.PARED3) 
						|| (nivel.piezas[mx+2][my] == Nivel.PARED4) ){ //Si hay algo delante
				iEstado = GIRANDO1;
				iContador = 0;
			} else {
				//Se mueve hacia la derecha
				fDespX += fVelocidad;
				
				andar();
				// fDespX is the offset inside the current tile; passing a whole tile width moves
				// the grid cell and resets the walk animation.
				if( fDespX > nivel.fAnchoPieza ){
					mx++;
					fDespX = 0;
					iFotograma = 0;
					iAndar = 0;
					
					if( (nivel.piezas[mx+2][my] == Nivel.PARED) || (nivel.piezas[mx+2][my] == Nivel.PARED2)
							|| (nivel.piezas[mx+2][my] == Nivel.PARED3) 
								|| (nivel.piezas[mx+2][my] == Nivel.PARED4) ){
						iEstado = GIRANDO1;
						iContador = 0;
					}
				}

				//Lanza humo, segun la velocidad
				if( iTmpHumo == 0 ){
					// Dust only appears above the base speed, at most once every 15 frames.
					if( fVelocidad > 2 * global.fEscalaX ){
						lanzarHumo( fX + 7*global.fEscalaX, fY + 100*global.fEscalaX, global.fEscalaX/2 );
						iTmpHumo = 15;
					}
				}
			}
		} else {
			//Aqui si se mueve hacia la izquierda
			if( (nivel.piezas[mx-1][my] == Nivel.PARED) || (nivel.piezas[mx-1][my] == Nivel.PARED2)
					|| (nivel.piezas[mx-1][my] == Nivel.PARED3) 
						|| (nivel.piezas[mx-1][my] == Nivel.PARED4) ){
				iEstado = GIRANDO1;
				iContador = 0;
			} else {
				//No hay pared, asi que anda
				fDespX -= fVelocidad;
				
				andar();
				if( fDespX < -nivel.fAnchoPieza ){
					mx--;
					fDespX = 0;
					iFotograma = 0;
					iAndar = 0;
					
					if( (nivel.piezas[mx-1][my] == Nivel.PARED) || (nivel.piezas[mx-1][my] == Nivel.PARED2)
							|| (nivel.piezas[mx-1][my] == Nivel.PARED3) 
								|| (nivel.piezas[mx-1][my] == Nivel.PARED4)){
						iEstado = GIRANDO1;
						iContador = 0;
					}
				}	
				
				//Lanza humo, segun la velocidad
				if( iTmpHumo == 0 ){
					if( fVelocidad > 2 * global.fEscalaX ){
						lanzarHumo( fX + 50*global.fEscalaX, fY + 100*global.fEscalaX, global.fEscalaX/2 );
						iTmpHumo = 15;
					}
				}
			}
		}
		
		//Si su velocidad es 2, puede quedarse dormido
		if( fVelocidad == 2 * global.fEscalaX ){
			iContadorAndar--;
			if( iContadorAndar == 0 ){
				iEstado = DURMIENDO;
				iContadorAndar = (int)(Math.random() * 300.0 ) + 300;
				iTmpZetas = 0;
			}
		}
	}
	
	
	//Avanzar la animacion de andar segun la velocidad
	private void andar(){
		iAndar++;
		
		int iLimite = 4;
		
		// At double speed the walk frame changes every 3 calls instead of every 5.
		if( fVelocidad == 4 * global.fEscalaX )
			iLimite = 2;
		
		if( iAndar > iLimite ){
			iAndar = 0;
			iFotograma++;
			// iFotograma cycles 0..3 to index the four-entry fotogramas and saltos arrays.
			if( iFotograma > 3 )
				iFotograma = 0;
		}
	}
	
	
	//Durmiendo en cualquier esquina
	private void controlarDurmiendo(){
		
		iContadorAndar--;
		if( iContadorAndar == 0 ){
			iEstado = ANDANDO;
			// The next walk before sleeping lasts 500 to 999 frames.
			iContadorAndar = (int)(Math.random() * 500.0 ) + 500;
		}
		
		iTmpZetas++;
		if( iTmpZetas > 30 )
			iTmpZetas = 0;
	}
	
	
	
	//Controlar los humos
	private void controlarHumos(){
		for( int i = 0; i < MAX_HUMOS; i++ ){
			if( humos[i].bActivo ){
				humos[i].controlar();
				
				// iNumHumos counts active puffs so controlar can skip this loop when none are
				// live.
				if( !humos[i].bActivo ) //Si a desaparecido, le deja libre para nuevo uso
					iNumHumos--;
			}
		}
		
		// The dust cooldown only ticks down while some puff is active.
		if( iTmpHumo > 0 )
			iTmpHumo--;
	}
	
	//Crear un humo nuevo
	private void lanzarHumo( float x, float y, float fEscala ){
		// Pool of 10 puffs; when all are active the new one is dropped.
		for( int i = 0; i < MAX_HUMOS; i++ ){
			if( !humos[i].bActivo ){
				humos[i].bActivo = true;
				// Stored in world coordinates by adding the camera offset.
				humos[i].fX = x + nivel.fCamaraX;
				humos[i].fY = y + nivel.fCamaraY;
				humos[i].iFotograma = 1;
				humos[i].iContador = 0;
				humos[i].fEscala = fEscala;
				
				iNumHumos++;
				break;
			}
		}
	}
}
