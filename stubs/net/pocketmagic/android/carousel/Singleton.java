/*
 * Stand-in for the carousel library's Singleton (not served by any registry): scales sizes to the screen.
 */
package net.pocketmagic.android.carousel;

import android.app.Activity;

public class Singleton {
	private static final Singleton instancia = new Singleton();
	private float densidad = 1f;

	public static Singleton getInstance() {
		return instancia;
	}

	public void InitGUIFrame(Activity actividad) {
		densidad = actividad.getResources().getDisplayMetrics().density;
	}

	public int Scale(int valor) {
		return Math.round(valor * densidad);
	}
}
