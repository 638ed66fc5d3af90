/*
 * Exercises vehicle dispatch under Robolectric: after login the first vehicle in
 * ActivityVanesDespachar, whose Intent carries ID 7, opens the dispatch screen, and each test
 * reads codes, uses its menu and follows the next started screen. Results are checked on labels
 * and toasts and, through the unidades helper, on the T0400223 rows for dispatch 7. Some tests
 * first insert rows with sql to set up guides with no units, a refused service or a closing photo.
 */
package com.raltaza.recoleccion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DespachoTest extends ConServidor {

	/**
	 * Always picks list position 0, which the first test shows is the vehicle with ID 7, so
	 * unidades below queries the same dispatch.
	 */
	private ActivityDespachoN2 abrirDespacho() throws Exception {
		iniciarSesion();
		ActivityVanesDespachar v = Robolectric.buildActivity(ActivityVanesDespachar.class).setup().get();
		shadowOf((ListView) v.findViewById(R.id.lvVanes)).performItemClick(0);
		return seguir(v);
	}

	/** A read of the scanner: the text, then its enter (an editor action other than DONE). */
	private static void leer(Activity a, String lectura) {
		EditText t = a.findViewById(R.id.txtFiltro);
		t.setText(lectura);
		t.onEditorAction(EditorInfo.IME_NULL);
	}

	/**
	 * Clicks an options item on a and opens the screen it started; T comes from the caller's
	 * variable type.
	 */
	private static <T extends Activity> T menu(Activity a, int opcion) throws Exception {
		shadowOf(a).clickMenuItem(opcion);
		return seguir(a);
	}

	/**
	 * Returns the server's XML answer; a guide with no row for dispatch 7 gives exactly
	 * <NewDataSet />, which several tests compare against.
	 */
	private static String unidades(String cons) {
		return sql("select num_unidades from central.dbo.T0400223 where id=7 and cons_guiasu=" + cons);
	}

	@Test
	public void vehiculosDeHoyAbrenElDespachoOLaFotoDeArrume() throws Exception {
		iniciarSesion();
		ActivityVanesDespachar v = Robolectric.buildActivity(ActivityVanesDespachar.class).setup().get();
		ListView lista = v.findViewById(R.id.lvVanes);
		// Two vehicles for today; position 0 is unsent and goes to dispatch, position 1 goes to
		// the photo screen for its Arrume step.
		assertEquals(2, lista.getAdapter().getCount());
		Despacho abc = (Despacho) lista.getAdapter().getItem(0);
		assertEquals("ABC123 BOGOTA,MEDELLIN Sin despachar", abc.getPlaca() + " " + abc.getCadRegionales() + " " + abc.getEstado());
		shadowOf(lista).performItemClick(0);
		Intent d = shadowOf(v).getNextStartedActivity();
		assertEquals(ActivityDespachoN2.class.getName(), d.getComponent().getClassName());
		// The extras carry the dispatch id and both regional lists taken from the chosen row.
		assertEquals("7 1,3 BOGOTA,MEDELLIN", d.getStringExtra("ID") + " " + d.getStringExtra("COD_REGIONALES") + " " + d.getStringExtra("CAD_REGIONALES"));
		shadowOf(lista).performItemClick(1);
		Intent foto = shadowOf(v).getNextStartedActivity();
		assertEquals(AnotherActivity.class.getName(), foto.getComponent().getClassName());
		assertEquals("8 Arrume", foto.getStringExtra("IDX") + " " + foto.getStringExtra("SUBPROCESO"));
	}

	@Test
	public void leerGuiaLaCargaSumaUnidadesYNoPasaDeLasDeLaGuia() throws Exception {
		ActivityDespachoN2 d = abrirDespacho();
		leer(d, "013000000101");
		assertTrue(unidades("101").contains("<num_unidades>1</num_unidades>"));
		// After one unit: status ok, lblPendientes shows 1 and the last-guide label shows 101.
		assertEquals("ok 1 Ultima: 101", texto(d, R.id.lblEstado) + " " + texto(d, R.id.lblPendientes) + " " + texto(d, R.id.lblGuiaU));
		assertEquals("Unidades: 1", texto(d, R.id.lblUnidades));
		leer(d, "013000000101");
		assertTrue(unidades("101").contains("<num_unidades>2</num_unidades>"));
		// Guide 101 holds 2 units in this data, so the third read is refused and the stored count
		// stays at 2.
		leer(d, "013000000101");
		assertEquals("No puede cargar mas unidades de la guía", texto(d, R.id.lblEstado));
		assertTrue(unidades("101").contains("<num_unidades>2</num_unidades>"));
	}

	@Test
	public void lecturasRechazadas() throws Exception {
		// Guide 108 is inserted with 0 units, so even its first read exceeds the guide.
		sql("insert into central.dbo.T0400029 (Cod_Regional,Cod_FormaPago,Cons_GuiasU,Cod_Servicio,Cod_CiudadD,Num_Unidades,Cod_EstadoG,Fec_Captura) values (1,3,108,3,5001,0,1,CURRENT_DATE)");
		ActivityDespachoN2 d = abrirDespacho();
		leer(d, "013000000103");
		assertEquals("Regional destino incorrecto", texto(d, R.id.lblEstado));
		// A refused read writes no row for the guide.
		assertEquals("<NewDataSet />", unidades("103"));
		leer(d, "12345");
		assertEquals("Lectura incorrecta, digitos: 5", texto(d, R.id.lblEstado));
		leer(d, "013000000108");
		assertEquals("No puede cargar mas unidades de la guía", texto(d, R.id.lblEstado));
		leer(d, "013000000104");
		assertEquals("Guia ya entregada o digitalizada", texto(d, R.id.lblEstado));
		assertEquals("<NewDataSet />", unidades("104"));
		leer(d, "013000000101");
		assertTrue(unidades("101").contains("<num_unidades>1</num_unidades>"));
		leer(d, "01300000010");
		assertEquals("Lectura incorrecta, digitos: 11", texto(d, R.id.lblEstado));
		// The 11-digit read leaves nothing stored under guide 0 either.
		assertEquals("<NewDataSet />", unidades("0"));
	}

	@Test
	public void documentoExternoCargaSuGuia() throws Exception {
		ActivityDespachoN2 d = abrirDespacho();
		// A nine-digit external document is resolved to guide 102 and loads one unit on it.
		leer(d, "123456789");
		assertTrue(unidades("102").contains("<num_unidades>1</num_unidades>"));
		leer(d, "013000000104");
		// Read after the refused 104, an unknown external number gives its own message.
		leer(d, "999999999");
		assertEquals("Guia externa no encontrada", texto(d, R.id.lblEstado));
	}

	@Test
	public void guiaRosadaPideUnidadesYRegionalYVuelveAlDespacho() throws Exception {
		ActivityDespachoN2 d = abrirDespacho();
		// An unknown guide opens the pink-guide screen instead of a status message.
		leer(d, "013000009999");
		ActivityGrabarUnidadesRosada r = seguir(d);
		RadioGroup regionales = r.findViewById(R.id.myRadioGroup);
		// The second radio button is expected to store regional 3, checked in the row below.
		regionales.check(((RadioButton) regionales.getChildAt(1)).getId());
		((EditText) r.findViewById(R.id.txtUnidades)).setText("4");
		// Entering 4 stores it as num_unidadesrosada while the loaded units start at 1.
		r.actualizarUnidades(null);
		assertTrue(unidades("9999").contains("<num_unidades>1</num_unidades>"));
		String fila = sql("select cod_RegionalD, num_unidadesrosada from central.dbo.T0400223 where id=7 and cons_guiasu=9999");
		assertTrue(fila, fila.contains("<cod_RegionalD>3</cod_RegionalD><num_unidadesrosada>4</num_unidadesrosada>"));
		// Back on dispatch, reading the same guide again adds a unit, 1 to 2.
		ActivityDespachoN2 vuelta = seguir(r);
		leer(vuelta, "013000009999");
		assertTrue(unidades("9999").contains("<num_unidades>2</num_unidades>"));
	}

	@Test
	public void verGuiasListaLasCargadasYEnviaElEmail() throws Exception {
		ActivityDespachoN2 d = abrirDespacho();
		leer(d, "013000000101");
		leer(d, "013000000102");
		ActivityVerGuias v = menu(d, R.id.action_ver_guias);
		assertEquals("Guias : 2 Unidades cargadas: 2", texto(v, R.id.lblGuias) + " " + texto(v, R.id.lblUnidades));
		assertEquals("013000000101", ((GuiaD) ((ListView) v.findViewById(R.id.lvGuia)).getAdapter().getItem(0)).getGuia());
		v.verTodas(null);
		// Work posted to the main looper runs only when it is idled, so the label is read after.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Guias : 2", texto(v, R.id.lblGuias));
		File buzon = new File("target/servidor/correo");
		// Counts mailbox files beforehand so the check below proves exactly one mail was written.
		int antes = buzon.exists() ? buzon.list().length : 0;
		((EditText) v.findViewById(R.id.txtEmail)).setText("");
		v.enviarEmail(null);
		assertEquals("Debe ingresar una dirección de correo", ultimoToast());
		((EditText) v.findViewById(R.id.txtEmail)).setText("jefe@example.com");
		v.enviarEmail(null);
		assertEquals("Email enviado a jefe@example.com", ultimoToast());
		File[] correos = buzon.listFiles((dir, n) -> n.startsWith("EnviarEmailActualizar23"));
		assertEquals(antes + 1, buzon.list().length);
		// Sorted by name, the last file is taken as the newest one of this kind.
		java.util.Arrays.sort(correos);
		String correo = Files.readString(correos[correos.length - 1].toPath());
		assertTrue(correo, correo.contains("Para: jefe@example.com") && correo.contains("Almacen La Esquina"));
		// The email screen started dispatch again, and reads there still add to guide 101, 1 to 2.
		ActivityDespachoN2 vuelta = seguir(v);
		leer(vuelta, "013000000101");
		assertTrue(unidades("101").contains("<num_unidades>2</num_unidades>"));
	}

	@Test
	public void punteoSumaRestaYCompletaUnidades() throws Exception {
		ActivityDespachoN3 p = menu(abrirDespacho(), R.id.action_punteo);
		ListView lista = p.findViewById(R.id.lvGuia);
		// Seven guides are listed for dispatch 7.
		assertEquals(7, lista.getAdapter().getCount());
		// getView with no recycled view builds a row whose buttons act on the first guide, 101.
		View fila = lista.getAdapter().getView(0, null, lista);
		fila.findViewById(R.id.btnMas).performClick();
		assertTrue(unidades("101").contains("<num_unidades>1</num_unidades>"));
		fila.findViewById(R.id.btnMas).performClick();
		// Plus then minus nets the stored count back to 1.
		fila.findViewById(R.id.btnMenos).performClick();
		assertTrue(unidades("101").contains("<num_unidades>1</num_unidades>"));
		// Complete sets the count to the guide's 2 units in one step.
		fila.findViewById(R.id.btnCompleto).performClick();
		assertTrue(unidades("101").contains("<num_unidades>2</num_unidades>"));
		p.verPendientes(null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The pending view drops the now complete guide, 7 rows to 6.
		assertEquals(6, ((ListView) p.findViewById(R.id.lvGuia)).getAdapter().getCount());
		p.verTodas(null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		lista = p.findViewById(R.id.lvGuia);
		assertEquals(7, lista.getAdapter().getCount());
		fila = lista.getAdapter().getView(0, null, lista);
		// Three minus clicks from 2 stop at 0 rather than going negative.
		for (int i = 0; i < 3; i++) {
			fila.findViewById(R.id.btnMenos).performClick();
		}
		assertTrue(unidades("101").contains("<num_unidades>0</num_unidades>"));
		fila.findViewById(R.id.btnMas).performClick();
		// Plus from 0 shows 1 in the row and stores 1.
		assertEquals("1", ((EditText) fila.findViewById(R.id.txtUnidadesLeidas)).getText().toString());
		assertTrue(unidades("101").contains("<num_unidades>1</num_unidades>"));
	}

	@Test
	public void modificarGuardaObservacionesYEliminarLaSaca() throws Exception {
		ActivityDespachoN2 d = abrirDespacho();
		leer(d, "013000000101");
		ActivityGuiasParaModificar g = menu(d, R.id.action_modificar);
		shadowOf((ListView) g.findViewById(R.id.lvGuia)).performItemClick(0);
		ActivityModificarGuia m = seguir(g);
		((EditText) m.findViewById(R.id.txtUnidades)).setText("4");
		((EditText) m.findViewById(R.id.txtPeso)).setText("11.25");
		((EditText) m.findViewById(R.id.txtVolumen)).setText("13.40");
		((EditText) m.findViewById(R.id.txtObservaciones)).setText("Caja golpeada");
		// One call writes the observation to T0400223 and units and weights to the guide itself in
		// T0400029.
		m.ActualizarGuia(null);
		assertTrue(sql("select observaciones from central.dbo.T0400223 where cons_guiasu=101").contains("Caja golpeada"));
		String guia = sql("select num_unidades, pesoreal_k, pesovolumen_k from central.dbo.T0400029 where cod_regional=1 and cod_formapago=3 and cons_guiasu=101");
		assertTrue(guia, guia.contains("<num_unidades>4</num_unidades><pesoreal_k>11.25</pesoreal_k><pesovolumen_k>13.40</pesovolumen_k>"));
		ActivityDespachoN2 vuelta = seguir(m);
		// The returned dispatch lists one guide, the one read at the start.
		assertEquals("Guias: 1", texto(vuelta, R.id.lblGuias));
		// EliminarGuia is still called on the edit screen after it has moved on, and removes guide
		// 101 from dispatch 7.
		m.EliminarGuia(null);
		assertEquals("<NewDataSet />", unidades("101"));
	}

	@Test
	public void ingresoManualGrabaLaGuiaYVuelve() throws Exception {
		// Guide 109 is inserted with a service code the screen refuses.
		sql("insert into central.dbo.T0400029 (Cod_Regional,Cod_FormaPago,Cons_GuiasU,Cod_Servicio,Cod_CiudadD,Num_Unidades,Cod_EstadoG,Fec_Captura) values (1,3,109,2,5001,1,1,CURRENT_DATE)");
		ActivityIngresoManualGuia i = menu(abrirDespacho(), R.id.action_ingreso_manual);
		((EditText) i.findViewById(R.id.txtGuia)).setText("013000000109");
		i.ejecutarConsulta(null);
		assertEquals("Servicio no permitido", ultimoToast());
		// The destination city is still shown although the guide is refused, and nothing is
		// stored.
		assertEquals("3 MEDELLIN", texto(i, R.id.lblCodCiudadD) + " " + texto(i, R.id.lblNomCiudadD));
		assertEquals("<NewDataSet />", unidades("109"));
		assertFalse(i.isFinishing());
		((EditText) i.findViewById(R.id.txtGuia)).setText("");
		i.ejecutarConsulta(null);
		assertEquals("Debe ingresar el numero de guia", ultimoToast());
		((EditText) i.findViewById(R.id.txtGuia)).setText("0130000001");
		i.ejecutarConsulta(null);
		assertEquals("El numero de guia debe contener 12 digitos", ultimoToast());
		((EditText) i.findViewById(R.id.txtGuia)).setText("011000000105");
		i.ejecutarConsulta(null);
		assertTrue(unidades("105").contains("<num_unidades>1</num_unidades>"));
		// A valid manual entry returns to dispatch, where the next read of 105 adds a second unit.
		ActivityDespachoN2 vuelta = seguir(i);
		leer(vuelta, "011000000105");
		assertTrue(unidades("105").contains("<num_unidades>2</num_unidades>"));
	}

	@Test
	public void validadorRegistraGuiasDelDespacho() throws Exception {
		ActivityDespachoN2 d = abrirDespacho();
		leer(d, "013000000101");
		ActivityValidadorGuias v = menu(d, R.id.action_validar_guias);
		// Two reads on the validator store 2 units along with the vehicle plate and the user code.
		leer(v, "013000000101");
		leer(v, "013000000101");
		String fila = sql("select Num_Unidades, Nro_Placa, Cod_Usr_Mod from central.dbo.t0400260 where Cons_GuiasU=101");
		assertTrue(fila, fila.contains("<Num_Unidades>2</Num_Unidades><Nro_Placa>ABC123</Nro_Placa><Cod_Usr_Mod>E1001</Cod_Usr_Mod>"));
		assertEquals("ABC123", texto(v, R.id.lblPlaca));
		leer(v, "013000000102");
		// Guide 102 was never loaded on this dispatch, and a four-digit read gets the same
		// message, not a digit count as on the dispatch screen.
		assertEquals("Guia no encontrada", texto(v, R.id.lblEstado));
		leer(v, "0130");
		assertEquals("Guia no encontrada", texto(v, R.id.lblEstado));
	}

	@Test
	public void crearRelacionesDeViajeConFotoDeCierre() throws Exception {
		// A closing photo row for dispatch 7 lets the relation screen open directly; without it
		// the next test shows a photo is asked for.
		sql("insert into central.dbo.T0400217 (Proceso,Id,Subproceso,Imagen) values ('DespachoAgencia',7,'Cierre','7_1')");
		ActivityDespachoN2 d = abrirDespacho();
		leer(d, "013000000101");
		leer(d, "011000000105");
		ActivityGuiasParaRV rv = menu(d, R.id.action_crear_rv);
		assertEquals("Guias: 2 Unidades: 2", texto(rv, R.id.lblDatos));
		((EditText) rv.findViewById(R.id.txtNumPlanillar)).setText("9999");
		rv.CrearRV(null);
		// A sheet number that does not exist is refused with a toast.
		assertEquals("El numero de planilla no existe", ultimoToast());
		((EditText) rv.findViewById(R.id.txtNumPlanillar)).setText("5001");
		rv.CrearRV(null);
		assertTrue(sql("select num_planillar, mca_embalaje from central.dbo.T0400232 where id=7").contains("<num_planillar>5001</num_planillar><mca_embalaje>CA</mca_embalaje>"));
		ActivityCrearRV2 creadas = seguir(rv);
		RV relacion = (RV) ((ListView) creadas.findViewById(R.id.lvRV)).getAdapter().getItem(0);
		// Relation 1 holds both guides with 2 units for destination 3.
		assertEquals("1 2 2 3", relacion.getNum_RelacionV() + " " + relacion.getNum_Guias() + " " + relacion.getNum_Unidades() + " " + relacion.getDestino());
		creadas.Continuar(null);
		assertEquals(ActivityMenu.class.getName(), shadowOf(creadas).getNextStartedActivity().getComponent().getClassName());
		// The dispatch menu lists the relation just created.
		ActivityVerRVs ver = menu(d, R.id.action_ver_rv);
		assertEquals(1, ((ListView) ver.findViewById(R.id.lvRV)).getAdapter().getCount());
	}

	@Test
	public void crearRelacionesSinFotoDeCierrePideLaFoto() throws Exception {
		ActivityDespachoN2 d = abrirDespacho();
		shadowOf(d).clickMenuItem(R.id.action_crear_rv);
		Intent foto = shadowOf(d).getNextStartedActivity();
		assertEquals(AnotherActivity.class.getName(), foto.getComponent().getClassName());
		assertEquals("Cierre", foto.getStringExtra("SUBPROCESO"));
	}

	@Test
	public void crearRelacionesPorEmbalajeDesdeSuIntent() throws Exception {
		iniciarSesion();
		// The guide row is inserted straight into dispatch 7 with 3 units, and the screen is
		// started with only the ID extra, skipping the dispatch screen.
		sql("insert into central.dbo.T0400223 (Id,Fec_Captura,Cod_Usr_Mod,Cod_Regional,Cod_FormaPago,Cons_GuiasU,Num_Unidades) values (7,CAST(CURRENT_DATE AS TIMESTAMP),'JPEREZ',1,3,103,3)");
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityGuiasParaRV2.class).putExtra("ID", "7");
		ActivityGuiasParaRV2 rv = Robolectric.buildActivity(ActivityGuiasParaRV2.class, i).setup().get();
		assertEquals("Guias: 1 Unidades: 3", texto(rv, R.id.lblDatos));
		((EditText) rv.findViewById(R.id.txtNumPlanillar)).setText("5001");
		rv.CrearRV(null);
		ActivityCrearRV2 creadas = seguir(rv);
		assertEquals("2", ((RV) ((ListView) creadas.findViewById(R.id.lvRV)).getAdapter().getItem(0)).getDestino());
		// This path marks embalaje TD instead of CA.
		assertTrue(sql("select mca_embalaje from central.dbo.T0400232 where id=7").contains("TD"));
	}

	@Test
	public void menuEnviarEmailAbreSuPantalla() throws Exception {
		assertTrue(menu(abrirDespacho(), R.id.action_enviar_email) instanceof ActivityEnviarEmail);
	}
}
