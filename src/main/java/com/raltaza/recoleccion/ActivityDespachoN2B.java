/*
 * Records security-bag reads for scanned guides and shows the user's progress for the day.
 * onCreate loads the employee settings, shows today's totals through cargarResumen and listens on
 * the scan field. Each valid 12-digit entry is split into regional, payment form and consecutive
 * and looked up by cargarInfoGuia. That lookup fills the labels and then either marks the bag
 * directly with actualizarUnidades or hands the guide to ActivityGrabarUnidadesRosadaB, depending
 * on the charged kilos. The scanned text kept in lblGuiaHP is the shared state those two
 * follow-ups read. After every scan consultarUltimoDespacho refreshes the last-read guide; all
 * database work is SQL text sent to the stored address and answered as XML "Table" elements.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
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

public class ActivityDespachoN2B extends ActionBarActivity {
	Spinner cboRegional;
	EditText txtEdit;
	String url;
	String direccion;
	String codigo;
	String usuario;
	String cod_reg, peso, cad_regs, agencia, regs_car, fec_procesoF, bolsas,
			tipo_despacho, van, placa, rv, no_viaja, estado;
	String lectura, id, guiaf, guiasN, agencias = "", cod_agencia = "1",
			unidades_guia, unidades, volumen;
	String cant_mc, mca_cierranrv;
	String cod_servicio = "", cubrimiento;
	Integer nodos = 0, pendientes = 0;
	String direccion_dest, nom_ciudadD, ciudad, cod_ciudadD;
	String titulo = "", tipo_ = "";
	TextView lblGuiaHP, lblDestinatario, lblDireccionN, lblCiudad, lblEstado,
			lblOrigenN, lblTipo, lblGuias, lblBolsas, lblUnidades,
			lblUnidadesLeidasAntes,
			lblUnidadesGuia, lblRegionales, lblNomCiudadD;
	TextView lblCodCiudadD, lblCubrimiento, lblPeso, lblPendientes, lblMensaje,
			lblPlaca, lblRV, lblVan, lblGuiaU, lblRemitenteU, lblDestinatarioU;
	TextView lblUnidadesRosadas, lblUnidadesRosadasCargadas;
	String remitente, destinatario, origen, borrar;
	public int flujodemusica = 0;
	boolean grabar = false, rosada = false;
	boolean online = false;
	boolean sin_datos = false, chicharra = false;
	LinearLayout lyMensaje;
	public int peso_leido = 0;
	/**
	 * retorno carries the status message that the scan listener writes into lblEstado after each
	 * read.
	 */
	String estado_desp = "",
			unidades_cargadas_despacho = "0", proceso = "Despacho", subproceso = "Parciales",
			unidades_leidas_rosada = "0", num_unidadesrosadag = "",
			num_unidades_cargadas_rosada = "", retorno = "";
	String agencia_permitida = "1",guia_en_otra_placa ="0";
			
	public SoundPool sp;
	String version,consecutivo;
	/**
	 * foto_obligatoria starts at "0" and becomes "1" only through onActivityResult with request
	 * code 1.
	 */
	String foto_obligatoria = "0",regional_origen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_despacho_n2_b);

		SharedPreferences detalleEmpleado = getSharedPreferences("empleado", MODE_PRIVATE);
		lectura = getIntent().getStringExtra("LECTURA");
		
		direccion = detalleEmpleado.getString("direccion", "");
		codigo = detalleEmpleado.getString("codigo", "");
		usuario = detalleEmpleado.getString("usuario", "");
		cod_reg = detalleEmpleado.getString("cod_regional", "");
		version = detalleEmpleado.getString("version_android", "");

		lblDestinatario = (TextView) findViewById(R.id.lblDestinatario);
		lblDireccionN = (TextView) findViewById(R.id.lblDireccionN);
		lblCiudad = (TextView) findViewById(R.id.lblCiudad);
		lblCodCiudadD = (TextView) findViewById(R.id.lblCodCiudadD);
		lblOrigenN = (TextView) findViewById(R.id.lblOrigenN);
		lblEstado = (TextView) findViewById(R.id.lblEstado);
		
		lblGuias = (TextView) findViewById(R.id.lblGuias);
		lblBolsas = (TextView) findViewById(R.id.lblBolsas);
		
		lblGuiaHP = (TextView) findViewById(R.id.lblGuiaHP);
		lblUnidadesGuia = (TextView) findViewById(R.id.lblUnidadesGuia);
		lblUnidadesLeidasAntes = (TextView) findViewById(R.id.lblUnidadesLeidasAntes);

		lblPendientes = (TextView) findViewById(R.id.lblPendientes);
	
		lblNomCiudadD = (TextView) findViewById(R.id.lblNomCiudadD);
		lblCubrimiento = (TextView) findViewById(R.id.lblCubrimiento);

		lblGuiaU = (TextView) findViewById(R.id.lblGuiaU);
		lblRemitenteU = (TextView) findViewById(R.id.lblRemitenteU);
		lblDestinatarioU = (TextView) findViewById(R.id.lblDestinatarioU);
		
		txtEdit = (EditText) findViewById(R.id.txtFiltro);
		// The totals are loaded once here; later scans refresh only the last-read labels, not
		// these counts.
		this.cargarResumen();
		
		ActionBar ab = getActionBar();
		ab.setTitle(Html
				.fromHtml("<font color='#ffffff';size='6pt'>Grabar bolsa de seguridad</font>"));

		final MediaPlayer mpAlert = MediaPlayer.create(this, R.raw.buzzer);
		// Each scanned code other than the "done" action is processed as a guide number
		txtEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			// Returning true for the DONE action consumes it without processing, while any other
			// action is handled as a scan and returns false.
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = true;
				String color="#0DAA30";
				String input = v.getText().toString();
				if (actionId != EditorInfo.IME_ACTION_DONE) {

					lblGuiaHP.setText(input);
					// Only exactly 12 ASCII digits are accepted; for example "123456789012" splits
					// into regional "12", payment form "3" and consecutive "456789012".
					if(input.length() == 12 && soloDigitos(input)){
					   String Cod_Regional = input.toString().substring(0,2);
					   
					   String Cod_FormaPago = input.toString().substring(2,3);
					   
					   String Cons_GuiasU = input.toString().substring(3,12);
					   
					 	// retorno is set to "ok" before the lookup so that cargarInfoGuia can
					 	// overwrite it with "Guia no encontrada"; lblEstado then shows whichever
					 	// value remains.
					 	retorno = "ok";
		                cargarInfoGuia(Cod_Regional,Cod_FormaPago,Cons_GuiasU);
					}else{
					   color = "#BF0000";
					   // A wrong read reports its length, e.g. a 10-character scan shows "Lectura
					   // incorrecta, digitos: 10" in red.
					   retorno="Lectura incorrecta, digitos: "+String.valueOf(input.length());

					}
					lblEstado.setTextColor(Color.parseColor(color));
					txtEdit.setFocusable(true);

		            txtEdit.requestFocus();
					// Clearing the field and taking focus back lets the next scan start on an
					// empty input.
					txtEdit.setText("");
					lblEstado.setText(retorno);
		             // Runs after every scan, valid or not, so the last-read labels always reflect
		             // the server state after this attempt.
		             consultarUltimoDespacho();
					result = false;

				}

				return result;
			}

		});

	}

	

	/**
	 * Checks characters '0' to '9' only, so signs, spaces and non-ASCII digits fail; an empty
	 * string passes, but the caller requires length 12 first.
	 */
	private static boolean soloDigitos(String texto) {
		for (int k = 0; k < texto.length(); k++) {
			char c = texto.charAt(k);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks up one guide by its three key parts, joining destination, city, department, regional,
	 * agency and travel-relation tables; the outer query adds coverage from T0200006N, forced to 3
	 * when the destination city is metropolitan.
	 */
	private void cargarInfoGuia(String Cod_Regional,String Cod_FormaPago,String Cons_GuiasU) {
		
	      String strSQL = "   select r.Cod_Servicio,r.Guia,r.Nom_Remitente,r.Dir_Remitente,r.Nom_Destinatario,r.Dir_Destinatario,r.nom_ciudad,r.Num_Unidades,r.k_cobrados";
	      strSQL +=" ,r.Cod_Regional,r.Cod_FormaPago,r.Cons_GuiasU,r.Cod_CiudadD,r.Cod_RegionalD,r.cod_EstadoG,r.PesoReal_K,r.Num_Unidades";
	      strSQL +=" ,r.num_unidades_cargadas,r.nom_reg,r.Cod_Agencia_DR,(case when r.Mca_Metropolitana=1 then 3 else s.Cod_Cubrimiento end) Cod_Cubrimiento";
	      strSQL +=",r.Mca_CierranRV,r.RelacionV,r.Agencia,r.RegionalOrigen";
	      strSQL +=" from";
			strSQL +=" (";
			strSQL +=" select a.Cod_Servicio,a.k_cobrados";
				// The Guia column rebuilds the 12-character number by left-padding each part with
				// STUFF: a regional of 5 becomes '05', the payment form stays one digit and the
				// consecutive is padded to nine.
				strSQL +=" ,CAST(STUFF('00', 2 - LEN(a.Cod_Regional) + 1, LEN(a.Cod_Regional), a.Cod_Regional) + STUFF('0', 1 - LEN(a.Cod_FormaPago) + 1, LEN(a.Cod_FormaPago), a.Cod_FormaPago) + STUFF('000000000', 9 - LEN(a.Cons_GuiasU) + 1, LEN(a.Cons_GuiasU), a.Cons_GuiasU) AS varchar(12)) AS Guia";
				strSQL +=" ,a.Nom_Remitente,a.Dir_Remitente,a.Nom_Destinatario,a.Dir_Destinatario,(c.Nom_Ciudad+'-'+d.Nom_Departamento) nom_ciudad";
				strSQL +=" ,a.Cod_Regional,a.Cod_FormaPago,a.Cons_GuiasU,a.Cod_CiudadD,c.Mca_Metropolitana,b.Cod_RegionalD,a.cod_EstadoG,a.PesoReal_K,a.Num_Unidades";
				strSQL +=" ,isnull(e.num_unidades,0) num_unidades_cargadas,f.nom_regional nom_reg,j.Cod_Regional RegionalOrigen,";
				strSQL +=" ISNULL(g.Cod_Agencia,1) Cod_Agencia_DR,isnull(h.Mca_CierranRV,0) Mca_CierranRV,isnull(i.Num_RelacionV,0) RelacionV,isnull(j.Cod_Oficina,1) Agencia";
				strSQL +=" from T0400029 a";
				strSQL +=" inner join T0200006N b on a.Cod_Regional_UsoG=b.Cod_Regional and a.Cod_Servicio=b.Cod_Servicio and a.Cod_CiudadD=b.Cod_CiudadD";
				strSQL +=" inner join T0200014 c on a.Cod_CiudadD=c.Cod_Ciudad";
				strSQL +=" inner join T0200015 d on c.Cod_Departamento=d.Cod_Departamento";
				strSQL +=" left join (select * from central.dbo.t0400189 where id="+id+") e on a.Cod_Regional=e.Cod_Regional and a.cod_formapago=e.cod_formapago and a.cons_guiasu=e.cons_guiasU";
				strSQL +=" inner join T0200001 f on b.Cod_RegionalD=f.Cod_Regional";
				strSQL +=" left join T0200239 g on b.Cod_RegionalD=g.Cod_Regional and b.Cod_CiudadD=g.Cod_CiudadD";
				strSQL +=" left join T0200211 h on g.Cod_Regional=h.Cod_Regional and g.Cod_Agencia=h.Cod_Agencia";
				strSQL +=" left join T0400016 i on a.Cod_Regional=i.Cod_Regional and a.cod_formapago=i.cod_formapago and a.cons_guiasu=i.cons_guiasr";
				strSQL +=" left join t0400014 j on i.Cod_Regional_OR=j.Cod_Regional and i.Num_RelacionV=j.Num_RelacionV";
				// The key parts are inserted unquoted, so they must be numeric; the listener
				// guarantees this by calling only after soloDigitos.
				strSQL +=" where a.Cod_Regional="+Cod_Regional+" and a.Cod_FormaPago="+Cod_FormaPago+" and a.Cons_GuiasU="+Cons_GuiasU;
				strSQL +=" ) r";
				strSQL +=" left join T0200006N s on r.Cod_RegionalD=s.Cod_Regional and r.Cod_Servicio=s.Cod_Servicio and r.Cod_ciudadd=s.Cod_CiudadD";
	
	
		WebServiceGenerico miWebService = new WebServiceGenerico();
		String strXML = miWebService.RespuestaWS(direccion, strSQL);

		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(strXML);
		Integer cont= 0;
		NodeList nl = doc.getElementsByTagName("Table");
		cont = nl.getLength();
		if( cont  > 0 ){
			
			// Every returned row overwrites the same fields and triggers its own follow-up, so
			// with several rows the labels end up showing the last one.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				borrar = "0";
		
				remitente = parser.getValue(e, "Nom_Remitente");
				destinatario = parser.getValue(e, "Nom_Destinatario");
				direccion_dest = parser.getValue(e, "Dir_Destinatario");
				ciudad = parser.getValue(e, "nom_ciudad");
				cod_ciudadD = parser.getValue(e, "Cod_RegionalD");
				nom_ciudadD = parser.getValue(e, "nom_reg");
				estado = parser.getValue(e, "cod_EstadoG");

				// k_cobrados must be an integer string, since Integer.parseInt throws on an empty
				// or decimal value.
				peso_leido = Integer.parseInt(parser.getValue(e, "k_cobrados"));

				cod_agencia = parser.getValue(e, "Cod_Agencia_DR");

				origen = "ONLINE";
			
				rosada = false;
				online = true;

				unidades_guia = parser.getValue(e, "Num_Unidades");
				unidades_cargadas_despacho = parser.getValue(e,
						"num_unidades_cargadas");
				
				cod_servicio = parser.getValue(e, "Cod_Servicio");
				cubrimiento = parser.getValue(e, "Cod_Cubrimiento");
				
				regional_origen = parser.getValue(e, "RegionalOrigen");
				
				lblDestinatario.setText(destinatario);
				lblDireccionN.setText(direccion_dest);
				lblCiudad.setText(nom_ciudadD);
				
					// Heavy guides are marked directly; lighter ones go to unit capture
					if(peso_leido >= 6){
						actualizarUnidades();	
					}else{
						// irGrabarUnidades finishes this activity, so the listener's remaining
						// label updates apply to a screen that is closing.
						irGrabarUnidades();	
					}
			
			}

		} else {
			// The player releases itself on completion, so a new one is created for each miss.
			MediaPlayer mpAlert = MediaPlayer.create(this,
					R.raw.sonido_acierto);
			mpAlert.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer reproductor) { reproductor.release(); }
			});
			retorno = "Guia no encontrada";
			lblEstado.setText(retorno);
			mpAlert.start();
			// grabar is cleared only on this not-found path.
			grabar = false;

		}
	}
	
	
	/**
	 * The capture screen gets the raw scanned text from lblGuiaHP as the "GUIA" extra; finishing
	 * first removes this screen from the back stack.
	 */
	public void  irGrabarUnidades(){
		Intent i = new Intent(this, ActivityGrabarUnidadesRosadaB.class);
		i.putExtra("GUIA", lblGuiaHP.getText()
				.toString());
		finish();
		startActivity(i);
	}
	

	private void cargarResumen() {
		  // The query counts today's guides last modified by this user and how many of them
		  // already have a security bag; fec_captura is compared with today's date in SQL Server
		  // style 103.
		  String strSQL = " SELECT count(*) guias,sum(case when bolsa_seguridad is not null then 1 else 0 end) bolsas";
				strSQL +=" FROM central.dbo.T0400029 WHERE cod_usr_mod='"+usuario+"' and fec_captura=CONVERT(varchar(10),getdate(),103)";
		  
		  WebServiceGenerico miWebService = new WebServiceGenerico();
		  String strXML = miWebService.RespuestaWS(direccion,strSQL);
		  
		    XMLParser parser = new XMLParser();
		    Document doc = parser.getDomElement(strXML);
		    
		    NodeList nl = doc.getElementsByTagName("Table");
			
			// The aggregate returns one row; if none came back, guiasN and bolsas keep their
			// previous values, which at startup are null and show as "null".
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				guiasN=parser.getValue(e, "guias");
				bolsas=parser.getValue(e, "bolsas");
				
			}
			lblGuias.setText("Guias: "+guiasN);
			lblBolsas.setText("Leidas: "+bolsas);

	}
	
	
	public void consultarUltimoDespacho() {
		String guia_u = "",remitente_u ="",destinatario_u="";
		 // This fetches one of today's bagged guides for this user; with no match the labels show
		 // their prefixes followed by empty text.
		 String strSQL = "select  top 1 cons_guiasu,nom_remitente,nom_destinatario";
	     	strSQL +=" FROM central.dbo.T0400029 WHERE cod_usr_mod='"+usuario+"' and fec_captura=CONVERT(varchar(10),getdate(),103) and Bolsa_Seguridad is not null";
		   

		 
		  WebServiceGenerico miWebService = new WebServiceGenerico();
		  String strXML = miWebService.RespuestaWS(direccion,strSQL);
		  
		    XMLParser parser = new XMLParser();
		    Document doc = parser.getDomElement(strXML);
		    
		    NodeList nl = doc.getElementsByTagName("Table");
		    
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				guia_u=parser.getValue(e, "cons_guiasu");
				remitente_u=parser.getValue(e, "nom_remitente");
				destinatario_u=parser.getValue(e, "nom_destinatario");

		
			}
			
			lblGuiaU.setText("Ultima: "+guia_u);
			lblRemitenteU.setText("Remite: "+remitente_u);
			lblDestinatarioU.setText("Destinatario: "+destinatario_u);
			
	}
	
	
public void actualizarUnidades() {
		
		// This reads the guide back from lblGuiaHP and requires it to be at least 12 characters,
		// otherwise substring throws; the scan listener only gets here with a validated 12-digit
		// read.
		String guia = lblGuiaHP.getText().toString();
		String Cod_RegionalG = guia.toString().substring(0, 2);
		String Cod_FormaPago = guia.toString().substring(2, 3);
		String Cons_GuiasU = guia.toString().substring(3, 12);

		// Marks the bag by writing '0' into Bolsa_Seguridad, which makes the guide count as read
		// in cargarResumen and consultarUltimoDespacho; the service reply is ignored.
		String strSQLGrabar = " update central.dbo.T0400029 set Bolsa_Seguridad='0'";  

		strSQLGrabar += " where Cod_Regional=" + Cod_RegionalG
				+ " and cod_formaPago=" + Cod_FormaPago + " and cons_GuiasU="
				+ Cons_GuiasU;
		
		WebServiceGenerico miWebService = new WebServiceGenerico();
		miWebService.RespuestaWS(direccion, strSQLGrabar);
		
		// The listener also calls consultarUltimoDespacho after this path, so a direct mark
		// refreshes the last-read labels twice.
		consultarUltimoDespacho();
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only the request code is checked; resultCode and data are ignored, so even a cancelled
		// request 1 sets the flag.
		if (requestCode == 1) {
			foto_obligatoria = "1";
		}
	
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_despacho_n2_b, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_ver_guias_produccion:

			// Both menu targets start without finishing this screen, so back returns here with its
			// state intact.
			Intent j = new Intent(this, ActivityGuiasB.class);
			startActivity(j);

			return true;

		case R.id.action_ingreso_sin_pistola:

			Intent i = new Intent(this, ActivityIngresoManualGuiaB.class);
			startActivity(i);

			return true;

		
		default:
			// Unhandled items return false so that other handlers may process them.
			return false;
		}
	}

}
