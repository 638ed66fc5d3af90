/*
 * Lists the guides loaded on one dispatch so that one can be picked for change. onCreate reads the
 * employee's saved settings and takes the dispatch id from the launching intent.
 * cargarInfoDespacho then builds a SQL query and hands it, with the service url, to a
 * WebServiceVerGuiasModificar task. mostarResultado takes the XML reply, turns each Table row into
 * a GuiaD, fills the list and the totals, and makes item clicks open ActivityModificarGuia. The
 * views are bound before the query goes out because the reply handler writes to them.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityGuiasParaModificar extends ActionBarActivity {

	
   // region de declaracion de variables
	final Context context = this;
	private AdaptadorGuia adapter;
	/**
	 * Rows of the latest reply. The click listener reads guides from this list by list position,
	 * so it has to match what the adapter shows.
	 */
	private ArrayList<GuiaD> guias;   
	ListView lvGuia; 
	
	// fin de declaracion de variables
		
	// Inicio metodos
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guias_modificar);
		
		// The framework action bar, used only to set the title at the end of onCreate.
		ActionBar ab = getActionBar();
		
		// referencia al id del cliente para la consulta
	    SharedPreferences detalleEmpleado=getSharedPreferences("empleado", Context.MODE_PRIVATE);
	    
	    // Each preference falls back to an empty string when the key is absent; url is the service
	    // address that the query task is sent to.
	    direccion     = detalleEmpleado.getString("direccion","");
		url = detalleEmpleado.getString("url", "");
		usuario = detalleEmpleado.getString("usuario","");
		num_cliente = detalleEmpleado.getString("num_cliente", "");
		contacto = detalleEmpleado.getString("contacto", "");
		
		//POR ACA ME ALCANZAN EL DESPACHO
		id_despacho = getIntent().getStringExtra("ID");		
		
		lvGuia = (ListView)findViewById(R.id.lvGuia);
		
		lblGuias    = (TextView)findViewById(R.id.lblGuias);
		lblUnidades = (TextView)findViewById(R.id.lblUnidades);
		
		//cargamos las guias para el despacho
		cargarInfoDespacho("all"); 
		
		
		// The HTML font tag makes the title white; Html.fromHtml turns it into styled text.
		ab.setTitle(Html.fromHtml("<font color='#ffffff';size='6pt'>Guias cargadas para el despacho</font>"));
		
		
	}
	
	
	TextView  lblGuias;
	TextView  lblPeso;
	TextView  lblUnidades;
	String id_despacho;
	String usuario;
	String cant_mc;
	String contacto;
	String peso;
	String direccion;
	String cod_reg;
	String regs_car;
	Integer Total_Guias;
	String guiasN;
	String van;
	String fec_procesoF;
	String id;
	String url;
	String url_1;
	String num_cliente;
	String cad_regs;
	String unidades;
	EditText txtGuia;
	JSONParser  objPrincipalJSON;
	EditText txtSPM;
	
	/**
	 * Builds one query over the guides of the dispatch and sends it asynchronously. The LEFT JOINs
	 * keep guides that have no detail, city or department row, and the isnull fallbacks give those
	 * rows fixed values and zero counts.
	 */
	private void cargarInfoDespacho(String vista)
	{		
	
		
		String strSQL  = " SELECT a.Cod_Regional, a.Cod_FormaPago, a.Cons_GuiasU,isnull(d.Nom_Destinatario,'Rosada') Nom_Destinatario_,isnull(d.Dir_Destinatario,'Rosada') Dir_Destinatario_,isnull(d.Num_Unidades,0) Num_UnidadesR,isnull(a.num_unidades,0) leidas,";
		strSQL = strSQL + " (ltrim(rtrim(b.Nom_Ciudad)) + '-' +  ltrim(rtrim(c.Nom_Departamento))) AS Ciudad,a.Fec_Captura,0 cod_regionalD,isnull(PesoReal_K,0) PesoReal_K,isnull(PesoVolumen_K,0) PesoVolumen_K,";
		// Guia pads Cod_Regional to 2 digits, Cod_FormaPago to 1 and Cons_GuiasU to 9, giving 12
		// characters. For example, regional 5, payment 2 and consecutive 1234 give "05" + "2" +
		// "000001234" = "052000001234".
		strSQL = strSQL + " CAST(STUFF('00', 2 - LEN(a.Cod_Regional) + 1,LEN(a.Cod_Regional), a.Cod_Regional) + STUFF('0', 1 - LEN(a.Cod_FormaPago) + 1,LEN(a.Cod_FormaPago), a.Cod_FormaPago) ";		
		// cuatro is the last four characters of the consecutive, so 1234 gives "1234".
		strSQL = strSQL + " + STUFF('000000000', 9 - LEN(a.Cons_GuiasU) + 1,LEN(a.Cons_GuiasU), a.Cons_GuiasU) AS varchar(12)) AS Guia,substring(cast(a.Cons_GuiasU as char), (len(cast(a.Cons_GuiasU as char)) - 4) + 1, 4) cuatro"; 
		strSQL = strSQL + " FROM central.dbo.T0400223 a ";
		strSQL = strSQL + " LEFT JOIN T0400029 d ON a.Cod_Regional = d.Cod_Regional and a.Cod_FormaPago = d.Cod_FormaPago and a.Cons_GuiasU = d.Cons_GuiasU";
		strSQL = strSQL + " LEFT JOIN T0200014 b ON d.Cod_CiudadD = b.Cod_Ciudad";
		strSQL = strSQL + " LEFT JOIN T0200015 c ON b.Cod_Departamento = c.Cod_Departamento";
		// VALIDAR SI LA TABLA CENTRAL TIENE EL ID 
		strSQL += " WHERE a.id="+id_despacho; 
		
		// Sorts by the fourth selected column, Nom_Destinatario_.
		strSQL += " order by 4";
		
		String NAMESPACE = "http://WSA/2GENERAGUIA8/";
		String PARAMETRO = "Parametro";		
		WebServiceVerGuiasModificar task = new WebServiceVerGuiasModificar(ActivityGuiasParaModificar.this);
		// The arguments are the service url, the namespace, the parameter name, the operation name
		// and the SQL text.
		task.execute(url,NAMESPACE,PARAMETRO,"Consulta2",strSQL);
	}
	
	
	/**
	 * Parses the XML reply. Each Table element becomes one GuiaD built from the row columns, the
	 * logged user and the dispatch id.
	 */
	public void mostarResultado(String  resultado)
	{




		  XMLParser parser = new XMLParser();
			Document doc;
			Integer unidades_cargadas = 0;
		    doc =parser.getDomElement( resultado );		    
		    NodeList nl = doc.getElementsByTagName("Table");
		    Integer nodos = nl.getLength();
		    CustomToast miToast = new CustomToast(getApplicationContext(),Toast.LENGTH_LONG);
		    // A null reply shows a communication error and leaves the list as it was.
		    if(resultado == null)
		    {
		    	miToast.show("ERROR EN LA COMUNICACION.");
		    	return;
		    }
		    if(nodos>0)
		    {
		    	  guias = new ArrayList<GuiaD>();
				  for (int i = 0; i < nl.getLength(); i++) {				    
				     Element e = (Element) nl.item(i);
				     
				     
				     GuiaD miGuiaD = new GuiaD(parser.getValue(e,"Guia"), "", parser.getValue(e,"Nom_Destinatario_"), parser.getValue(e,"Dir_Destinatario_"), parser.getValue(e,"Num_UnidadesR"), parser.getValue(e,"leidas"), parser.getValue(e,"Ciudad"), usuario, parser.getValue(e,"cod_regionalD"), parser.getValue(e,"PesoReal_K"), parser.getValue(e,"PesoVolumen_K"),this.id_despacho,"");
				     guias.add(miGuiaD);
				     
				     // leidas is never NULL because the query wraps it in isnull, so each row
				     // parses. Rows with 3 and 5 units read give 8.
				     unidades_cargadas = unidades_cargadas + Integer.parseInt(parser.getValue(e,"leidas"));				     
				  }
			
				  
				  adapter = new AdaptadorGuia(this,guias);				
				  lvGuia.setAdapter(adapter);
		
				  // The guide count is the number of Table rows in the reply.
				  lblGuias.setText("Guias : " + nodos );
				  lblUnidades.setText("Unidades cargadas: " + unidades_cargadas);
				  // The listener is set again on each reply and uses the guias list from the same
				  // reply.
				  lvGuia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			            @Override
			            public void onItemClick(AdapterView<?> parent, View view,
			                    int position, long id) {
			                
			                 // se obtiene la info de la guia seleccionada
			            	
			            	 String guia  = (guias.get(position).getGuia());
			  			     String peso =  guias.get(position).getPeso();
						     String volumen = guias.get(position).getVolumen();
			  			     String unidades =  guias.get(position).getUnidades();
			  				 
			  				 Intent intent = new Intent(getApplicationContext(),ActivityModificarGuia.class);
			  				 // Copies every extra of the incoming intent, so the next screen gets
			  				 // the same keys plus the guide fields below.
			  				 intent.putExtras(getIntent());
							 
			  				 intent.putExtra("GUIA", guia);
			  				 intent.putExtra("PESO", peso);
			  				 intent.putExtra("VOLUMEN", volumen);
			  				 intent.putExtra("UNIDADES", unidades);
			  				 // ID is set to id_despacho, the value read from this intent's own ID
			  				 // extra.
			  				 intent.putExtra("ID", id_despacho);
			  				 startActivity(intent);
			            }
			        });  
		    }
		    else
		    {
		 	   miToast.show("No se encontrarón resultados");
		    }
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_guias_para_modificar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    boolean resultado = true;
	    // action_enviar_email moves on to ActivityDespachoN3 with this screen's extras and closes
	    // this screen. Any other item returns false without calling the superclass.
	    switch(item.getItemId()){
	        case R.id.action_enviar_email:
	           Intent i = new Intent(this, ActivityDespachoN3.class);	           
	           i.putExtras(getIntent());
	           finish();
	           startActivity(i);
	           break;
	        default:
	           resultado = false;
	    }
	    return resultado;
	}
}
