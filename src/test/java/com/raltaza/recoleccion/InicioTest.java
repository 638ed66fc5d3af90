/*
 * These tests cover the login and menu screens against the test server. They check the version
 * comparison made at start, and the download redirect when versions differ. They check a login
 * that stores the employee's data, the rejected logins, and where each menu entry leads.
 */
package com.raltaza.recoleccion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InicioTest extends ConServidor {

	/**
	 * setup() alone triggers the version check, so its toast is already there without any click.
	 */
	private ActivityLogin abrirLogin() {
		return Robolectric.buildActivity(ActivityLogin.class).setup().get();
	}

	private ActivityLogin ingresar(String usuario, String password) {
		ActivityLogin a = abrirLogin();
		((EditText) a.findViewById(R.id.txtUsuario)).setText(usuario);
		((EditText) a.findViewById(R.id.txtPassword)).setText(password);
		a.findViewById(R.id.btnIngresar).performClick();
		return a;
	}

	@Test
	public void versionIgualALaDeLaBaseDaOk() {
		ActivityLogin a = abrirLogin();
		assertEquals("Version OK", ultimoToast());
		assertEquals("Versión actual android: 2.0", ((TextView) a.findViewById(R.id.lblVersion)).getText().toString());
		assertFalse(a.isFinishing());
	}

	@Test
	public void versionDistintaAbreLaDescargaYCierra() {
		// Makes the server's version differ from the app's 2.0.
		sql("update central.dbo.T0200020 set Ver_Clientes='2.1'");
		ActivityLogin a = abrirLogin();
		assertTrue(ultimoToast().startsWith("Atención, Existe una nueva versón disponible"));
		Intent descarga = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, descarga.getAction());
		assertEquals("http://127.0.0.1/apps/recoleccion.apk", descarga.getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginCorrectoGuardaElEmpleadoYAbreElMenu() {
		ActivityLogin a = ingresar("jperez", "clave123");
		// siguiente gives the next started screen's qualified name, and the regex strips
		// everything up to the last dot, leaving ActivityMenu.
		assertEquals("ActivityMenu", siguiente(a).replaceFirst(".*\\.", ""));
		assertEquals("Bienvenido Juan Perez", ultimoToast());
		// The user is stored upper-cased: "jperez" becomes "JPEREZ".
		assertEquals("JPEREZ", empleado().getString("usuario", null));
		assertEquals("E1001", empleado().getString("codigo", null));
		assertEquals("AGENCIA CENTRO", empleado().getString("agencia", null));
		assertEquals(java.time.LocalDate.now().toString(), empleado().getString("fec_proceso", null));
		assertEquals("http://127.0.0.1/wsjson/serviciotablets.asmx", empleado().getString("url", null));
	}

	@Test
	public void loginRechazaPasswordErradoEmpleadoInactivoYCamposVacios() {
		ActivityLogin a = ingresar("jperez", "otra");
		assertEquals("Usuario incorrecto", ultimoToast());
		// No screen is started on a failed login.
		assertEquals(null, siguiente(a));
		// A second user with a correct-looking password gets the same message; the overload also
		// asserts that nothing was started.
		assertEquals("Usuario incorrecto", ultimoToast(ingresar("mlopez", "clave456")));
		ActivityLogin vacio = ingresar("", "");
		assertEquals("Falta especificar Usuario y Password", ultimoToast());
		assertEquals(null, siguiente(vacio));
	}

	/**
	 * Asserts first that the login started no screen, then reads the latest toast.
	 */
	private static String ultimoToast(ActivityLogin a) {
		assertEquals(null, siguiente(a));
		return ultimoToast();
	}

	@Test
	public void menuAbreSusCuatroOpciones() {
		ActivityMenu m = Robolectric.buildActivity(ActivityMenu.class).setup().get();
		ListView lista = m.findViewById(R.id.lvMenu);
		// Entry i must open pantallas[i]; there are four, in list order.
		String[] pantallas = { "ActivityVanesDespachar", "ActivityDespachoN2P", "ActivityDespachoN2B", "ActivityLeerUnidades" };
		for (int i = 0; i < pantallas.length; i++) {
			shadowOf(lista).performItemClick(i);
			assertEquals(pantallas[i], siguiente(m).replaceFirst(".*\\.", ""));
		}
	}
}
