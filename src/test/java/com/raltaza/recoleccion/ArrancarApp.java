package com.raltaza.recoleccion;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android would, on the central server stand-in at 127.0.0.1, and prints what the login
 * screen shows. Run: mvn -q test -Dtest=ArrancarApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class ArrancarApp extends ConServidor {

	@Test
	public void arrancar() {
		ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		System.out.println("Título: " + a.getActionBar().getTitle());
		System.out.println("Etiqueta: " + ((TextView) a.findViewById(R.id.lblVersion)).getText());
		System.out.println("Aviso: " + ultimoToast());
	}
}
