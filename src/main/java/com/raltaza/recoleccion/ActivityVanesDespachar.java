/*
 * Lists the dispatch vehicles assigned to the logged-in employee for today and routes a tap on one
 * to the next step of the dispatch. cargarDespachos queries the web service, turns each returned
 * row into a Despacho, and binds the list to the ListView together with its click handler. A
 * vehicle whose arrangement photo is already registered opens the dispatch screen. Otherwise the
 * photo screen is started for result, and its return triggers a reload so that the updated photo
 * state shows.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityVanesDespachar extends ActionBarActivity {
	ListView lvVanes;	
	String direccion,nombre,codigo,fec_procesoF,agencia,cod_regional;
	private AdaptadorDespacho adapter;
	private ArrayList<Despacho> despacho_;
	/**
	 * These process names must match the literals in the left join of cargarDespachos, or the foto
	 * column will never turn to "Si" after a photo is taken.
	 */
	String proceso = "DespachoAgencia";
    String subproceso = "Arrume";
	public static final String ID = "com.raltaza.operaciones.id";
    public static final String CAD_REGS  = "com.raltaza.operaciones.cad_regs";
    public static final String REG_CARS  = "com.raltaza.operaciones.regs_car";
    public static final String AGENCIAS  = "com.raltaza.operaciones.agencias";
    public static final String PLACA  = "com.raltaza.operaciones.placa";
    public static final String ESTADO  = "com.raltaza.operaciones.estado";
    public static final String VAN  = "com.raltaza.operaciones.van";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vanes_despachar);
        SharedPreferences detalleEmpleado =  getSharedPreferences("empleado", Context.MODE_PRIVATE);
		direccion = detalleEmpleado.getString("direccion", "");
		codigo= detalleEmpleado.getString("codigo", "");
		fec_procesoF= detalleEmpleado.getString("fec_proceso", "");
		agencia= detalleEmpleado.getString("agencia", "");

		ActionBar ab = getActionBar(); 
		ab.setTitle(Html.fromHtml("<font color='#ffffff';size='26dp'>Placas autorizadas para despacho "+agencia+"</font>"));
		
		lvVanes = (ListView) findViewById(R.id.lvVanes);//listado de van de entregas
		cargarDespachos();
	}
    /**
     * Any return from request code 1, whatever its result code, reloads the list so that the foto
     * and estado columns are current.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Check which request we're responding to 
		if (requestCode == 1) {
			cargarDespachos();
		}
	}
	private void cargarDespachos() {
		String strSQL,strXML;
		strSQL="";
		// foto is "Si" when a matching DespachoAgencia/Arrume record exists; estado comes from
		// mca_procesado, with null or 0 meaning not dispatched.
		strSQL+=" select a.id id_,nro_placa,cad_regionales,cod_regionald,mca_procesado,case when isnull(c.Proceso ,0)='0' then 'No' else 'Si' end foto,";
		strSQL+=" case when isnull(mca_procesado ,0)='0' then 'Sin despachar' else 'Despachada' end estado";
		strSQL+=" from T0400232 a";
		strSQL+=" inner join T0400263 b on a.Id=b.Id";
		strSQL+=" left join T0400217 c on a.id=c.Id and c.Proceso='DespachoAgencia' and c.SubProceso='Arrume'";
		strSQL+=" where a.Fec_Proceso=convert(nvarchar(10),getdate(),103) and b.cod_nomina='"+codigo+"'";		
		// Grouping on every selected column collapses duplicate rows from the joins into one per
		// vehicle, and "order by 2" sorts the list by plate number.
		strSQL+=" group by a.id,nro_placa,cad_regionales,cod_regionald,mca_procesado,case when isnull(c.Proceso ,0)='0' then 'No' else 'Si' end,";
		strSQL+=" case when isnull(mca_procesado ,0)='0' then 'Sin despachar' else 'Despachada' end order by 2";

		//Se consultan los despachos del empleado 
		WebServiceGenerico webService = new WebServiceGenerico();
		strXML=webService.RespuestaWS(direccion, strSQL);
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(strXML);
		NodeList nl = doc.getElementsByTagName("Table");
			// The list, adapter and listener are rebuilt on every load; the listener reads the
			// despacho_ field, so tap positions always match the rows shown.
			despacho_ = new ArrayList<Despacho>();
			for (int i = 0; i < nl.getLength()	; i++) {
				Element e = (Element) nl.item(i);
				despacho_.add(new Despacho(parser.getValue(e, "id_"),parser.getValue(e, "nro_placa"),parser.getValue(e, "cad_regionales"),parser.getValue(e, "cod_regionald"),parser.getValue(e, "mca_procesado"),parser.getValue(e, "foto"),parser.getValue(e, "estado")));
			}		
			adapter = new AdaptadorDespacho(this,despacho_);
			lvVanes.setAdapter(adapter);
			lvVanes.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String cad_regionales = despacho_.get(position).getCadRegionales();
				String cod_regionales = despacho_.get(position).getCodRegionalD();
				String id_=despacho_.get(position).getId();
				String foto = despacho_.get(position).getFoto();
				// Removes dashes and keeps the first 8 characters, turning a value like
				// "yyyy-mm-dd..." into "yyyymmdd". Because the result is stored back in the field,
				// later taps see it already stripped and get the same value; a value shorter than
				// 8 characters after stripping throws.
				fec_procesoF=fec_procesoF.replace("-", "").substring(0, 8);
				// For the one hard-coded employee code, the photo check is skipped and the
				// dispatch screen always opens.
				if (!codigo.equals("L01902")){
					if (foto.equals("Si")){
						Intent intent = new Intent(getApplicationContext(),ActivityDespachoN2.class);
		    			//Enviamos los datos a la otra actividad 
		    			intent.putExtra("ID",id_);//to deliver        
		    			intent.putExtra("COD_REGIONALES",cod_regionales);//to deliver        
		    			intent.putExtra("CAD_REGIONALES",cad_regionales);//to deliver        
		    			startActivity(intent);
					} else{
						Intent forwardToB = new Intent(getApplicationContext(),AnotherActivity.class);
						forwardToB.putExtra("IDX",id_);//to deliver       
						forwardToB.putExtra("PROCESO", proceso);
						forwardToB.putExtra("SUBPROCESO", subproceso);
						forwardToB.putExtra("IDPROCESO",id_);
						forwardToB.putExtra("FECPROCESO", fec_procesoF);
						// Request code 1 is what onActivityResult checks before reloading.
						startActivityForResult(forwardToB,1);
					}
				} else {
					Intent intent = new Intent(getApplicationContext(),ActivityDespachoN2.class);
	    			//Enviamos los datos a la otra actividad 
	    			intent.putExtra("ID",id_);//to deliver        
	    			intent.putExtra("COD_REGIONALES",cod_regionales);//to deliver        
	    			intent.putExtra("CAD_REGIONALES",cad_regionales);//to deliver        
	    			startActivity(intent);
				}
			}
		});										

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_vanes_despachar, menu);
		return true;
	}

}
