/*
 * Counts units per scanned document in batch. Each code submitted from the filter field is shown,
 * looked up in T0400311 through the generic web service, and then has its stored unit count raised
 * by one, or a new row with one unit is inserted. The editor listener drives the flow.
 * ConsultarDocumento writes the shared unidades and retorno fields, the listener reads them right
 * after to update the label, and then it calls GrabarDocumento. The options menu leads back to the
 * main menu or to a summary screen.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityLeerUnidades extends Activity {
    //Variables globales
    String direccion, cod_agencia, codigo, cod_reg, regional_d, regs_car,url,retorno,unidades,id,id_despacho;
    TextView lblDocuLeido,lblUnidades;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leer_unidades);
		
		ActionBar ab = getActionBar();
        ab.setTitle(Html.fromHtml("<font color='#ffffff'" + ";size='6pt'>" + "Lectura de Unidadaes en Batch" + "</font>"));
            
        //Sonido cuando la lectura del documento falla
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.buzzer);
       
        //Instanciar SharedPreferences
        SharedPreferences detalleEmpleado = getSharedPreferences("empleado", Context.MODE_PRIVATE);
        
        //Obtener los datos
        direccion = detalleEmpleado.getString("direccion","");
        cod_agencia = detalleEmpleado.getString("cod_agencia", "");
        codigo = detalleEmpleado.getString("codigo","");
        url = detalleEmpleado.getString("url", "");
        cod_reg = detalleEmpleado.getString("cod_regional", "");

        lblDocuLeido=(TextView)findViewById(R.id.lblDocuLeido);
        lblUnidades=(TextView)findViewById(R.id.lblUnidades);
        
        final EditText txtEdit = (EditText) findViewById(R.id.txtFiltro);
        txtEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
 

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
 
                boolean handled = true;
              //Obtengo el numero leido 
                String lec_codigo = v.getText().toString();
                                   
            	// The work runs for any action other than IME_ACTION_DONE, such as an Enter key
            	// event.
            	if (actionId != EditorInfo.IME_ACTION_DONE) {  
                    retorno = "ok";
                    
                    lblDocuLeido.setText(lec_codigo);
                    // unidades is reset before the lookup, so a document with no stored row shows
                    // 1.
                    unidades="0";
                    
                	//Verificar que exista el numero de documento
          		  	ConsultarDocumento(lec_codigo);
          		  	
          		  	//Preparo la caja de texto para recibir el siguiente codigo
             		txtEdit.setFocusable(true);
                	txtEdit.requestFocus();
                	// The field is emptied before the write so it is ready for the next code.
                	txtEdit.setText("");
                	
         		  	if(retorno.equals("ok"))
         		  	{
         		  		// The label shows the stored count plus one, for example 4 becomes 5,
         		  		// matching the increment GrabarDocumento makes.
         		  		Integer uni = Integer.parseInt(unidades);
         		  		uni = uni+1;
         		  		unidades = String.valueOf(uni);
         		  		lblUnidades.setText(unidades);
         		  		
               	  		GrabarDocumento(lec_codigo);
         		  	}
         		  	else
         		  	{
         		  		mp.start();
         		  	}
         		  	
                    // Returning false leaves the event unconsumed. For IME_ACTION_DONE, true is
                    // returned and nothing is done.
                    handled = false;                    
                    
                }            	 
                return handled;        
            }                
        });        
	}

	private void ConsultarDocumento(String NumDocumento) {
		// Quotes are doubled so the code stays inside the SQL string literal.
		NumDocumento = NumDocumento.replace("'", "''");
		// isnull turns a NULL count into 0.
		String strSQL=" select isnull(Num_Unidades,0) Num_Unidades from T0400311 a";

		strSQL+=" where a.Num_Documento='"+NumDocumento+"'";
		
		WebServiceGenerico miWebService = new WebServiceGenerico();
		
        //Obtenemos respuesta en formato String
		String strXML = miWebService.RespuestaWS(direccion,strSQL);
		
		XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(strXML); // getting DOM element

        NodeList nl = doc.getElementsByTagName("Table");

        if(nl.getLength()>0)
        {
        	// With several matching rows, the last one's count is kept.
        	for (int i = 0; i < nl.getLength(); i++) {
			
			    Element e = (Element) nl.item(i);
		           	
		    	unidades= parser.getValue(e, "Num_Unidades");
		    	retorno = "ok";
        		
        	}          	 	
        }
        else
        {
        	unidades = "0";        	
        } 		
	}
	
	private void GrabarDocumento(String NumDocumento) {
		
		NumDocumento = NumDocumento.replace("'", "''");
		//Armo mi script
		String strSQLGrabar= "if exists(select 1 from T0400311 where Num_Documento='"+NumDocumento+"')";
	 	   strSQLGrabar+=" begin";
	 	   strSQLGrabar+=" \tupdate central.dbo.T0400311 set Num_Unidades=Num_Unidades+1,Cod_Nomina_Mod='"+codigo+"',Fec_Modifica=convert(smalldatetime,convert(varchar(10),getdate(),103)) where Num_Documento='"+NumDocumento+"'";
	 	   strSQLGrabar+=" end";
	 	   strSQLGrabar+=" else";
	 	   strSQLGrabar+=" begin";
	 	   strSQLGrabar+=" \tinsert into central.dbo.T0400311(Num_Documento,Num_Unidades,Cod_Nomina_Crea,Fec_Creacion,Cod_Nomina_Mod,Fec_Modifica)";
	 	   strSQLGrabar+=" \tvalues('"+NumDocumento+"',1,'"+codigo+"',GETDATE(),'"+codigo+"',convert(smalldatetime,convert(varchar(10),getdate(),103)))";
	 	   strSQLGrabar+=" end";
	
		// The reply is discarded, so the label does not depend on the write succeeding.
		WebServiceGenerico miWebService = new WebServiceGenerico();
		//Obtenemos respuesta en formato String
		miWebService.RespuestaWS(direccion,strSQLGrabar);		
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_leer_unidades, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	        case R.id.salir:
            	// "salir" finishes this screen before opening the main menu. "resumen" opens the
            	// summary on top and keeps this screen on the back stack.
            	Intent i = new Intent(this,ActivityMenu.class);
        		finish();
        		startActivity(i);
	            return true;
	        case R.id.resumen:
	           	Intent j = new Intent(this,ActivityLeerUnidadesResumen.class);
        		startActivity(j);	          
	            return true;	            
	            
	        default:
	            // Unmatched items return false so the framework may handle them.
	            return false;
	    } 
	}

}
