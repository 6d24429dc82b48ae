package com.lorsanix.thelostpyramid;

/**
 * Screen fade. fColorApagar runs from 1 (lit) to 0 (dark) and changes by fVelocidadApagar at most
 * once every 10 ms.
 */
public class Estado{
    public float fProfundidadZ=0;//Profundidad Z
    public boolean bApagandoPantalla;//Para controlar cuando está apagando la pantalla
    public boolean bEncendiendoPantalla=false;//Para controlar cuando está encendiendo la pantalla
    public boolean bPantallaEncendida=false;
    public boolean bPantallaApagada;
    public float fColorApagar=0;
    public float fVelocidadApagar=0;
    public boolean bApagarMusica=false;//Para apagar o encender la música cuando se pide


    //Momento del último paso del fundido
    private long lTmpApagar;

    void ApagarPantalla(float fVelocidadApagar, boolean bApagarMusica){
        this.fVelocidadApagar=fVelocidadApagar;
        bApagandoPantalla=true;
        bEncendiendoPantalla=false;
        lTmpApagar = System.currentTimeMillis();
        fColorApagar=1;
        this.bApagarMusica=bApagarMusica;//Hay cambios de escena en los que no queremos que se quite la música
    }

    /**
     * Fading in starts from the current fColorApagar value, not from 0.
     */
    void EncenderPantalla(float fVelocidadApagar){
        this.fVelocidadApagar=fVelocidadApagar;
        bEncendiendoPantalla=true;
        bApagandoPantalla=false;
        lTmpApagar = System.currentTimeMillis();
    }

    void EncendiendoPantalla(){
        if(bEncendiendoPantalla){
            //Si han pasado más de 10 ms
            if(System.currentTimeMillis() -lTmpApagar>10){
                // Within two steps of 1, it snaps to full brightness. At 0.1 per step, 0.8 jumps
                // straight to 1.
                if(fColorApagar<1.0f-fVelocidadApagar*2) {
                    fColorApagar += fVelocidadApagar;
                    if(fColorApagar>0.95f)//Para que no se quede apagada
                        fColorApagar=1.0f;
                }else {
                    fColorApagar=1;
                    bEncendiendoPantalla=false;
                }

                lTmpApagar=System.currentTimeMillis();
            }
            bPantallaApagada=false;
        }
    }

    /**
     * This does not check bApagandoPantalla, so the caller must.
     */
    void ApagandoPantalla(){
        //Si han pasado más de 10 ms
        if(System.currentTimeMillis() -lTmpApagar>10){
            // Within two steps of 0, the fade snaps to dark and starts fading in again at 0.1 per
            // step.
            if(fColorApagar>fVelocidadApagar*2)
                fColorApagar-=fVelocidadApagar;
            else{
                fColorApagar=0;
                EncenderPantalla(0.1f);
            }

            lTmpApagar=System.currentTimeMillis();
        }
    }

}
