/*
 * Scans 12-digit guide numbers, looks each one up through a web service that runs SQL text and
 * returns XML, shows the recipient and unit data, and records the read for the user's agency.
 * onCreate reads the employee preferences, fills the daily counters and the last-read labels, then
 * sets up the text field so each scan goes to cargarInfoGuia. When the guide is found,
 * cargarInfoGuia calls grabarInfoGuia to insert or increment the agency's row, and that refreshes
 * the read count. Results go into shared fields and into the labels bound in onCreate, so those
 * views must be found before any query method runs. Each query waits for the web service's reply
 * before the screen is updated.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the scan state; most fields are overwritten by the last guide found and then copied into
 * the labels.
 */
public class ActivityDespachoN2P extends ActionBarActivity {


	public SoundPool sp;
	public int flujodemusica = 0;

	// Variables Globales
	boolean grabar = false;
	boolean rosada = false;
	boolean online = false;
	boolean sin_datos = false;
	boolean bloqueo_rosada = false;

	boolean chicharra = false;

	/**
	 * Charged kilograms of the last guide found, parsed as an int from k_cobrados.
	 */
	public int peso_leido = 0;

	// Variables
	String direccion;
	String codigo;
	String cod_reg;
	String version;
	String lectura;
	String agencia;
	String usuario;
	String estado_desp = "";
	/**
	 * Units already recorded today for the last guide, as text from the query; it holds "0" until
	 * a lookup succeeds.
	 */
	String unidades_cargadas_despacho = "0";
	String unidades_leidas_rosada = "0";
	String num_unidadesrosadag = "";
	String num_unidades_cargadas_rosada = "";
	/**
	 * Status text shown in lblEstado after each scan: "ok", a wrong-length message, or "Guia no
	 * encontrada".
	 */
	String retorno = "";
	/**
	 * Shared by cargarProduccion and cargarResumen; each writes it and at once copies it into its
	 * own label, so calling one after the other does not mix their values.
	 */
	String guiasN;
	String agencias = "";
	String cod_agencia = "1";
	String cod_servicio = "";
	Integer nodos = 0;
	String nom_reg;
	String origen;
	Integer pendientes = 0;
	String remitente;
	String destinatario;
	String direccion_dest;
	String ciudad;
	String rv;
	String van;
	String placa;
	String peso;
	String volumen;
	String cad_regs;
	String regs_car;
	String bolsas;
	String borrar;
	String no_viaja;
	String unidades_guia;
	String guiaf;
	String titulo = "";
	String tipo_ = "";
	String unidades;
	String cant_mc;
	String estado;
	String cod_ciudadD;
	String id;
	String mca_cierranrv;
	String nom_ciudadD;
	String consecutivo;
	String cubrimiento;
	String fec_procesoF;
	String tipo_despacho;
	String regional_origen;
	String proceso = "Despacho";
	String subproceso = "Parciales";
	String agencia_permitida = "1";
	String guia_en_otra_placa = "0";
	String foto_obligatoria = "0";

	String url;

	// Componente para captura datos
	EditText txtEdit;

	LinearLayout lyMensaje;
	TextView lblDestinatario;
	TextView lblPlaca, lblVan, lblUnidades, lblBolsas, lblPeso, lblEstado, lblDireccionN,
			 lblCiudad, lblOrigenN, lblRemitente;
	TextView lblGuias, lblUnidadesGuia, lblGuiaHP, lblUnidadesLeidasAntes,
			 lblPendientes, lblRegionales, lblMensaje, lblNomCiudadD, lblCodCiudadD;
	TextView lblCubrimiento, lblTipo, lblGuiaU, lblRemitenteU, lblDestinatarioU, lblUnidadesRosadas,
			lblUnidadesRosadasCargadas, lblAgencias, lblRV;

	Spinner cboRegional;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_despacho_n2_p);

		// The connection address, user codes and agency come from the "empleado" preferences;
		// missing keys become empty strings, which are then put straight into the SQL text.
		final SharedPreferences prefs = this.getSharedPreferences("empleado",
				Context.MODE_PRIVATE);
		lectura = getIntent().getStringExtra("LECTURA");

		direccion = prefs.getString("direccion", "");
		codigo = prefs.getString("codigo", "");
		cod_reg = prefs.getString("cod_regional", "");
		version = prefs.getString("version_android", "");
		agencia = prefs.getString("cod_agencia", "");
		usuario = prefs.getString("usuario", "");

		//Labels del proceso
		lblDestinatario = (TextView) findViewById(R.id.lblDestinatario);
		lblDireccionN = (TextView) findViewById(R.id.lblDireccionN);
		lblCiudad = (TextView) findViewById(R.id.lblCiudad);
		lblCodCiudadD = (TextView) findViewById(R.id.lblCodCiudadD);
		lblOrigenN = (TextView) findViewById(R.id.lblOrigenN);
		lblEstado = (TextView) findViewById(R.id.lblEstado);
		lblGuias = (TextView) findViewById(R.id.lblGuias);
		lblUnidades = (TextView) findViewById(R.id.lblUnidades);
		lblGuiaHP = (TextView) findViewById(R.id.lblGuiaHP);
		lblUnidadesGuia = (TextView) findViewById(R.id.lblUnidadesGuia);
		lblUnidadesLeidasAntes = (TextView) findViewById(R.id.lblUnidadesLeidasAntes);
		lblPendientes = (TextView) findViewById(R.id.lblPendientes);
		lblNomCiudadD = (TextView) findViewById(R.id.lblNomCiudadD);
		lblGuiaU = (TextView) findViewById(R.id.lblGuiaU);
		lblRemitenteU = (TextView) findViewById(R.id.lblRemitenteU);
		lblDestinatarioU = (TextView) findViewById(R.id.lblDestinatarioU);

		// This local txtEdit shadows the field of the same name, so the field stays unassigned and
		// the listener below uses the local.
		final EditText txtEdit = (EditText) findViewById(R.id.txtFiltro);

		// The three queries run before the listener is set, so the counters and last-read labels
		// show data before the first scan.
		cargarProduccion();
		cargarResumen();

		consultarUltimoDespacho();

		//Agregar titulo al action bar
		ActionBar ab = getActionBar();
		ab.setTitle(Html
				.fromHtml("<font color='#ffffff';size='6pt'>Validar mercancia recibida</font>"));

		txtEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// For any action other than IME_ACTION_DONE the text is read as a scan and false is
			// returned, so the event is not consumed; a DONE action returns true and reads
			// nothing.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String color = "#0DAA30";
				String guia;

				if (actionId != EditorInfo.IME_ACTION_DONE) {

					guia = v.getText().toString();
					lblGuiaHP.setText(guia);

					// Dividir el contenido y leerlo (solo digitos, van directo en la consulta)
					if (guia.length() == 12 && guia.matches("[0-9]+")) {
						String Cod_Regional = guia.toString().substring(0, 2);
						String Cod_FormaPago = guia.toString().substring(2, 3);
						String Cons_GuiasU = guia.toString().substring(3, 12);

						retorno = "ok";

						cargarInfoGuia(Cod_Regional, Cod_FormaPago, Cons_GuiasU);
					}else{
						color = "#BF0000";
						retorno = "Lectura incorrecta, digitos: " + String.valueOf(guia.length());
					}
					// Green for a read of valid length, red otherwise; cargarInfoGuia may have
					// replaced retorno with "Guia no encontrada", and the color then stays green.
					lblEstado.setTextColor(Color.parseColor(color));
					txtEdit.setFocusable(true);
					txtEdit.requestFocus();
					// Clearing the field and taking focus back lets the next scan start in an
					// empty field.
					txtEdit.setText("");
					lblEstado.setText(retorno);

					// Actualizar Ultimo despacho
					consultarUltimoDespacho();

					return false;
				}
				return true;
			}
		});

	}

	/**
	 * Metodo que consume servicio web para devolver informacion por guia
	 * */
	private void cargarInfoGuia(String Cod_Regional,
									String Cod_FormaPago,
									String Cons_GuiasU) {

		// A single query: the inner select r finds the guide by its three key parts, and the outer
		// left join adds the coverage code, which is forced to 3 when Mca_Metropolitana is 1.
		String strSQL = "";

		strSQL = "   select r.Cod_Servicio,r.Guia,r.Nom_Remitente,r.Dir_Remitente,r.Nom_Destinatario,r.Dir_Destinatario,r.nom_ciudad,r.Num_Unidades,r.k_cobrados";
		strSQL = strSQL
				+ " ,r.Cod_Regional,r.Cod_FormaPago,r.Cons_GuiasU,r.Cod_CiudadD,r.Cod_RegionalD,r.cod_EstadoG,r.PesoReal_K,r.Num_Unidades";
		strSQL = strSQL
				+ " ,r.num_unidades_cargadas,r.nom_reg,r.Cod_Agencia_DR,(case when r.Mca_Metropolitana=1 then 3 else s.Cod_Cubrimiento end) Cod_Cubrimiento";
		strSQL = strSQL + ",r.Mca_CierranRV,r.RelacionV,r.Agencia,r.RegionalOrigen";
		strSQL = strSQL
				+ " from";
		strSQL = strSQL + " (";
		strSQL = strSQL
				+ " select a.Cod_Servicio,a.k_cobrados";
		// Rebuilds the 12-character guide by left-padding each part with zeros to 2, 1 and 9
		// characters. For example, regional 5, form 1 and consecutive 4321 give "05", "1" and
		// "000004321", so "051000004321".
		strSQL = strSQL
				+ " ,CAST(STUFF('00', 2 - LEN(a.Cod_Regional) + 1, LEN(a.Cod_Regional), a.Cod_Regional) + STUFF('0', 1 - LEN(a.Cod_FormaPago) + 1, LEN(a.Cod_FormaPago), a.Cod_FormaPago) + STUFF('000000000', 9 - LEN(a.Cons_GuiasU) + 1, LEN(a.Cons_GuiasU), a.Cons_GuiasU) AS varchar(12)) AS Guia";
		strSQL = strSQL
				+ " ,a.Nom_Remitente,a.Dir_Remitente,a.Nom_Destinatario,a.Dir_Destinatario,(c.Nom_Ciudad+'-'+d.Nom_Departamento) nom_ciudad";
		strSQL = strSQL
				+ " ,a.Cod_Regional,a.Cod_FormaPago,a.Cons_GuiasU,a.Cod_CiudadD,c.Mca_Metropolitana,b.Cod_RegionalD,a.cod_EstadoG,a.PesoReal_K,a.Num_Unidades";
		strSQL = strSQL
				+ " ,isnull(e.num_unidades,0) num_unidades_cargadas,f.nom_regional nom_reg,j.Cod_Regional RegionalOrigen,";
		// When the left joins find nothing, isnull sets the agency fields to 1 and the closing
		// flag and relation number to 0.
		strSQL = strSQL
				+ " ISNULL(g.Cod_Agencia,1) Cod_Agencia_DR,isnull(h.Mca_CierranRV,0) Mca_CierranRV,isnull(i.Num_RelacionV,0) RelacionV,isnull(j.Cod_Oficina,1) Agencia";
		strSQL = strSQL + " from T0400029 a";
		strSQL = strSQL
				+ " inner join T0200006N b on a.Cod_Regional_UsoG=b.Cod_Regional and a.Cod_Servicio=b.Cod_Servicio and a.Cod_CiudadD=b.Cod_CiudadD";
		strSQL = strSQL + " inner join T0200014 c on a.Cod_CiudadD=c.Cod_Ciudad";
		strSQL = strSQL + " inner join T0200015 d on c.Cod_Departamento=d.Cod_Departamento";
		// Joins today's rows for this agency (date as dd/mm/yyyy, style 103), so
		// num_unidades_cargadas is 0 through isnull when the guide has not been read today.
		strSQL = strSQL
				+ " left join (select * from central.dbo.t0400269 where cod_agencia="
				+ agencia
				+ " and fec_proceso=CONVERT(varchar(10),getdate(),103)) e on a.Cod_Regional=e.Cod_Regional and a.cod_formapago=e.cod_formapago and a.cons_guiasu=e.cons_guiasU";
		strSQL = strSQL
				+ " inner join T0200001 f on b.Cod_RegionalD=f.Cod_Regional";
		strSQL = strSQL
				+ " left join T0200239 g on b.Cod_RegionalD=g.Cod_Regional and b.Cod_CiudadD=g.Cod_CiudadD";
		strSQL = strSQL
				+ " left join T0200211 h on g.Cod_Regional=h.Cod_Regional and g.Cod_Agencia=h.Cod_Agencia";
		strSQL = strSQL
				+ " left join T0400016 i on a.Cod_Regional=i.Cod_Regional and a.cod_formapago=i.cod_formapago and a.cons_guiasu=i.cons_guiasr";
		strSQL = strSQL
				+ " left join t0400014 j on i.Cod_Regional_OR=j.Cod_Regional and i.Num_RelacionV=j.Num_RelacionV";
		strSQL = strSQL
				+ " where a.Cod_Regional="
				+ Cod_Regional
				+ " and a.Cod_FormaPago="
				+ Cod_FormaPago
				+ " and a.Cons_GuiasU="
				+ Cons_GuiasU;
		strSQL = strSQL + " ) r";
		strSQL = strSQL
				+ " left join T0200006N s on r.Cod_RegionalD=s.Cod_Regional and r.Cod_Servicio=s.Cod_Servicio and r.Cod_ciudadd=s.Cod_CiudadD";

		WebServiceGenerico miWebService = new WebServiceGenerico();
		// RespuestaWS returns the result as XML text, with each row as a Table element.
		String strXML = miWebService.RespuestaWS(direccion, strSQL);

		XMLParser parser = new XMLParser();

		Document doc = parser.getDomElement(strXML); // getting DOM element
		Integer datos = 0;
		NodeList nl = doc.getElementsByTagName("Table");
		datos = nl.getLength();

		// Each returned row overwrites the same fields and labels and runs its own save, so a
		// guide matching two rows would add two units.
		if (datos > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				borrar = "0";
				remitente = parser.getValue(e, "Nom_Remitente");
				destinatario = parser.getValue(e, "Nom_Destinatario");
				direccion_dest = parser.getValue(e, "Dir_Destinatario");
				ciudad = parser.getValue(e, "nom_ciudad");
				cod_ciudadD = parser.getValue(e, "Cod_RegionalD");
				nom_ciudadD = parser.getValue(e, "nom_ciudad");
				estado = parser.getValue(e, "cod_EstadoG");
				// parseInt throws NumberFormatException if k_cobrados is empty or has a decimal
				// part.
				peso_leido = Integer.parseInt(parser.getValue(e, "k_cobrados"));
				cod_agencia = parser.getValue(e, "Cod_Agencia_DR");
				origen = "ONLINE";
				rosada = false;
				online = true;
				unidades_guia = parser.getValue(e, "Num_Unidades");
				unidades_cargadas_despacho = parser.getValue(e,
						"num_unidades_cargadas");
				cod_servicio = parser.getValue(e, "Cod_Servicio");
				regional_origen = parser.getValue(e, "RegionalOrigen");
				nom_reg = parser.getValue(e, "nom_reg");

				// Mostrar Informacion de la guia
				lblDestinatario.setText(destinatario);
				lblDireccionN.setText(direccion_dest);
				lblCiudad.setText(nom_ciudadD);
				lblOrigenN.setText(origen);
				lblNomCiudadD.setText(nom_reg);
				lblUnidadesGuia.setText(unidades_guia);
				lblUnidadesLeidasAntes.setText(unidades_cargadas_despacho);

				// The save runs only after the guide is found, so unknown guides never reach the
				// table.
				grabarInfoGuia(Cod_Regional, Cod_FormaPago, Cons_GuiasU);

			}
		} else {
			// The sound plays when the query returns no rows; the listener releases the player
			// once playback ends.
			MediaPlayer mpAlert = MediaPlayer.create(this, R.raw.sonido_acierto);
			mpAlert.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer reproductor) { reproductor.release(); }
			});
			retorno = "Guia no encontrada";
			lblEstado.setText(retorno);
			mpAlert.start();

			grabar = false;
		}
	}

	/**
	 * Metodo que consume servicio web para actualizar informacion
	 * */
	private void cargarResumen() {

		String strSQL = "";

		// Counts today's rows for this agency. An aggregate without GROUP BY returns one row even
		// when nothing matches, so the label shows 0 then. Only the count is shown; the unit sum
		// is not read here.
		strSQL = " SELECT count(*) guias,isnull(sum(num_unidades),0) unidades";
		strSQL = strSQL
				+ " FROM central.dbo.T0400269 WHERE cod_agencia="
				+ agencia
				+" and fec_proceso=CONVERT(varchar(10),getdate(),103)";

		WebServiceGenerico miWebService = new WebServiceGenerico();
		String strXML = miWebService.RespuestaWS(direccion, strSQL);

		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(strXML); // getting DOM element
		NodeList nl = doc.getElementsByTagName("Table");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			guiasN = parser.getValue(e, "guias");
		}
		lblUnidades.setText("Guias leidas: " + guiasN);
	}

	/**
	 * Metodo que consume servicio web para actualizar informacion
	 * */
	public void consultarUltimoDespacho() {

		String guia_u = "";
		String remitente_u = "";
		String destinatario_u = "";

		// Takes one of today's rows for the agency, with sender and recipient from the left-joined
		// guide table; the agency is quoted here, unlike in the other queries.
		String strSQL = "select  top 1 a.cons_guiasu,b.nom_remitente,b.nom_destinatario FROM central.dbo.T0400269 a"
				+ " left join central.dbo.t0400029 b on a.cod_regional=b.cod_regional and a.cod_formapago=b.cod_formapago and a.cons_guiasU=b.cons_guiasU"
				+ " WHERE a.cod_agencia='"
				+ agencia
				+ "' and a.Fec_Proceso=CONVERT(varchar(10),getdate(),103)";

		WebServiceGenerico miWebService = new WebServiceGenerico();
		String strXML = miWebService.RespuestaWS(direccion, strSQL);

		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(strXML); // getting DOM element
		NodeList nl = doc.getElementsByTagName("Table");
		// With no rows the loop does not run, and the labels show only their prefixes because the
		// locals start empty.
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			guia_u = parser.getValue(e, "cons_guiasu");
			remitente_u = parser.getValue(e, "nom_remitente");
			destinatario_u = parser.getValue(e, "nom_destinatario");
		}

		lblGuiaU.setText("Ultima: " + guia_u);
		lblRemitenteU.setText("Remite: " + remitente_u);
		lblDestinatarioU.setText("Destinatario: " + destinatario_u);

	}
	
	/**
	 * Metodo que consume el servicio web de actualizacion de avance diario
	 * */
	private void cargarProduccion(){
		String strSQL = "";

		// Counts guide rows last modified by this user whose capture date is today in dd/mm/yyyy
		// form.
		strSQL = " SELECT isnull(count(*),0) guias";
		strSQL = strSQL + " FROM central.dbo.T0400029 WHERE cod_usr_mod='"+ usuario + "' and fec_captura=CONVERT(varchar(10),getdate(),103)";

		WebServiceGenerico miWebService = new WebServiceGenerico();
		String strXML = miWebService.RespuestaWS(direccion, strSQL);

		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(strXML); // getting DOM element
		NodeList nl = doc.getElementsByTagName("Table");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			guiasN = parser.getValue(e, "guias");
		}
		lblGuias.setText("Guias a leer: " + guiasN);
	}
	
	/**
	 * Metodo que consume el servicio web parar grabar informacion de la guia
	 * */
	private void grabarInfoGuia(String Cod_Regional,
			String Cod_FormaPago,
			String Cons_GuiasU) {

		String strSQLGrabar = "";

		// Sends one batch. If no row exists for this agency and guide, it inserts one with one
		// unit and today's date; otherwise it adds one unit to the row. Three scans of the same
		// guide leave num_unidades at 3.
		strSQLGrabar = " if not exists(select * from central.dbo.T0400269 where cod_agencia="
				+ agencia
				+ " and Cod_Regional="
				+ Cod_Regional
				+ " and cod_formaPago="
				+ Cod_FormaPago
				+ " and cons_GuiasU=" + Cons_GuiasU + ") ";
		strSQLGrabar = strSQLGrabar + " begin ";
		strSQLGrabar = strSQLGrabar
				+ "  insert into central.dbo.T0400269 (Cod_RegionalP,Cod_Agencia,Cod_Regional,Cod_FormaPago,Cons_GuiasU,Num_Unidades,Cod_Usr_Mod,Fec_Proceso) ";
		strSQLGrabar = strSQLGrabar
				+ "  values(" + cod_reg + "," + agencia + "," + Cod_Regional
				+ "," + Cod_FormaPago + "," + Cons_GuiasU + ",1" + ",'" + codigo
				+ "'"
				+ ",CONVERT(varchar(10),getdate(),103)) SELECT 1 as retorno";
		strSQLGrabar = strSQLGrabar + " end ";
		strSQLGrabar = strSQLGrabar + " else ";
		strSQLGrabar = strSQLGrabar + "  begin ";
		strSQLGrabar = strSQLGrabar
				+ "   update central.dbo.T0400269 set num_unidades=isnull(num_unidades,0) + 1";
		// The update also filters on Cod_RegionalP equal to the user's regional, which is the
		// value the insert stores.
		strSQLGrabar = strSQLGrabar + "   where cod_regionalp=" + cod_reg
				+ " and cod_agencia=" + agencia + " and Cod_Regional="
				+ Cod_Regional + " and cod_formaPago=" + Cod_FormaPago
				+ " and cons_GuiasU=" + Cons_GuiasU;
		strSQLGrabar = strSQLGrabar + "  end ";
		
		WebServiceGenerico miWebService = new WebServiceGenerico();
		// The reply is not read; cargarResumen then re-reads today's count so the label includes
		// this save.
		miWebService.RespuestaWS(direccion, strSQLGrabar);
		cargarResumen();

	}
	
	/**
	 * Metodo para mostrar el menu de la activty
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_despacho_n2_p, menu);
		// Returning true shows the inflated menu.
		return true;
	}
	
	/**
	 * Metodo que responde al evento clic del menu para mostrar una nueva activty
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// This item opens ActivityGuias; any other item returns false and is left to default
		// handling.
		case R.id.action_ver_guias_produccion:

			Intent i = new Intent(this, ActivityGuias.class);
			startActivity(i);

			return true;

		default:
			return false;
		}
	}
}
