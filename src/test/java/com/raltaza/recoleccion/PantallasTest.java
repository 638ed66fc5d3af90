/*
 * These tests run two screens with the plain Robolectric runner, without the test server. They
 * check the email screen's title, and the radio buttons and input checks of the units screen.
 */
package com.raltaza.recoleccion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

	@Test
	public void enviarEmailAbreConSuTitulo() {
		ActivityEnviarEmail a = Robolectric.buildActivity(ActivityEnviarEmail.class).setup().get();
		assertEquals("Guias cargadas para el despacho", a.getActionBar().getTitle().toString());
	}

	@Test
	public void unidadesRosadaMuestraRegionalesYPideUnidades() {
		// COD_REGIONALES and CAD_REGIONALES are parallel comma lists, one radio button per entry:
		// "1,3" and "BOGOTA,MEDELLIN" give two buttons, the second labelled MEDELLIN.
		Intent i = new Intent().putExtra("ID", "7").putExtra("COD_REGIONALES", "1,3")
				.putExtra("CAD_REGIONALES", "BOGOTA,MEDELLIN").putExtra("com.raltaza.operaciones.guia", "013000000099");
		ActivityGrabarUnidadesRosada a = Robolectric.buildActivity(ActivityGrabarUnidadesRosada.class, i.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), ActivityGrabarUnidadesRosada.class)).setup().get();
		RadioGroup grupo = a.findViewById(R.id.myRadioGroup);
		assertEquals(2, grupo.getChildCount());
		assertEquals("MEDELLIN", ((RadioButton) grupo.getChildAt(1)).getText().toString());
		// The handler is called directly; the units are checked before the regional, so each
		// message appears in turn.
		a.actualizarUnidades(null);
		assertEquals("Debe ingresar el numero de unidades", ShadowToast.getTextOfLatestToast());
		((android.widget.EditText) a.findViewById(R.id.txtUnidades)).setText("4");
		a.actualizarUnidades(null);
		assertEquals("Debe seleccionar la regional destino", ShadowToast.getTextOfLatestToast());
		// Both checks failed, so the screen stays open.
		assertFalse(a.isFinishing());
	}
}
