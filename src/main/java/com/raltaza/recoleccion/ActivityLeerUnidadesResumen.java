/*
 * Shows the documents and unit counts that the logged-in employee recorded today, and lets them
 * email that summary. On creation it reads the employee's stored settings and then runs two
 * queries through the generic web service. The first puts each document with its units into the
 * list view. The second fetches a count and a sum for two labels. Both queries filter by the
 * stored employee code and today's date. Emailing starts an asynchronous JSON request; its
 * completion arrives in avisaYaAcabo, which checks the reply code and reopens this screen on
 * success.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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

public class ActivityLeerUnidadesResumen extends Activity implements InterfazParseo{

	String id,id_despacho,direccion,retorno,cod_agencia,codigo,url,cod_reg,regs_car,unidades,guiasN,regional_d;
	ListView lvDocs;
	private ArrayList<Docs> dcs_;
	private AdaptadorDocs adapter;
	JSONParser objPrincipalJSON;
	EditText txtEmail;
	TextView lblGuias,lblUnidades;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lectura_unidades_resumen);
		ActionBar ab = getActionBar();
		ab.setTitle(Html.fromHtml("<font color='#ffffff';size='26px'>Documentos Leidos</font>"));
		SharedPreferences detalleEmpleado = getSharedPreferences("empleado", Context.MODE_PRIVATE);
		direccion=detalleEmpleado.getString("direccion", ""); 
		cod_agencia=detalleEmpleado.getString("cod_agencia", ""); 
		codigo=detalleEmpleado.getString("codigo", ""); 
		url=detalleEmpleado.getString("url", "");
		cod_reg=detalleEmpleado.getString("cod_regional", "");
		lvDocs=(ListView)this.findViewById(R.id.lvDocs);
		lblGuias=(TextView)this.findViewById(R.id.lblGuias);
		lblUnidades=(TextView)this.findViewById(R.id.lblUnidades);
		txtEmail=(EditText)this.findViewById(R.id.txtEmail);
		// cargarResumen and cargarTotales both use codigo and direccion and write to the views, so
		// the preference reads and view lookups above must come first.
		cargarResumen();
		cargarTotales();	
	}
	
	private void cargarResumen() {

		// The query is built by concatenation; the date condition turns getdate() into a day-only
		// smalldatetime, so only rows whose Fec_Modifica is today match.
		String strSQL="select Num_Documento,Num_Unidades";
	    strSQL=strSQL + " from central.dbo.T0400311 a";
	    strSQL=strSQL + " where Cod_Nomina_Mod='"+codigo+"'and Fec_Modifica=convert(smalldatetime,convert(varchar(10),getdate(),103))";

	   	WebServiceGenerico miWebService = new WebServiceGenerico();
	    String strXML=miWebService.RespuestaWS(direccion, strSQL);
	    XMLParser parser = new XMLParser();
	    Document doc = parser.getDomElement(strXML); 
	   	// Each "Table" element in the XML reply is one result row, read by the column names in the
	   	// query.
	   	NodeList nl = doc.getElementsByTagName("Table");
	    	
	    // The list is rebuilt on every call, so the view shows only the rows from this query.
	    dcs_ = new ArrayList<Docs>();
			
	    for (int i = 0; i < nl.getLength(); i++ ) {
	    	Element e = (Element) nl.item(i);
			dcs_.add(new Docs(parser.getValue(e,"Num_Documento"),parser.getValue(e,"Num_Unidades")));
	    }
		
	    adapter = new AdaptadorDocs(this, dcs_);
		lvDocs.setAdapter(adapter);
	
	}
	
	private void cargarTotales() {

		String strSQL="select count(Num_Documento) NumDocs,sum(Num_Unidades) Unidades";
	    strSQL=strSQL + " from central.dbo.T0400311 a";
	    strSQL=strSQL + " where Cod_Nomina_Mod='"+codigo+"'and Fec_Modifica=convert(smalldatetime,convert(varchar(10),getdate(),103))";

	   	WebServiceGenerico miWebService = new WebServiceGenerico();
	    String strXML=miWebService.RespuestaWS(direccion, strSQL);
	    XMLParser parser = new XMLParser();
	    Document doc = parser.getDomElement(strXML); 
	   	NodeList nl = doc.getElementsByTagName("Table");
	   	     			
	    // The aggregate query yields one row; with no rows, guiasN and unidades keep whatever they
	    // held before, and with several the last row wins.
	    for (int i = 0; i < nl.getLength(); i++ ) {
	    	Element e = (Element) nl.item(i);
	    	guiasN=parser.getValue(e,"NumDocs");
	    	unidades=parser.getValue(e,"Unidades");
	    }
		
	    lblGuias.setText(guiasN);
	    lblUnidades.setText(unidades);
	
	}	
	
	public void enviarEmail(View vista){
		// Only an empty field is rejected; any other text is sent as typed, URL-encoded into the
		// query string.
		if (txtEmail.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "Debe ingresar una dirección de correo",Toast.LENGTH_SHORT).show();
		}else{
			String url_1="http://"+direccion+"/wsjson/serviciojson.asmx/EnviarEmailResumen?codigo="+codigo+"&email="+Uri.encode(txtEmail.getText().toString());		
 		    // traerInfo starts the request and the result comes back later through avisaYaAcabo,
 		    // which reads objPrincipalJSON, so this field must be set before the callback runs.
 		    objPrincipalJSON = new JSONParser(this,url_1,"");
  		    objPrincipalJSON.traerInfo();
		}
	}
	
	@Override
	public void avisaYaAcabo(Boolean resultado) {
		Helper objHelper= new Helper();
        try{
            // Success means the cleaned reply equals "00"; any other code, or an exception such as
            // a missing response, shows the same communication error and keeps the screen open.
            if (!objHelper.limpiarCadena(objPrincipalJSON.respuesta.toString()).equals("00")){
            	Toast.makeText(getApplicationContext(),"ERROR EN LA COMUNICACION.", Toast.LENGTH_SHORT).show();
            	return;
            }
            // Finishing and then starting a new instance of this same activity reloads the list
            // and totals from the server.
            finish();
            Toast.makeText(getApplicationContext(), "Email enviado a "+ txtEmail.getText().toString(), Toast.LENGTH_SHORT).show();
    		Intent intent = new Intent(getApplicationContext(),ActivityLeerUnidadesResumen.class);
    		startActivity(intent);
        }catch(Exception e){
            Toast msg = Toast.makeText(getApplicationContext(),"ERROR EN LA COMUNICACION.", Toast.LENGTH_SHORT);
            msg.show(); 		
        }            
	}

	@Override
	public void avisaActualizaciones(String mensaje) {
		// Progress or error messages reported during the JSON request are shown as short toasts.
		Toast msg = Toast.makeText(getApplicationContext(),mensaje, Toast.LENGTH_SHORT);
        msg.show();    	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_leer_unidades_resumen, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {		   
			// The exit item opens the main menu and closes this summary screen.
			case R.id.salir:    	
				Intent i = new Intent(this, ActivityMenu.class);
				finish();
		        startActivity(i);      	 
		        return true;		   
		    default:
		    	return false;          	 
		}
	}	
}
