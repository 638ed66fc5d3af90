/*
 * Stand-in for the carousel library's AppUtils (not served by any registry): adds a view to a
 * RelativeLayout with its size and rules; each rule is {verb} or {verb, anchor id}.
 */
package net.pocketmagic.android.carousel;

import android.view.View;
import android.widget.RelativeLayout;

public class AppUtils {
	public static void AddView(RelativeLayout panel, View vista, int ancho, int alto, int[][] reglas, int id, int margen) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ancho, alto);
		for (int[] regla : reglas) {
			if (regla.length > 1) {
				lp.addRule(regla[0], regla[1]);
			} else {
				lp.addRule(regla[0]);
			}
		}
		if (margen != -1) {
			lp.setMargins(margen, margen, margen, margen);
		}
		if (id != -1) {
			vista.setId(id);
		}
		panel.addView(vista, lp);
	}
}
