package com.lorsanix.thelostpyramid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The start: runs the game under Robolectric and plays a script of touches and keys against it,
 * printing each scene change. mvn -q test -Dtest=EjemploPartida [-Dpartida=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class EjemploPartida
{
    @Test
    public void jugar() throws Exception
    {
        String fichero = System.getProperty("partida");
        try (BufferedReader guion = new BufferedReader(fichero != null ? new FileReader(fichero)
                : new InputStreamReader(EjemploPartida.class.getResourceAsStream("/partida.txt"))))
        {
            new Anfitrion(System.out).arrancar().jugar(guion);
        }
    }
}
