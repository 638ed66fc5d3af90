/*
 * Shows a summary list of the travel relations grouped under one dispatch. onCreate reads the
 * dispatch id from the launching intent and the web-service address from the "empleado"
 * preferences. It then calls cargarResumen, which sends a grouped SQL query through
 * WebServiceGenerico, parses the XML reply and binds one RV per returned "Table" element to the
 * ListView through AdaptadorRV. Continuar closes the screen and opens the menu.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityCrearRV2 extends ActionBarActivity {

	ListView lvRV;
	String direccion;
	String id_despacho;
	private ArrayList<RV> rv_;
	private AdaptadorRV adapter;
	
	TextView txtMensaje;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crear_rv2);
		ActionBar ab = getActionBar();
	      ab.setTitle(Html.fromHtml("<font color='#ffffff';size='26px'>Creacion de relaciones de viaje</font>"));
	    
	      SharedPreferences detalleEmpleado = getSharedPreferences("empleado", MODE_PRIVATE);
			// Both id_despacho and direccion must be set before cargarResumen runs: the id goes
			// into the WHERE clause and the address is where the query is sent.
			id_despacho=getIntent().getStringExtra("ID");
			direccion = detalleEmpleado.getString("direccion", "");
			lvRV = (ListView) findViewById(R.id.lvRV);

			cargarResumen();
			
	}
	private void cargarResumen(){
		
	   // Guide rows are grouped by origin regional and relation number, giving a guide count and a
	   // unit total per group; only rows with more than zero units and the given dispatch ID are
	   // counted.
	   String strSQL = "select Id,c.Estado_RelacionV,isnull(a.Num_RelacionV,0) Num_RelacionV,count(*) Guias,sum(num_unidades) unidades,";
				strSQL +=" convert(varchar(2),isnull(a.cod_regional_or,0)) + ' - ' + convert(varchar(12),a.Num_RelacionV) as numero,c.Cod_Regional_DR destino";
				strSQL +=" from central.dbo.T0400223 a";
				strSQL +=" left join Central.dbo.T0400016 b on a.Cod_Regional=b.Cod_Regional and a.Cod_FormaPago=b.Cod_FormaPago and a.Cons_GuiasU=b.Cons_GuiasR";
				strSQL +=" left join central.dbo.T0400014 c on b.Cod_Regional_OR=c.Cod_Regional and b.Num_RelacionV=c.Num_RelacionV";
				strSQL +=" where num_unidades > 0 And ID="+id_despacho;
				strSQL +=" group by a.cod_regional_or,a.Num_RelacionV,Id,c.Estado_RelacionV,c.Cod_Regional_DR";
		 WebServiceGenerico miWebService = new WebServiceGenerico();
		  String strXML = miWebService.RespuestaWS(direccion,strSQL);
		  
		    XMLParser parser = new XMLParser();
		    Document doc = parser.getDomElement(strXML);
		    
		    NodeList nl = doc.getElementsByTagName("Table");
		    // A new list is built on each call, so an empty reply yields an empty ListView rather
		    // than stale rows.
		    rv_ = new ArrayList<RV>();
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				
				// Each RV takes relation number, guide count, unit total and destination regional,
				// in that order, from the matching column names of the row.
				rv_.add(new RV(parser.getValue(e, "Num_RelacionV"),parser.getValue(e, "Guias"),parser.getValue(e, "unidades"), parser.getValue(e, "destino")));
			}
			
			 adapter = new AdaptadorRV(this, rv_);
			lvRV.setAdapter(adapter);
		
	}
	public void Continuar(View vista) {

		Intent i = new Intent(this, ActivityMenu.class);
		// finish runs before startActivity, so this screen is removed and back from the menu does
		// not return here.
		finish();
		startActivity(i);
		
		
	}

}
