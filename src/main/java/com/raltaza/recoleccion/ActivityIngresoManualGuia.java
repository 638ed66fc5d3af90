/*
 * Lets the user type a 12-digit guia number and records it in the dispatch given by the ID extra.
 * ejecutarConsulta checks the input, then cargarInfoGuia splits the number, queries the guia with
 * its destination data and shows it on the labels. Unless the guia's service code is "2",
 * grabarInfoGuia records the guia and the screen is replaced by ActivityDespachoN2 with the same
 * extras. A guia the query does not return is recorded as well. The split parts are kept in fields
 * because grabarInfoGuia builds its statement from them.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityIngresoManualGuia extends ActionBarActivity {
	private EditText txtGuia;
	private Button btnGrabar;
	/**
	 * cargarInfoGuia fills most of these fields from the last returned row. cod_regionalG,
	 * cod_formapagoG, cons_guiasuG and unidades_guia are what grabarInfoGuia uses.
	 */
	String guia,codigo,direccion,guiaf,cod_servicio,
    cod_regionales,cad_regionales,
    id,cod_reg,id_despacho,regs_car,guiasN,cant_mc,usuario,cad_regs,url,unidades,
    nom_ciudadD,cod_ciudadD,destinatario,remitente,direccion_rem,direccion_des,ciudad,agencias,peso,placa,van,estado,cod_regionalG,peso_leido,cod_formapagoG,cons_guiasuG,unidades_guia,origen,borrar,
    guia_formato;
	String unidades_seleccionadas="0";
	String cod_agencia="1";
	TextView lblDestinatario,lblDireccionN,lblCiudad,lblCodCiudadD,lblNomCiudadD,lblUnidades,lblPeso,lblRemitente;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_ingreso_manual_guia);
    	txtGuia = (EditText)findViewById(R.id.txtGuia);
    	txtGuia.setFocusable(true);
    	txtGuia.requestFocus();        
    	    	
    	// Toggling the input method and then forcing it shown opens the keyboard on the focused
    	// guia field as soon as the screen appears.
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.toggleSoftInput(0,0);
    	
    	imm.showSoftInput(txtGuia, InputMethodManager.SHOW_FORCED);
    	
        

    	SharedPreferences detalleEmpleado = getSharedPreferences("empleado", MODE_PRIVATE);
        direccion=detalleEmpleado.getString("direccion", "");
        codigo=detalleEmpleado.getString("codigo", "");
        cod_reg=detalleEmpleado.getString("cod_regional", "");
        id_despacho=getIntent().getStringExtra("ID");
        usuario=detalleEmpleado.getString("usuario", "");
        // COD_REGIONALES and CAD_REGIONALES are read here only so irGrabarUnidades can pass them
        // on; the other screen changes forward them by copying the intent extras.
        cod_regionales=getIntent().getStringExtra("COD_REGIONALES");
        cad_regionales=getIntent().getStringExtra("CAD_REGIONALES");
        
        btnGrabar=(Button)findViewById(R.id.btnGrabar);
        
        lblDestinatario=(TextView)findViewById(R.id.lblDestinatario);
        lblDireccionN=(TextView)findViewById(R.id.lblDireccionN);
        lblCiudad=(TextView)findViewById(R.id.lblCiudad);
        lblCodCiudadD=(TextView)findViewById(R.id.lblCodCiudadD);
        lblNomCiudadD=(TextView)findViewById(R.id.lblNomCiudadD);
        lblUnidades=(TextView)findViewById(R.id.lblUnidades);
        
        
        ActionBar ab = getActionBar();

        ab.setTitle(Html.fromHtml("<font color='#ffffff';size='6pt'>Ingresar guia manual</font>"));
    }
    
    /**
     * Click handler for the query button. Nothing is sent unless the text is exactly 12 digits,
     * which also keeps the substring indexes in cargarInfoGuia in range.
     */
    public void ejecutarConsulta(View vista){
     	
     	if (txtGuia.getText().toString().equals("")) {
     		
     		
    		Toast.makeText(getApplicationContext(), "Debe ingresar el numero de guia",Toast.LENGTH_SHORT).show();
    	}
     	else{
     		
 
     		// The guia parts go into the queries unquoted, so only 12 digits are accepted
     		if(!txtGuia.getText().toString().matches("\\d{12}"))
     		{
    		Toast.makeText(getApplicationContext(), "El numero de guia debe contener 12 digitos",Toast.LENGTH_SHORT).show();
     		}
     		else
     		{
     			cargarInfoGuia(txtGuia.getText().toString());        
     		}
     	}
     	
     	
     }
    
    private void cargarInfoGuia(String guia)
    {
    	// Guia number layout: regional (2), forma de pago (1), consecutivo (9)
    	String Cod_Regional=guia.toString().substring(0, 2);
        // For example, "011000012345" gives regional "01", forma de pago "1" and consecutivo
        // "000012345". Because they are unquoted in the SQL, these compare as numbers.
        String Cod_FormaPago=guia.toString().substring(2, 3);
        String Cons_GuiasU=guia.toString().substring(3, 12);
        
    	cod_regionalG=Cod_Regional;
        cod_formapagoG=Cod_FormaPago;
        cons_guiasuG=Cons_GuiasU;
      
     String strSQL=" SELECT a.Cod_Regional, a.Cod_FormaPago, a.Cons_GuiasU,a.Nom_Destinatario,a.Dir_Destinatario,a.Num_Unidades,isnull(d.Num_Unidades,0) num_unidades_cargadas,";
     strSQL +=" a.Tel_Destinatario,a.Num_Unidades, (ltrim(rtrim(b.Nom_Ciudad)) + '-' +  ltrim(rtrim(c.Nom_Departamento))) AS Ciudad_Destino,";
     strSQL +=" a.Fec_Captura,a.Fec_Creacion,a.Cod_Servicio,a.cod_EstadoG,a.PesoReal_K,a.Nom_Remitente,b.Cod_Regional Cod_RegionalD,";
     strSQL +=" (SELECT Nom_Regional FROM T0200001 WHERE Cod_Regional=b.Cod_Regional) nom_reg";    
     strSQL +=" FROM T0400029 a";
     strSQL +=" INNER JOIN T0200014 b ON a.Cod_CiudadD = b.Cod_Ciudad";
     strSQL +=" INNER JOIN T0200015 c ON b.Cod_Departamento = c.Cod_Departamento";
     // The left join brings in the row this dispatch already holds for the guia, exposed as
     // num_unidades_cargadas, or 0 when there is none.
     strSQL +=" left join (select * from central.dbo.T0400223 where id=" + id_despacho + ") d on a.Cod_Regional=d.Cod_Regional and a.cod_formapago=d.cod_formapago and a.cons_guiasu=d.cons_guiasU";
     // Only guias captured on or after the production date and not in state 3 are found; the last
     // condition selects the guia by its three parts.
     strSQL +=" WHERE a.Fec_Captura >= (SELECT Fec_Produccion FROM T0200020) ";     
     strSQL +=" AND a.Cod_EstadoG NOT IN (3)";
     strSQL +=" AND a.Cod_Regional=" + Cod_Regional + " and a.Cod_FormaPago=" + Cod_FormaPago + " and a.Cons_GuiasU=" + Cons_GuiasU + "";
     WebServiceGenerico miWebService = new WebServiceGenerico();        
     String strXML=miWebService.RespuestaWS(direccion, strSQL);
     XMLParser parser = new XMLParser();
 	 Document doc = parser.getDomElement(strXML);

 	 Integer cant = 0;
 	
 	 NodeList nl = doc.getElementsByTagName("Table");
 	 cant=nl.getLength();      
 	  if(cant>0)
 	  {
 	  // Each row overwrites the fields, so the values shown and recorded come from the last row.
 	  for (int i = 0; i < nl.getLength(); i++) {
 		 Element e = (Element) nl.item(i);
 		 remitente=parser.getValue(e, "Nom_Remitente");
 		 destinatario=parser.getValue(e, "Nom_Destinatario");
 		 direccion_des=parser.getValue(e, "Dir_Destinatario");
 		 ciudad=parser.getValue(e, "Ciudad_Destino");
 		 cod_ciudadD=parser.getValue(e, "Cod_RegionalD");
 		 nom_ciudadD=parser.getValue(e, "nom_reg");
 		 estado=parser.getValue(e, "cod_EstadoG");
 		 peso_leido=parser.getValue(e, "PesoReal_K");
 		 unidades_guia=parser.getValue(e, "Num_Unidades");
 		 origen="ONLINE";
 		 cod_agencia=parser.getValue(e, "Cod_Agencia_DR");
 		 cod_servicio=parser.getValue(e, "Cod_Servicio");
 		 
     }
 		lblDestinatario.setText(destinatario);
		lblDireccionN.setText(direccion_des);
		lblCiudad.setText(ciudad);
		lblCodCiudadD.setText(cod_ciudadD);
		lblNomCiudadD.setText(nom_ciudadD);
		lblUnidades.setText( unidades_guia);

		 // Service "2" is refused: a buzzer plays, the save button is hidden, and the activity
		 // stays open without recording anything. The player releases itself when playback
		 // completes.
		 if(cod_servicio.equals("2"))
   	 { 		 
		  MediaPlayer mp = MediaPlayer.create(this, R.raw.buzzer);
		  mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		  	public void onCompletion(MediaPlayer reproductor) { reproductor.release(); }
		  });
		  mp.start();
	       Toast.makeText(getApplicationContext(), "Servicio no permitido", Toast.LENGTH_SHORT).show();
	       btnGrabar.setVisibility(View.GONE);	           
	       return;
   	 }
		 
		 // The guia is recorded before the screen change. Calling finish() before startActivity
		 // only marks this activity to close, so the next one still starts.
		 grabarInfoGuia();
		 Intent i=new Intent(this, ActivityDespachoN2.class);
		 i.putExtra("ID",id_despacho);	
		 // putExtras copies every extra of the intent that opened this screen, including
		 // COD_REGIONALES and CAD_REGIONALES; its ID is the same value put just above.
		 i.putExtras(getIntent());
		 finish();
		 startActivity(i);	
     }
 	  else
 	  {
 		 // A guia the query does not return is still recorded using the split parts set above.
 		 // unidades_guia keeps whatever an earlier lookup left; on a first lookup it is null,
 		 // which Java concatenation writes as the word null and SQL reads as NULL.
 		 grabarInfoGuia();
 		Intent i=new Intent(this, ActivityDespachoN2.class);
		 i.putExtra("ID",id_despacho);	
		 i.putExtras(getIntent());
		 finish();
		 startActivity(i);	 		 
 	  }
    }
    
    public void irGrabarUnidades(){      
		 // Opens the unit-entry screen for the typed guia, passing the dispatch id and the two
		 // regional extras one by one instead of copying the intent.
		 Intent i=new Intent(this, ActivityGrabarUnidadesRosada.class);
		 i.putExtra("GUIA",txtGuia.getText().toString());
		 i.putExtra("ID",id_despacho);	
		 i.putExtra("COD_REGIONALES",cod_regionales);
		 i.putExtra("CAD_REGIONALES",cad_regionales);
		 finish();
		 startActivity(i);		
    }
    
    /**
     * Click handler for the save button. It records the guia with the fields set by the last
     * cargarInfoGuia, so it relies on a lookup having run first, then returns to
     * ActivityDespachoN2.
     */
    public void ejecutarGrabar(View vista){
    	grabarInfoGuia();
		 Intent i=new Intent(this, ActivityDespachoN2.class);
		 i.putExtra("ID",id_despacho);	
		 i.putExtras(getIntent());
		 finish();
		 startActivity(i);	
   }
    
    // Inserts the guia into the dispatch for today, or adds one unit if it is already there
    private void grabarInfoGuia(){
  	  // The existence check, insert and update all use the same getdate() text conversion for
  	  // fec_captura, so a guia entered again on another day gets a new row instead of an
  	  // increment.
  	  String strSQLGrabar=" if not exists(select * from central.dbo.T0400223 where id=" + id_despacho + " and Cod_Regional=" + cod_regionalG + " and cod_formaPago=" + cod_formapagoG + " and cons_GuiasU=" + cons_guiasuG + " and fec_captura=convert(nvarchar(10),getdate(),103)) ";
  	  strSQLGrabar +=" begin ";
  	  strSQLGrabar +=" insert into central.dbo.T0400223 (Id,Fec_Captura,Cod_Usr_Mod,Cod_Regional,Cod_FormaPago,Cons_GuiasU,Num_Unidades,Hora,Num_UnidadesR) ";
  	  // A new row starts with Num_Unidades 1 and Num_UnidadesR set to the guia's declared units.
  	  // For example, a 3-unit guia entered twice on one day ends with Num_Unidades 2 and
  	  // Num_UnidadesR 3.
  	  strSQLGrabar +=" values(" + id_despacho + ",convert(nvarchar(10),getdate(),103),'" + usuario + "'," + cod_regionalG + "," + cod_formapagoG + "," + cons_guiasuG + ",1,convert(nvarchar(10),getdate(),108)," + unidades_guia + ")";
  	  strSQLGrabar +=" end ";
  	  strSQLGrabar +=" else ";
  	  strSQLGrabar +=" begin ";
  	  strSQLGrabar +=" update central.dbo.T0400223 set num_unidades=isnull(num_unidades,0) + 1";
  	  strSQLGrabar +=" where fec_captura=convert(nvarchar(10),getdate(),103) and id=" + id_despacho + " and Cod_Regional=" + cod_regionalG + " and cod_formaPago=" + cod_formapagoG + " and cons_GuiasU=" + cons_guiasuG; 
  	  strSQLGrabar +=" end ";
  	  WebServiceGenerico miWebService = new WebServiceGenerico();
     	 String respuesta = miWebService.RespuestaWS(direccion, strSQLGrabar);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_ingreso_manual_guia, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
