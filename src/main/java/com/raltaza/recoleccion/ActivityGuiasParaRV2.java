/*
 * Builds the screen where a dispatch, identified by the ID extra, gets its packing data and then
 * has a travel relation generated. onCreate reads the connection and employee settings from the
 * "empleado" preferences, binds the views and shows the dispatch's guia and unit totals. Tapping
 * continue runs CrearRV. First validarPlanillaRecoleccion must set existe_planilla to "1". Then
 * actualizarDatosDespacho writes type, content, seals and planilla to the dispatch row, and a
 * WebServiceCrearRV2 task is executed with the generation procedure call. mostarResultado, given a
 * result string, either re-enables the button after a null result or moves on to ActivityCrearRV2.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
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

public class ActivityGuiasParaRV2 extends ActionBarActivity {
	private ArrayList<GuiaD> guias;
	/**
	 * Shared request context: usuario, direccion, url and the cod_* values come from the
	 * "empleado" preferences, and id_despacho comes from the launching intent. existe_planilla is
	 * "1" only after validarPlanillaRecoleccion found a matching planilla row.
	 */
	String usuario,direccion,url,id_despacho,fec_proceso,cod_regional,
	cod_agencia,num_cliente,fec_procesoF,existe_planilla;
	private AdaptadorGuia adapter;
	ListView lvGuia;
	TextView lblDatos,lblTipo,lblEmbalajeDespacho,lblRegionalPR;
	Button btnContinuar;
	LinearLayout lyTC;
	RadioGroup rblTipo;
	EditText txtSello1,txtSello2,txtSello3,txtSello4,txtSello5,txtSello6,txtNumPlanillar;
	Spinner cboContenido;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guias_para_rv2);
        
      ActionBar ab = getActionBar();

      SharedPreferences detalleEmpleado = getSharedPreferences("empleado", MODE_PRIVATE);
      num_cliente= detalleEmpleado.getString("num_cliente", "");
      direccion=detalleEmpleado.getString("direccion", "");
      usuario= detalleEmpleado.getString("usuario", "");
      url =  detalleEmpleado.getString("url", "");
      // The dispatch id is concatenated unquoted into every query on this screen, so all later SQL
      // depends on this extra.
      id_despacho=getIntent().getStringExtra("ID");
      fec_proceso=detalleEmpleado.getString("fec_proceso", "");
      cod_agencia=detalleEmpleado.getString("cod_agencia", "");
      cod_regional=detalleEmpleado.getString("cod_regional", "");
      
      lvGuia=(ListView)findViewById(R.id.lvGuia);      
      lblDatos=(TextView)findViewById(R.id.lblDatos);
      lblTipo=(TextView)findViewById(R.id.lblTipo);
      lblEmbalajeDespacho=(TextView)findViewById(R.id.lblEmbalajeDespacho);
      lblRegionalPR=(TextView)findViewById(R.id.lblRegionalPR);
      lyTC=(LinearLayout) findViewById(R.id.lyTC);
      btnContinuar=(Button) findViewById(R.id.btnContinuar);
      
      txtSello1=(EditText)findViewById(R.id.txtSello1);
      txtSello2=(EditText)findViewById(R.id.txtSello2);
      txtSello3=(EditText)findViewById(R.id.txtSello3);
      txtSello4=(EditText)findViewById(R.id.txtSello4);
      txtSello5=(EditText)findViewById(R.id.txtSello5);
      txtSello6=(EditText)findViewById(R.id.txtSello6);
      txtNumPlanillar=(EditText)findViewById(R.id.txtNumPlanillar);
      
      
      btnContinuar.setEnabled(true);
      // Starts as not validated; CrearRV validates again on every tap in any case.
      existe_planilla="0";
      
      
      cboContenido=(Spinner) findViewById(R.id.cboContenido);
      
		 ArrayAdapter<CharSequence> adapterTipo = ArrayAdapter.createFromResource(this,R.array.array_contenido,android.R.layout.simple_spinner_item);
		 adapterTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 cboContenido.setAdapter(adapterTipo);
		
		 
      ab.setTitle(Html.fromHtml("<font color='#ffffff';size='86pt'>Creación relaciones de viaje por embalaje</font>"));
      lblRegionalPR.setText(cod_regional);
      // Runs only after the views are bound, because it writes its result to lblDatos.
      cargarInfoDespacho();
      
        RadioGroup myRG = (RadioGroup)findViewById(R.id.rblTipo);
         // check() is called before the listener is attached, so this initial selection does not
         // write lblTipo. The label keeps its layout text until the user changes the choice.
         myRG.check(R.id.regional);
         myRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(RadioGroup group, int checkedId) {
           // lblTipo holds the tipo_despacho value that actualizarDatosDespacho puts unquoted into
           // the update: "1" for regional and "0" for agencia.
           switch (checkedId) {
            case R.id.regional:
             lblTipo.setText("1");
             break;
            case R.id.agencia:
             lblTipo.setText("0");
             break;     
            default:
           }
          }
         });
    }
    
    /**
     * Shows totals for the guias of this dispatch that were captured on the current process date
     * and have no relation number yet. The aggregate query returns one row. If the response has no
     * Table element the label shows empty values, and with several rows only the last one is kept.
     */
    private void cargarInfoDespacho() {
    	 String strSQL=" SELECT count(*) guias,sum(num_unidades) unidades";
         strSQL +=" FROM T0400223";
         strSQL +=" WHERE Fec_Captura = (SELECT Fec_Proceso FROM T0200020)";
         strSQL +=" AND Id=" + id_despacho + " AND num_relacionV is null";         
         WebServiceGenerico miWebService = new WebServiceGenerico();        
         String strXML=miWebService.RespuestaWS(direccion, strSQL);
         XMLParser parser = new XMLParser();
     	 Document doc = parser.getDomElement(strXML);

     	 Integer cant = 0;
     	
     	 String guias="";
     	 String unidades="";
     	 
     	 NodeList nl = doc.getElementsByTagName("Table");
     	 cant=nl.getLength();
     	  for (int i = 0; i < nl.getLength(); i++) {
     		 Element e = (Element) nl.item(i);
     		 guias = parser.getValue(e, "guias");
     		 unidades = parser.getValue(e, "unidades");
     		 
         }
     	
     	lblDatos.setText("Guias: " + guias + " Unidades: " + unidades);
    }
    
    /**
     * Writes the packing choices to the dispatch row. It is called only from CrearRV after
     * validation succeeded, so txtNumPlanillar is known to hold only digits when it is
     * concatenated unquoted.
     */
    private void actualizarDatosDespacho(){
    	String cad_sellos="";
    	 WebServiceGenerico miWebService = new WebServiceGenerico();
    	 String contenido = cboContenido.getSelectedItem().toString(); 
    	 // Without a selected content the dispatch is stored as "PA"
	     if(cboContenido.getSelectedItem().toString().equals("- Seleccione contenido -"))
	     {
	    	 contenido="PA";
	     }
		 
		 // Non-empty seal fields are joined in order with no separator, so "A1", "", "B2" gives
		 // "A1B2". With every field empty, num_sellos is stored as ''.
		 if(!txtSello1.getText().toString().equals("")){
			 cad_sellos=cad_sellos + txtSello1.getText().toString();
		 }
		 
		 if(!txtSello2.getText().toString().equals("")){
			 cad_sellos=cad_sellos + txtSello2.getText().toString();
		 }
		 
		 if(!txtSello3.getText().toString().equals("")){
			 cad_sellos=cad_sellos + txtSello3.getText().toString();
		 }
		 
		 if(!txtSello4.getText().toString().equals("")){
			 cad_sellos=cad_sellos + txtSello4.getText().toString();
		 }
		 
		 if(!txtSello5.getText().toString().equals("")){
			 cad_sellos=cad_sellos + txtSello5.getText().toString();
		 }
		 
		 if(!txtSello6.getText().toString().equals("")){
			 cad_sellos=cad_sellos + txtSello6.getText().toString();
		 }
		 
    String strSQL=" update central.dbo.T0400232 ";
    // Single quotes are doubled so the text values stay inside their SQL string literals;
    // mca_embalaje is always written as 'TD'.
    strSQL=strSQL + " set tipo_despacho=" + lblTipo.getText().toString() + ",mca_embalaje='TD',mca_contenido='" + contenido.replace("'", "''") + "',";
    strSQL=strSQL + " num_sellos='" + cad_sellos.replace("'", "''") + "',fec_creacion=getdate(),num_planillar=" + txtNumPlanillar.getText().toString();
    strSQL=strSQL + " where id=" + id_despacho;
    String respuesta = miWebService.RespuestaWS(direccion, strSQL);
    
    }
    
    /**
     * Click handler for continue. Validation runs first because it overwrites existe_planilla. The
     * button is disabled before the requests so a second tap cannot start another generation, and
     * on this screen only mostarResultado re-enables it, on a null result.
     */
    public void CrearRV( View v){
    	validarPlanillaRecoleccion();
    	if(existe_planilla.equals("1"))
    	{
    	btnContinuar.setEnabled(false);
     	// The dispatch row is updated, and its response returned, before the generation procedure
     	// call is sent, so the new type, content and planilla are already stored.
     	actualizarDatosDespacho();
       	WebServiceGenerico miWebService = new WebServiceGenerico();
        String strSQL=" exec central.dbo.usp_GeneracionRVs_AGencias " + id_despacho;
        WebServiceCrearRV2 task= new WebServiceCrearRV2(this);
      String NAMESPACE = "http://WSA/2GENERAGUIA8/";
      
      String PARAMETRO = "Parametro";
      // The arguments are the service url, the namespace, the parameter name, the operation name
      // and the procedure call carrying the dispatch id.
      task.execute(url,NAMESPACE,PARAMETRO,"Consulta1",strSQL);  
        
    	}
    	else
    	{
    		Toast.makeText(getApplicationContext(), "El numero de planilla no existe", Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Looks up the typed planilla for this regional with state 'AB'. Any returned Table row sets
     * existe_planilla to "1"; no rows leave it "0".
     */
    private void validarPlanillaRecoleccion()
    {
    	// Reset first, so a planilla accepted on an earlier tap does not carry over to a changed
    	// or non-numeric entry.
    	existe_planilla="0";
    	// The planilla number goes into the query unquoted, so only digits are looked up
    	if(!txtNumPlanillar.getText().toString().matches("\\d+"))
    	{
    		return;
    	}
   	 String strSQL=" SELECT * FROM T0400011 WHERE Cod_Regional=" + cod_regional + " AND Num_PlanillaR=" + txtNumPlanillar.getText() + " and Estado_PlanillaR='AB'";   	    
        
        WebServiceGenerico miWebService = new WebServiceGenerico();        
        String strXML=miWebService.RespuestaWS(direccion, strSQL);
        XMLParser parser = new XMLParser();
    	 Document doc = parser.getDomElement(strXML);
    	
    	 NodeList nl = doc.getElementsByTagName("Table");
    	   
    	  for (int i = 0; i < nl.getLength(); i++) {
    		 Element e = (Element) nl.item(i);
    		    		 
    		 existe_planilla="1";
        }
    }
    
    /**
     * A null result shows a communication error and re-enables continue so the user can retry. Any
     * other value, even an empty one, closes this screen and opens ActivityCrearRV2 for the same
     * dispatch.
     */
    public void mostarResultado(String resultado){
    	if(resultado == null)
    	{
    		Toast.makeText(getApplicationContext(), "ERROR EN LA COMUNICACION.", Toast.LENGTH_SHORT).show();
    		btnContinuar.setEnabled(true);
    		return;
    	}
    	Intent i =new Intent(this,ActivityCrearRV2.class);
		i.putExtra("ID",id_despacho);
		finish();
		startActivity(i);
    	
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_guias_para_rv2, menu);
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
