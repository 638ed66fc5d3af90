/*
 * Drives the three agency options of the main menu under Robolectric after a real login: option 1
 * opens goods-received reading, option 2 the security-bag flow and option 3 batch unit reading.
 * Each test types a code as the scanner would, then checks screen labels, toasts and rows read
 * back from the server with SQL, so both what is shown and what is stored are asserted.
 */
package com.raltaza.recoleccion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Goods received, security bags and units read in batch, each from the menu. */
public class AgenciaTest extends ConServidor {

	/**
	 * The option is the list position in ActivityMenu; seguir opens whatever Intent the click
	 * started, and T is inferred from the caller's variable, so picking the wrong position fails
	 * with a ClassCastException at the assignment.
	 */
	private static <T extends Activity> T desdeMenu(int opcion) throws Exception {
		iniciarSesion();
		ActivityMenu m = Robolectric.buildActivity(ActivityMenu.class).setup().get();
		shadowOf((ListView) m.findViewById(R.id.lvMenu)).performItemClick(opcion);
		return seguir(m);
	}

	/**
	 * IME_NULL stands for the scanner's enter key; the tests rely on this editor action to make
	 * the screen act on the text just set.
	 */
	private static void leer(Activity a, int campo, String lectura) {
		EditText t = a.findViewById(campo);
		t.setText(lectura);
		t.onEditorAction(EditorInfo.IME_NULL);
	}

	/**
	 * Counts adapter rows, which are all items the list holds, not only those visible.
	 */
	private static int filas(Activity a, int lista) {
		return ((ListView) a.findViewById(lista)).getAdapter().getCount();
	}

	@Test
	public void mercanciaRecibidaRegistraLaGuiaDelDia() throws Exception {
		ActivityDespachoN2P p = desdeMenu(1);
		assertEquals("Guias a leer: 3 Guias leidas: 0", texto(p, R.id.lblGuias) + " " + texto(p, R.id.lblUnidades));
		// The first read of a guide only shows its data; the same code read again is what records
		// it, as the checks on the next lines show.
		leer(p, R.id.txtFiltro, "013000000101");
		assertEquals("Almacen La Esquina|Cll 50 # 45-10|MEDELLIN-ANTIOQUIA|2", texto(p, R.id.lblDestinatario) + "|"
				+ texto(p, R.id.lblDireccionN) + "|" + texto(p, R.id.lblCiudad) + "|" + texto(p, R.id.lblUnidadesGuia));
		leer(p, R.id.txtFiltro, "013000000101");
		assertEquals("Remite: Ferreteria El Tornillo", texto(p, R.id.lblRemitenteU));
		// The row is looked up for the current date only, so a leftover row from another day would
		// not satisfy the check.
		String fila = sql("select Num_Unidades, Cod_Agencia from central.dbo.T0400269 where Cons_GuiasU=101 and Fec_Proceso=CAST(GETDATE() AS DATE)");
		assertTrue(fila, fila.contains("<Num_Unidades>2</Num_Unidades><Cod_Agencia>5</Cod_Agencia>"));
		assertEquals("ok Guias leidas: 1", texto(p, R.id.lblEstado) + " " + texto(p, R.id.lblUnidades));
		leer(p, R.id.txtFiltro, "013000009999");
		assertEquals("Guia no encontrada", texto(p, R.id.lblEstado));
		// A short code is rejected with its digit count, here 4.
		leer(p, R.id.txtFiltro, "0130");
		assertEquals("Lectura incorrecta, digitos: 4", texto(p, R.id.lblEstado));
	}

	@Test
	public void guiasDeProduccionPorFechas() throws Exception {
		ActivityDespachoN2P p = desdeMenu(1);
		shadowOf(p).clickMenuItem(R.id.action_ver_guias_produccion);
		ActivityGuias g = seguir(p);
		assertEquals(1, filas(g, R.id.lvGuias));
		assertEquals("013000000107", ((Guia) ((ListView) g.findViewById(R.id.lvGuias)).getAdapter().getItem(0)).getGuia());
		((EditText) g.findViewById(R.id.txtF1)).setText(LocalDate.now().minusDays(5).format(DateTimeFormatter.ofPattern("d/M/yyyy")));
		g.irBuscarGuias(null);
		assertEquals(5, filas(g, R.id.lvGuias));
	}

	@Test
	public void bolsaDeSeguridadSegunElPeso() throws Exception {
		ActivityDespachoN2B b = desdeMenu(2);
		assertEquals("Guias: 3 Leidas: 0", texto(b, R.id.lblGuias) + " " + texto(b, R.id.lblBolsas));
		// Guide 105 is stored with bag 0 straight from this screen, while reading 106 below leads
		// to the bag entry screen.
		leer(b, R.id.txtFiltro, "011000000105");
		assertTrue(sql("select Bolsa_Seguridad from central.dbo.T0400029 where Cons_GuiasU=105").contains("<Bolsa_Seguridad>0</Bolsa_Seguridad>"));
		assertEquals("Ultima: 105", texto(b, R.id.lblGuiaU));
		leer(b, R.id.txtFiltro, "011000000106");
		ActivityGrabarUnidadesRosadaB bolsa = seguir(b);
		leer(bolsa, R.id.txtBolsa, "BS-7781");
		assertTrue(sql("select Bolsa_Seguridad from central.dbo.T0400029 where Cons_GuiasU=106").contains("BS-7781"));
		ActivityDespachoN2B vuelta = seguir(bolsa);
		// Both guides count as read, 105 and 106, so Leidas is 2.
		assertEquals("Guias: 3 Leidas: 2", texto(vuelta, R.id.lblGuias) + " " + texto(vuelta, R.id.lblBolsas));
		leer(vuelta, R.id.txtFiltro, "013000009999");
		assertEquals("Guia no encontrada", texto(vuelta, R.id.lblEstado));
		leer(vuelta, R.id.txtFiltro, "01");
		assertEquals("Lectura incorrecta, digitos: 2", texto(vuelta, R.id.lblEstado));
	}

	@Test
	public void guiasConBolsaEIngresoManualDeBolsa() throws Exception {
		ActivityDespachoN2B b = desdeMenu(2);
		shadowOf(b).clickMenuItem(R.id.action_ver_guias_produccion);
		ActivityGuiasB g = seguir(b);
		assertEquals(2, filas(g, R.id.lvGuias));
		shadowOf(b).clickMenuItem(R.id.action_ingreso_sin_pistola);
		ActivityIngresoManualGuiaB m = seguir(b);
		m.ejecutarConsulta(null);
		assertEquals("Debe ingresar el numero de guia", ultimoToast());
		EditText guia = m.findViewById(R.id.txtGuia);
		guia.setText("01300000010");
		m.ejecutarConsulta(null);
		assertEquals("El numero de guia debe contener 12 digitos", ultimoToast());
		guia.setText("013000009999");
		m.ejecutarConsulta(null);
		// The message joins the text and the number with no space, and the test matches it
		// exactly.
		assertEquals("No se encontro el numero de guía013000009999", ultimoToast());
		guia.setText("013000000102");
		m.ejecutarConsulta(null);
		assertEquals("Colegio San Jose 1", texto(m, R.id.lblDestinatario) + " " + texto(m, R.id.lblUnidades));
		((EditText) m.findViewById(R.id.txtBolsa)).setText("BS-9000");
		m.ejecutarGrabar(null);
		assertTrue(sql("select Bolsa_Seguridad from central.dbo.T0400029 where Cons_GuiasU=102").contains("BS-9000"));
		assertTrue(seguir(m) instanceof ActivityDespachoN2B);
	}

	@Test
	public void unidadesEnLoteResumenYEmail() throws Exception {
		ActivityLeerUnidades l = desdeMenu(3);
		// The same document read twice counts 2 units.
		leer(l, R.id.txtFiltro, "DOC-2024-0002");
		leer(l, R.id.txtFiltro, "DOC-2024-0002");
		assertEquals("DOC-2024-0002 2", texto(l, R.id.lblDocuLeido) + " " + texto(l, R.id.lblUnidades));
		leer(l, R.id.txtFiltro, "DOC-2024-0001");
		assertEquals("4", texto(l, R.id.lblUnidades));
		shadowOf(l).clickMenuItem(R.id.resumen);
		ActivityLeerUnidadesResumen r = seguir(l);
		assertEquals(2, filas(r, R.id.lvDocs));
		// Totals over both documents: 2 documents and 2 + 4 = 6 units.
		assertEquals("2 6", texto(r, R.id.lblGuias) + " " + texto(r, R.id.lblUnidades));
		r.enviarEmail(null);
		assertEquals("Debe ingresar una dirección de correo", ultimoToast());
		((EditText) r.findViewById(R.id.txtEmail)).setText("jefe");
		r.enviarEmail(null);
		assertEquals("ERROR EN LA COMUNICACION.", ultimoToast());
		assertFalse(r.isFinishing());
		((EditText) r.findViewById(R.id.txtEmail)).setText("jefe@example.com");
		File buzon = new File("target/servidor/correo");
		r.enviarEmail(null);
		assertEquals("Email enviado a jefe@example.com", ultimoToast());
		// The mailbox folder may hold mails from other runs, so only files with this prefix are
		// taken and the newest by modification time is read.
		File[] correos = buzon.listFiles((dir, n) -> n.startsWith("EnviarEmailResumen"));
		java.util.Arrays.sort(correos, (x, y) -> Long.compare(x.lastModified(), y.lastModified()));
		String correo = Files.readString(correos[correos.length - 1].toPath());
		assertTrue(correo, correo.contains("DOC-2024-0001 | 4") && correo.contains("DOC-2024-0002 | 2"));
		// Salir from the summary and then from the reading screen each lead back to ActivityMenu.
		shadowOf(r).clickMenuItem(R.id.salir);
		assertTrue(seguir(r) instanceof ActivityMenu);
		shadowOf(l).clickMenuItem(R.id.salir);
		assertTrue(seguir(l) instanceof ActivityMenu);
	}
}
