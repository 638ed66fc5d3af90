/*
 * Lists the travel relations of one dispatch, built from a grouped SQL query. The dispatch id
 * comes from the launching intent's "ID" extra and the service host from the "empleado"
 * preferences. cargarResumen runs from onCreate and calls WebServiceGenerico.RespuestaWS
 * synchronously. It then parses the returned XML Table elements into RV rows for AdaptadorRV.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityVerRVs extends ActionBarActivity {

	private AdaptadorRV adapter;
	private ArrayList<RV> rv_;
	ListView lvRV;
	String direccion, usuario,id_despacho;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ver_rvs);
		ActionBar ab = getActionBar();
		ab.setTitle(Html
				.fromHtml("<font color='#ffffff';size='26px'>Relaciones de viaje creadas</font>"));
		SharedPreferences detalleEmpleado = getSharedPreferences("empleado",Context.MODE_PRIVATE);
		direccion = detalleEmpleado.getString("direccion", "");
		usuario = detalleEmpleado.getString("usuario", "");
		id_despacho = getIntent().getStringExtra("ID");
		lvRV=(ListView)findViewById(R.id.lvRV);
		cargarResumen();
	}

	/**
	 * Queries, parses and binds in one pass; with no Table rows the adapter gets an empty list and
	 * the screen stays blank with no message.
	 */
	private void cargarResumen() {


		// Counts guides and sums units per relation; guides with no relation fall into one group
		// whose number isnull turns into 0.
		String strSQL="select Id,c.Estado_RelacionV,isnull(a.Num_RelacionV,0) Num_RelacionV,count(*) Guias,sum(num_unidades) unidades,";
		strSQL+=" convert(varchar(2),isnull(a.cod_regional_or,0)) + ' - ' + convert(varchar(12),a.Num_RelacionV) as numero,c.Cod_Regional_DR destino";
		strSQL+=" from central.dbo.T0400223 a";
		strSQL+=" left join Central.dbo.T0400016 b on a.Cod_Regional=b.Cod_Regional and a.Cod_FormaPago=b.Cod_FormaPago and a.Cons_GuiasU=b.Cons_GuiasR";
		strSQL+=" left join central.dbo.T0400014 c on b.Cod_Regional_OR=c.Cod_Regional and b.Num_RelacionV=c.Num_RelacionV";
		// Only guides with at least one unit count, e.g. two guides with 3 and 2 units in relation
		// 15 give one row with Guias 2 and unidades 5.
		strSQL+=" where num_unidades > 0 And ID="+id_despacho;
		strSQL+=" group by a.cod_regional_or,a.Num_RelacionV,Id,c.Estado_RelacionV,c.Cod_Regional_DR order by c.Cod_Regional_DR";
		
		WebServiceGenerico miWebService = new WebServiceGenerico();
		// Blocking call made directly from onCreate; the XML text it returns is parsed right away.
		String strXML = miWebService.RespuestaWS(direccion, strSQL);
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(strXML);
		NodeList nl = doc.getElementsByTagName("Table");
		rv_ = new ArrayList<RV>();
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			// Each RV takes relation number, guide count, unit total and destination regional, in
			// that order.
			rv_.add(new RV(parser.getValue(e, "Num_RelacionV"), parser.getValue(e, "Guias"),
					parser.getValue(e, "unidades"), parser.getValue(e, "destino")));

		}

		adapter = new AdaptadorRV(this, rv_);
		lvRV.setAdapter(adapter);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ver_rvs, menu);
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
			return true;
		}else{

		return super.onOptionsItemSelected(item);
		}
	}
}
