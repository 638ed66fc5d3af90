/*
 * Lists the waybills that the signed-in user captured for service 3 within a date range, each with
 * its read units and read date. onCreate loads the employee settings, fills both date fields with
 * today, runs cargarGuias and sets the title. cargarGuias sends a SQL query to the web service at
 * the stored address, parses the XML reply, turns each Table element into a Guia and binds the
 * list to the ListView through AdaptadorGuias. irBuscarGuias reruns that load with the edited
 * dates and reads the row count in nodos, which cargarGuias must have set first.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityGuias extends ActionBarActivity {
	TextView lblDireccionN,lblOrigenN,lblPeso,lblDestinatario,lblDestinatarioU,lblRemitente,lblRemitenteU,lblCubrimiento,lblTipo,lblUnidades
	,lblUnidadesLeidasAntes,lblUnidadesRosadas,lblGuiaHP,lblCodCiudadD,lblNomCiudadD,lblGuiaU,lblUnidadesRosadasCargadas,lblUnidadesGuia,lblVan,
	lblPlaca,lblGuias,lblBolsas,lblPendientes,lblRegionales,lblEstado,lblAgencias,lblCiudad,lblMensaje,lblRV;
	LinearLayout lyMensaje;
	private int year;
    private int month;
    private int day;
	EditText txtEdit,txtF1,txtF2;
	static final int DATE_DIALOG_ID = 100;
	public int flujodemusica=0;
	public SoundPool sp;
	boolean grabar=false,rosada =false,online=false, sin_datos=false,bloqueo_rosada=false,chicharra=false;
	String unidades,cod_ciudadD,nom_ciudadD,ciudad,peso_leido,guiaf,fec_procesoF,estado,
	peso,destinatario,remitente,codigo,unidades_guia,tipo_despacho,estado_desp="";
	String direccion_rem,origen,cubrimiento,id,direccion,van,version,agencia,consecutivo,lectura,url,placa,
	unidades_cargadas_despacho="0",rv,cod_reg,borrar,cant_mc,guiasN,bolsas,cad_regs,usuario,regional_origen, 
	regs_car,unidades_leidas_rosada="0",volumen,mca_cierranrv,num_unidadesrosadag="",num_unidades_cargadas_rosada="",retorno="",agencias="",cod_servicio ="";
	Spinner cboRegional;
	/**
	 * nodos holds the row count from the most recent cargarGuias; irBuscarGuias puts it in the
	 * title.
	 */
	Integer nodos =0,pendientes=0;
	ListView lvGuias;
	private AdaptadorGuias adapter;
	private ArrayList<Guia> guias;
	
	
	private TextView text_date; 
	private DatePicker date_picker;
	private Button button;
	String titulo ="",tipo_ ="";
	String  agencia_permitida ="1",guia_en_otra_placa="0",foto_obligatoria="0";
	final Context context = this;

	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_guias);
	        ActionBar ab = getActionBar();
	        // Any missing key in the employee settings defaults to an empty string, not null.
	        SharedPreferences detalleEmpleado = getSharedPreferences("empleado",MODE_PRIVATE);
	        rv = getIntent().getStringExtra("RV");
	        direccion = detalleEmpleado.getString("direccion", "");
		   	codigo = detalleEmpleado.getString("codigo", "");
		   	// direccion is the web service address that cargarGuias passes to RespuestaWS.
		   	url = detalleEmpleado.getString("url", "");
		   	cod_reg = detalleEmpleado.getString("cod_regional", "");
		   	usuario = detalleEmpleado.getString("usuario", "");
		    lvGuias = (ListView)findViewById(R.id.lvGuias);
		    txtF1= (EditText) findViewById(R.id.txtF1);
			 txtF2= (EditText) findViewById(R.id.txtF2);
			 // This must follow the findViewById calls and come before cargarGuias, because the
			 // query reads both date fields.
			 setCurrentDate();
			cargarGuias();
			 ab.setTitle(Html.fromHtml("<font color='#ffffff';size='26px'>Guias produccion</font>"));
	    }

	    // Doubles single quotes so a value cannot close the SQL string literal
	    private static String escaparSql(String valor) {
	    	return valor == null ? null : valor.replace("'", "''");
	    }

	    private void cargarGuias() {		
			// Guia: regional (2) + forma de pago (1) + consecutivo (9), zero-padded
			String strSQL=" SELECT nom_destinatario,a.num_unidades,0 leidas,bolsa_seguridad,isnull(c.num_unidades,0) leida,a.dice_contener,b.nom_sigla,a.fec_captura,isnull(c.fec_proceso,'') fec_leida," +
					" CAST(STUFF('00', 2 - LEN(a.Cod_Regional) + 1, LEN(a.Cod_Regional), a.Cod_Regional) + STUFF('0', 1 - LEN(a.Cod_FormaPago) + 1,LEN(a.Cod_FormaPago), a.Cod_FormaPago) + STUFF('000000000', 9 - LEN(a.Cons_GuiasU) + 1, LEN(a.Cons_GuiasU), a.Cons_GuiasU) AS varchar(12)) AS Guia";
		    strSQL+=" FROM T0400029 a ";
		    strSQL+=" INNER JOIN T0200002 b on a.cod_servicio=b.cod_servicio ";
		    // The LEFT JOIN keeps waybills with no read row; isnull then turns their leida into 0
		    // and their fec_leida into an empty string.
		    strSQL+=" LEFT JOIN t0400269 c on a.cod_regional=c.cod_regional and a.cod_formapago=c.cod_formapago and a.cons_guiasu=c.cons_guiasu";
		    // The date range uses the text of txtF1 and txtF2 as typed, including the trailing
		    // space that setCurrentDate adds, and only service code 3 is selected.
		    strSQL+=" WHERE a.cod_usr_mod='"+escaparSql(usuario)+"' and fec_captura between '"+ escaparSql(txtF1.getText().toString())+"' and '"+escaparSql(txtF2.getText().toString())+"' and a.cod_servicio in(3) order by a.cons_guiasu asc";
		    
	        WebServiceGenerico miWebService = new WebServiceGenerico();
	        String strXML = miWebService.RespuestaWS(direccion, strSQL);
	        XMLParser parser = new XMLParser();
	        Document doc = parser.getDomElement(strXML);
	        NodeList nl;
	        // Each result row arrives as a Table element, so an empty result gives an empty list
	        // and nodos 0.
	        nl = doc.getElementsByTagName("Table");
	        nodos=nl.getLength();
	        guias = new ArrayList<Guia>();	
	        
	        for (int i = 0; i < nl.getLength(); i++) {		
	        	Element e = (Element) nl.item(i);
	    		// The values are passed positionally, so this order must stay in step with the
	    		// Guia constructor's parameters.
	    		guias.add(new Guia(parser.getValue(e,"Guia"),parser.getValue(e,"num_unidades"),parser.getValue(e,"leida"),parser.getValue(e,"nom_destinatario"),parser.getValue(e,"bolsa_seguridad"),parser.getValue(e,"dice_contener"),parser.getValue(e,"nom_sigla"),parser.getValue(e,"fec_captura"),parser.getValue(e,"fec_leida")));
	    		
	    	}
	        // A new adapter is built on every load, replacing the previous list shown.
	        adapter = new AdaptadorGuias(this, guias);			
			lvGuias.setAdapter(adapter);
			
	}	

		@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // No items are added, but returning true still lets the menu be shown.
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        int id = item.getItemId();

	        //noinspection SimplifiableIfStatement
	        if (id == R.id.action_settings) {
	            return true;
	        }

	    	return super.onOptionsItemSelected(item);
	    }
	    
	    /**
	     * Its View parameter matches the signature of a layout onClick handler; it reloads first
	     * so the title shows the new count.
	     */
	    public void irBuscarGuias(View vista) {
	    	cargarGuias();
	    	ActionBar  ab = getActionBar();
			ab.setTitle(Html.fromHtml("<font color='#ffffff';size='26px'>Guias produccion, rango de fecha: "+ txtF1.getText().toString()+" al "+txtF2.getText().toString()+" ( Guias: "+nodos+")</font>"));
		}
	    public void setCurrentDate() {
			final Calendar calendar = Calendar.getInstance();
	        year = calendar.get(Calendar.YEAR);
	        month = calendar.get(Calendar.MONTH);
	        day = calendar.get(Calendar.DAY_OF_MONTH);
	        // Calendar months are zero-based, hence month+1: day 7 with Calendar month 2 gives
	        // "7/3/" followed by the year and a space, with no zero padding.
	        txtF1.setText(new StringBuilder().append(day).append("/").append(month+1).append("/").append(year).append(" "));
	        txtF2.setText(new StringBuilder().append(day).append("/").append(month+1).append("/").append(year).append(" "));
	    }
}
