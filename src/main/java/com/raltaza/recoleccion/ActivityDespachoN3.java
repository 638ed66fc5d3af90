/*
 * Lists the guides available for one dispatch and how many of their units have been read so far.
 * onCreate reads the service address and user from the "empleado" preferences and the dispatch id
 * from the "ID" extra, then cargarInfoDespacho builds a SQL query and hands it to
 * WebServiceDespacho2 with the operation name "Consulta2". The answer comes back as XML through
 * mostarResultado, which fills the list and the two totals. The three button handlers re-run the
 * query, and the menu moves to another screen, passing on the same extras.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityDespachoN3 extends ActionBarActivity {
	final Context context = this;
	String cant_mc;
	private AdaptadorGuiasD adapter;
	TextView lblGuias;
	TextView lblPeso;
	TextView lblUnidades;
	private ArrayList<GuiaD> guias;
	EditText txtSPM;
	EditText txtGuia;
	EditText txtFiltro;
	ListView lvGuia;
	Integer Total_Guias;
	String url; 
	String usuario;
	/**
	 * Dispatch id taken from the "ID" extra; it is spliced into the query only if it is all
	 * digits.
	 */
	String id_despacho;
	public static final String ID = "com.raltaza.operaciones.id";
	  public static final String VAN = "com.raltaza.operaciones.van";
	  public static final String REG_CARS = "com.raltaza.operaciones.regs_car";
	  public static final String CAD_REGS = "com.raltaza.operaciones.cad_regs";
	  public static final String PLACA = "com.raltaza.operaciones.placa";
	  public static final String AGENCIAS = "com.raltaza.operaciones.agencias";
	  String id;
	  String van;
	  String regs_car;
	  String cad_regs;
	  String cod_reg;
	  String num_cliente;
	  String direccion;
	  String guiasN;
	  String peso;
	  String unidades;
	  String fec_procesoF;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_despacho_n3);
		
	    ActionBar ab = getActionBar();
		SharedPreferences detalleEmpleado = getSharedPreferences(
    			"empleado", Context.MODE_PRIVATE);
		direccion = detalleEmpleado.getString("direccion", "");
		url = detalleEmpleado.getString("url", "");
		usuario = detalleEmpleado.getString("usuario", "");
		num_cliente = detalleEmpleado.getString("num_cliente", "");
		
		Intent intent = getIntent();
		id_despacho = intent.getStringExtra("ID");
		
		lvGuia = (ListView) findViewById(R.id.lvGuia);
	    lblGuias = (TextView) findViewById(R.id.lblGuias); 
	    lblUnidades = (TextView) findViewById(R.id.lblUnidades); 
	    
	   
	    // The first load uses the "all" view, so every guide is listed, pending or not.
	    cargarInfoDespacho("all");
	   ab.setTitle(Html.fromHtml("<font color='#ffffff';size='6pt'>Guias disponible para el despacho</font>"));
	}
	
	private void cargarInfoDespacho(String vista) {
		String strSQL=" SELECT a.Cod_Regional, a.Cod_FormaPago, a.Cons_GuiasU,a.Nom_Destinatario,a.Dir_Destinatario,a.Num_Unidades,isnull(d.num_unidades,0) leidas,isnull(e.cons_guiasu,0) validada,"; 
		strSQL+= " (ltrim(rtrim(b.Nom_Ciudad)) + '-' +  ltrim(rtrim(c.Nom_Departamento))) AS Ciudad,a.Fec_Captura,a.Fec_Creacion,0 cod_regionalD,PesoReal_K,PesoVolumen_K,";
		// Builds the 12-character Guia by left-padding the regional code to 2 digits, the payment
		// form to 1 digit and the consecutive to 9 digits. For example, regional 3, form 1 and
		// consecutive 12345 give "03" + "1" + "000012345" = "031000012345". The other screens cut
		// that string back apart at positions 2 and 3.
		strSQL+= " CAST(STUFF('00', 2 - LEN(a.Cod_Regional) + 1,LEN(a.Cod_Regional), a.Cod_Regional) + STUFF('0', 1 - LEN(a.Cod_FormaPago) + 1,LEN(a.Cod_FormaPago), a.Cod_FormaPago) ";
		// "cuatro" is the last four digits of the consecutive: LEN ignores the trailing blanks of
		// the char cast, so 12345 yields "2345".
		strSQL+= " + STUFF('000000000', 9 - LEN(a.Cons_GuiasU) + 1,LEN(a.Cons_GuiasU), a.Cons_GuiasU) AS varchar(12)) AS Guia,substring(cast(a.Cons_GuiasU as char), (len(cast(a.Cons_GuiasU as char)) - 4) + 1, 4) cuatro";
		strSQL+= " FROM T0400029 a  ";
		strSQL+= " INNER JOIN T0200014 b ON a.Cod_CiudadD = b.Cod_Ciudad";
		strSQL+= " INNER JOIN T0200015 c ON b.Cod_Departamento = c.Cod_Departamento";
		// A missing or non-numeric id becomes the SQL literal null; "id=null" matches no row, so
		// every guide then shows 0 read units and the query still runs.
		String idFiltro = esNumero(id_despacho) ? id_despacho : "null";
		strSQL+= " LEFT JOIN (select * from central.dbo.T0400223 where id="+idFiltro+") d on a.Cod_Regional=d.Cod_Regional and a.cod_formapago=d.cod_formapago and a.cons_guiasu=d.cons_guiasU";
		strSQL+= " left join t0400260 e on a.cod_regional=e.Cod_Regional and a.Cod_FormaPago=e.Cod_FormaPago and a.Cons_GuiasU=e.Cons_GuiasU";
		// Only guides captured on or after the production date, last modified by this user, and
		// not in states 3 or 23 are listed.
		strSQL+= " WHERE a.Fec_Captura >= (SELECT Fec_Produccion FROM T0200020)";
		// Las comillas simples se duplican para no romper el literal SQL
		strSQL+= " AND a.Cod_Usr_Mod = '"+String.valueOf(usuario).replace("'", "''")+"' AND a.Cod_EstadoG NOT IN (3,23)";
		// Only "pendientes" adds a condition, keeping guides with fewer read units than total
		// units; "all" and "filtro" produce the same query.
		if(vista.equals("pendientes")){
			strSQL+= " and (isnull(d.num_unidades,0) < a.Num_Unidades)";
		}
		strSQL+= " order by a.Nom_Destinatario"; 
		
		String NAMESPACE = "http://WSA/2GENERAGUIA8/";
		String PARAMETRO = "Parametro";
		WebServiceDespacho2 task = new WebServiceDespacho2(this);
		// Runs asynchronously; the answer arrives through mostarResultado, so nothing after this
		// call may rely on the list being loaded.
		task.execute(new String[] { url, NAMESPACE, PARAMETRO,"Consulta2", strSQL });
	}
	
	/**
	 * True only for a non-empty run of ASCII digits; null and "" give false.
	 */
	private static boolean esNumero(String valor) {
		return valor != null && valor.matches("\\d+");
	}
	
	/*
	 * Resultado del Web Service para listar la informacion del despacho sin validar
	 * 
	 * */
	public void mostarResultado(String resultado) {
		XMLParser parser = new XMLParser();

		Integer cargue=0;
		Document doc = parser.getDomElement(resultado);
		NodeList nl = doc.getElementsByTagName("Table");
		Integer nodos=nl.getLength();
		CustomToast miToast = new CustomToast(getApplicationContext(),Toast.LENGTH_LONG);
		if (resultado == null) {
			miToast.show("ERROR EN LA COMUNICACION.");
			return;
		}
		
		// With zero rows, only a message is shown and the list keeps whatever adapter it had
		// before.
		if (nodos>0) {
               guias = new ArrayList<GuiaD>();
               Integer unidades_cargadas=0;
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				guias.add(new GuiaD(parser.getValue(e, "Guia"),parser.getValue(e, "Nom_Remitente"),parser.getValue(e, "Nom_Destinatario"),parser.getValue(e, "Dir_Destinatario"),
						parser.getValue(e, "Num_Unidades"),parser.getValue(e, "leidas"),parser.getValue(e, "Ciudad"),usuario,parser.getValue(e, "cod_regionalD"),
						parser.getValue(e, "PesoReal_K"),parser.getValue(e, "PesoVolumen_K"),id_despacho,parser.getValue(e, "validada")));
				
				// Sums the read units over all rows. For example, rows with leidas 2, 0 and 5 give
				// "Unidades cargadas: 7". Integer.parseInt throws if a value is not a plain
				// integer.
				unidades_cargadas+=Integer.parseInt(parser.getValue(e, "leidas"));
			 
			}
			// Registrar Adaptador local.
			adapter = new AdaptadorGuiasD(this,guias);
			// A new adapter over a fresh list replaces the previous one on every successful load.
			lvGuia.setAdapter(adapter);
			lblGuias.setText("Guias : "+nodos);
			lblUnidades.setText("Unidades cargadas: "+unidades_cargadas);
		}else{
			miToast.show("No se encontrarón resultados");
		}
	}
	
	/*
	 * Mostrar todas las guias que cumplen con las condiciones no se le adiciona ninguna condición
	 * 
	 * */
	public void verTodas(View vista){
		cargarInfoDespacho("all");
	}
	
	/*
	 * Mostrar solo Guia Pendientes
	 * 
	 * */
	public void verPendientes(View vista){
		cargarInfoDespacho("pendientes");
	}
	
	/*
	 * Cargar las guias con la vista "filtro"
	 * 
	 * */
	public void filtrar(View vista){
		// Because cargarInfoDespacho only tests for "pendientes", this shows the same rows as
		// verTodas.
		cargarInfoDespacho("filtro");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_despacho_n3, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Verificar cual Item del ActionBar fue seleccionado
	    switch (item.getItemId()) {
	        case R.id.action_pistolear:{
	            Intent i=new Intent(this,ActivityDespachoN2.class);	
	            // Copies all extras of this screen's intent, including "ID", so the next screen
	            // works on the same dispatch.
	            i.putExtras(getIntent());
	   			// finish before startActivity drops this screen from the back stack, so Back does
	   			// not return here.
	   			finish();
	   			startActivity(i);
	            return true;
	        }
	        case R.id.action_ver_guias:{
	        	Intent i=new Intent(this,ActivityVerGuias.class);	
	        	i.putExtras(getIntent());
			    finish();
			    startActivity(i);
	        	return true;
	        }
	        
	    }
	  // Returning false leaves any other item to default handling.
	  return false;
	}
}
