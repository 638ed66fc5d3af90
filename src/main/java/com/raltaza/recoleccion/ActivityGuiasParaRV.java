/*
 * Creates the travel relations for one dispatch. onCreate shows how many guides and units of the
 * dispatch, on the processing date, still have no travel relation. The user then chooses the
 * packaging (CA, PA or SO), the regional or agency type, up to six seals and a collection sheet
 * number. CrearRV checks over a blocking web service call that the sheet is open in the regional.
 * If it is, the dispatch row is updated and a WebServiceCrearRVS task runs the generating
 * procedure, and mostarResultado handles its reply. The chosen type and packaging live as text in
 * lblTipo and lblEmbalajeDespacho, and the update reads them from there.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityGuiasParaRV extends ActionBarActivity {

	// region de declaracion de variables
		
	private AdaptadorGuia adapter;
	private ArrayList<GuiaD> guias;   
	ListView lvGuia; 
	TextView lblDatos;
	TextView lblTipo;
	TextView lblEmbalajeDespacho;
	TextView lblRegionalPR;
	EditText txtSello1;
	EditText txtSello2;
	EditText txtSello3;
	EditText txtSello4;
	EditText txtSello5;
	EditText txtSello6;
	EditText txtNumPlanillar;
	Spinner cboContenido;
	String cod_agencia;
	RadioGroup rblTipo; 
	LinearLayout lyTC;
	Button btnContinuar;
	/**
	 * Holds "1" once validarPlanillaRecoleccion has found a matching open sheet. onCreate starts
	 * it at "0".
	 */
	String existe_planilla;

	// fin de declaracion de variables
	
	
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guias_para_rv);
		
		ActionBar ab = getActionBar();
		
		// referencia al id del cliente para la consulta
	    SharedPreferences detalleEmpleado=getSharedPreferences("empleado", Context.MODE_PRIVATE);
	    
	    num_cliente   = detalleEmpleado.getString("num_cliente","");
	    direccion     = detalleEmpleado.getString("direccion","");
	    usuario       = detalleEmpleado.getString("usuario","");
	    url           = detalleEmpleado.getString("url", "");
	    id_despacho   = getIntent().getStringExtra("ID");
	    
	    // Se captura la fecha de proceso para crer el despacho
	    fec_proceso     = detalleEmpleado.getString("fec_proceso", "");
	    cod_agencia     = detalleEmpleado.getString("cod_agencia", "");
	    cod_regional    = detalleEmpleado.getString("cod_regional", "");
	    
		lvGuia    = (ListView)findViewById(R.id.lvGuia);
		lblDatos  = (TextView)findViewById(R.id.lblDatos);
		lblTipo   = (TextView)findViewById(R.id.lblTipo);
		lblEmbalajeDespacho   = (TextView)findViewById(R.id.lblEmbalajeDespacho);
		lblRegionalPR = (TextView)findViewById(R.id.lblRegionalPR);
		
		lyTC     = (LinearLayout)findViewById(R.id.lyTC);
		btnContinuar = (Button)findViewById(R.id.btnContinuar);
		
		txtSello1   = (EditText)findViewById(R.id.txtSello1);
		txtSello2   = (EditText)findViewById(R.id.txtSello2);
		txtSello3   = (EditText)findViewById(R.id.txtSello3);
		txtSello4   = (EditText)findViewById(R.id.txtSello4);
		txtSello5   = (EditText)findViewById(R.id.txtSello5);
		txtSello6   = (EditText)findViewById(R.id.txtSello6);
		
		txtNumPlanillar   = (EditText)findViewById(R.id.txtNumPlanillar);
	
		btnContinuar.setEnabled(true);
		existe_planilla = "0";
		// Cargar el combo 
		
		cboContenido = (Spinner)findViewById(R.id.cboContenido);        
		// Loads the content choices from the array_contenido resource into the spinner.
		ArrayAdapter<CharSequence> adapterTipo = ArrayAdapter.createFromResource(
	            	this, R.array.array_contenido,android.R.layout.simple_spinner_item );
		
		adapterTipo.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

		cboContenido.setAdapter( adapterTipo);
		
		
		
		
		// fin Cargar el comobo
		//ACA SE CARGAN LAS GUIAS SELECCIONADAS
		
		ab.setTitle(Html.fromHtml("<font color='#ffffff';size='86pt'>Creación relaciones de viaje,  Regional: "+ cod_regional  +"</font>"));
		
		lblRegionalPR.setText(cod_regional);
		// Runs synchronously and writes the guide and unit totals into lblDatos.
		cargarInfoDespacho();
		// rg.check runs before the listener is attached, so the listener never fires for the
		// initial choice; that is why "CA" is set here.
		lblEmbalajeDespacho.setText("CA");
		
		   RadioGroup rg = (RadioGroup) findViewById(R.id.myRadioGroup);	 
	    	rg.check(R.id.cajas);	    
		    // on below line we are adding check change
		    // listener for our radio group.
		   rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		        // on below line we are adding set on
		        // check change listener for our radio group.
		        @Override
		        public void onCheckedChanged(RadioGroup group, int checkedId) {
			         
		            // Only sobres shows the seal section and the content spinner; cajas and
		            // paquetes hide both.
		            switch(checkedId) {		            	
		                case R.id.cajas:		                
		                	lblEmbalajeDespacho.setText("CA");
		                	lyTC.setVisibility(View.GONE);
		                	cboContenido.setVisibility(View.GONE);
		                	break;
		                case R.id.paquetes:		                
		                	lblEmbalajeDespacho.setText("PA");
		                	lyTC.setVisibility(View.GONE);
		                	cboContenido.setVisibility(View.GONE);
		                	break;
		                case R.id.sobres:		                
		                	lblEmbalajeDespacho.setText("SO");
		                	lyTC.setVisibility(View.VISIBLE);
		                	cboContenido.setVisibility(View.VISIBLE);
		                	break;			            	
		            	}
		        	}				                                
		   	});	

		   RadioGroup rgTipo = (RadioGroup) findViewById(R.id.rblTipo);
		   // As with the packaging group, the initial check fires no listener, so lblTipo keeps
		   // its text from the layout until the user changes the choice.
		   rgTipo.check(R.id.regional);
		   
		   rgTipo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			   @Override
		        public void onCheckedChanged(RadioGroup group, int checkedId) {
				   switch(checkedId) {
				   	case R.id.regional:		                
	                	// lblTipo holds "1" for regional and "0" for agency. The update writes
	                	// this text without quotes into tipo_despacho.
	                	lblTipo.setText("1");		                	
	                	break;
	                case R.id.agencia:		                
	                	lblTipo.setText("0");		                	
	                	break;		                	
				   }
			   }
		   }); 
		
			   
		   
	}
	
	
	String id_despacho;
	String direccion;
    String usuario;
	String url;
	String fec_procesoF;
	String num_cliente;	
	String fec_proceso;
	String cod_regional;
	
	/**
	 * Counts the guides of this dispatch captured on the current processing date that have no
	 * num_relacionV yet, and adds up their units.
	 */
	private void cargarInfoDespacho()
	{

	    String strSQL =  " SELECT count(*) guias,sum(num_unidades) unidades"; 
		strSQL = strSQL + " FROM T0400223" ;		
		strSQL = strSQL + " WHERE Fec_Captura = (SELECT Fec_Proceso FROM T0200020)" ;
		strSQL = strSQL + " AND Id="+id_despacho +" AND num_relacionV is null";
		
		WebServiceGenerico miWebService = new WebServiceGenerico();
		
		String strXML = miWebService.RespuestaWS(direccion,strSQL);
		
	    
	    XMLParser parser = new XMLParser();
		Document doc = null;
		Integer Total_Guias = 0;
		String guias = "";
		String unidades = "";
		doc =parser.getDomElement( strXML );		    
	    NodeList nl = doc.getElementsByTagName("Table");
	    Integer nodos = nl.getLength();	    
	    
		 // The aggregate gives one row, and the loop keeps the values of the last row. If there
		 // are no rows, both fields stay as empty strings.
		 for (int i = 0; i < nl.getLength(); i++) {		    
		     Element e = (Element) nl.item(i);
		     guias = parser.getValue(e,"guias");
		     unidades = parser.getValue(e,"unidades");
		 }
	    
		 lblDatos.setText("Guias: "+ guias  + " Unidades: " + unidades);
	}
		
	/**
	 * Writes the user's choices onto the dispatch row: type, packaging, content, seals, sheet
	 * number, modifying user and creation time.
	 */
	private void actualizarDatosDespacho()
	{
		
		String cad_sellos = "";				
		WebServiceGenerico miWebService = new WebServiceGenerico();
		String contenido = cboContenido.getSelectedItem().toString();
		
				// Non-empty seals are joined with no separator, so "A1", "" and "B2" give "A1B2".
				if(!txtSello1.getText().toString().equals(""))				
					cad_sellos = cad_sellos + txtSello1.getText().toString();
				
				if(!txtSello2.getText().toString().equals(""))				
					cad_sellos = cad_sellos + txtSello2.getText().toString();
				
				if(!txtSello3.getText().toString().equals(""))				
					cad_sellos = cad_sellos + txtSello3.getText().toString();
				
				if(!txtSello4.getText().toString().equals(""))				
					cad_sellos = cad_sellos + txtSello4.getText().toString();
				
				if(!txtSello5.getText().toString().equals(""))				
					cad_sellos = cad_sellos + txtSello5.getText().toString();
				
				if(!txtSello6.getText().toString().equals(""))				
					cad_sellos = cad_sellos + txtSello6.getText().toString();
		
		// When the spinner still shows its prompt item, the content is stored as "PA".
		if(cboContenido.getSelectedItem().toString().equals("- Seleccione contenido -"))
		{
			contenido="PA";
		}
		
	    String strSQL = " update central.dbo.T0400232 ";

	    strSQL = strSQL + " set tipo_despacho="+lblTipo.getText().toString()+",mca_embalaje="+literalSQL(lblEmbalajeDespacho.getText().toString())+",mca_contenido="+literalSQL(contenido)+",";
	    strSQL = strSQL + " num_sellos="+literalSQL(cad_sellos)+",fec_creacion=getdate(),num_planillar="+literalSQL(txtNumPlanillar.getText().toString());
	    
	    strSQL = strSQL + " ,Cod_Usr_Mod="+literalSQL(usuario);
	    strSQL = strSQL + " where id="+id_despacho;
	    
	    miWebService.RespuestaWS(direccion,strSQL);
		
	}
	
	/**
	 * Takes the clicked view, as a layout onClick handler does. The sheet check has to run first
	 * because it sets existe_planilla.
	 */
	public void CrearRV(View vista)
	{
		
		validarPlanillaRecoleccion();
			
		if(existe_planilla.equals("1"))
		{
		
			// Disabled while the request is in flight; mostarResultado enables it again on a null
			// reply.
			btnContinuar.setEnabled(false);
			// The row update comes before the procedure, so the procedure sees the dispatch with
			// the chosen type, packaging and seals.
			actualizarDatosDespacho();
		
			WebServiceGenerico miWebService = new WebServiceGenerico();		
		
		
			String strSQL = " exec central.dbo.usp_GeneracionRVs_AGenciasxEmbalaje " + id_despacho;
		
			String NAMESPACE = "http://WSA/2GENERAGUIA8/";
			String PARAMETRO = "Parametro";		
			WebServiceCrearRVS task = new WebServiceCrearRVS(ActivityGuiasParaRV.this);
			task.execute(url,NAMESPACE,PARAMETRO,"Consulta2",strSQL);
				
		}
		else
		{
			Toast.makeText(   getApplicationContext(), "El numero de planilla no existe" , Toast.LENGTH_SHORT).show();
		}
		
		
		

	}
	
	private void validarPlanillaRecoleccion()
	{
		
		// Looks for the typed sheet number in the user's regional with state 'AB'; each returned
		// row sets existe_planilla to "1".
		String strSQL = " SELECT * FROM T0400011 WHERE Cod_Regional=" + cod_regional + " AND Num_PlanillaR="+literalSQL(txtNumPlanillar.getText().toString()) + " and Estado_PlanillaR='AB'";
		WebServiceGenerico miWebService = new WebServiceGenerico();
		String strXML = miWebService.RespuestaWS(direccion,strSQL);
		XMLParser parser = new XMLParser();
		Document doc = null;		
		doc =parser.getDomElement( strXML );		    
	    NodeList nl = doc.getElementsByTagName("Table");		    
	    for (int i = 0; i < nl.getLength(); i++) {		    
		     Element e = (Element) nl.item(i);		     
		     existe_planilla = "1";		     
		}	
		
	}
	
	/**
	 * Wraps a value in single quotes and doubles any quote inside it, so O'Neil becomes 'O''Neil'.
	 */
	private static String literalSQL(String valor)
	{
		return "'" + valor.replace("'", "''") + "'";
	}
	
	/**
	 * Handles the reply of the generating procedure. A null reply shows an error and lets the user
	 * try again. Any other reply opens ActivityCrearRV2 for the same dispatch id and closes this
	 * screen.
	 */
	public void mostarResultado(String  resultado)
	{
		if (resultado == null)
		{
			Toast.makeText(getApplicationContext(), "ERROR EN LA COMUNICACION.", Toast.LENGTH_SHORT).show();
			btnContinuar.setEnabled(true);
			return;
		}

		Intent i = new Intent(this, ActivityCrearRV2.class);		
		i.putExtra("ID", id_despacho);
		finish();
        startActivity(i);	
			
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_guias_para_rv, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// action_settings is consumed with no other action; other items go to the superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
