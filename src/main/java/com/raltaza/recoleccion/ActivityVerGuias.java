/*
 * Loads and lists the guides of one dispatch and lets the user email a report about it. onCreate
 * reads the employee settings and the dispatch id from the launching intent. It then sends a SQL
 * query through WebServiceVerGuias. mostarResultado turns the XML text it receives into GuiaD rows
 * for AdaptadorGuia and totals the read units. enviarEmail calls a JSON endpoint through
 * JSONParser, and avisaYaAcabo reads that parser's reply, so enviarEmail must run before it.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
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

public class ActivityVerGuias  extends ActionBarActivity implements
InterfazParseo{
	String direccion, usuario, regs_car, cod_reg, num_cliente,
	guiasN, van, cad_regs, cant_mc, unidades, peso, contacto,id,email,id_despacho,
	fec_procesoF, url, url_1;;
	Integer Total_Guias;
	private AdaptadorGuia adapter;
	private ArrayList<GuiaD> guias;
	ListView lvGuia;
	TextView lblGuias,lblPeso,lblUnidades;
	EditText txtGuia,txtSPM,txtEmail;
	/**
	 * Set by enviarEmail and read in avisaYaAcabo; if it is still null there, the dereference
	 * throws and the catch shows the communication error.
	 */
	JSONParser objPrincipalJSON;
	final Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ver_guias);
		ActionBar ab = getActionBar();
		// The "empleado" preferences supply the service host, service URL, user and default email;
		// any missing key becomes an empty string.
		SharedPreferences detalleEmpleado = getSharedPreferences("empleado",Context.MODE_PRIVATE);
		direccion = detalleEmpleado.getString("direccion", "");
		url = detalleEmpleado.getString("url", "");
		usuario = detalleEmpleado.getString("usuario", "");
		num_cliente = detalleEmpleado.getString("num_cliente", "");
		contacto = detalleEmpleado.getString("contacto", "");
		// The dispatch id comes from the "ID" extra and is pasted straight into the query text, so
		// it must be a plain number.
		id_despacho = getIntent().getStringExtra("ID");
		email = detalleEmpleado.getString("email", "");
		lvGuia = (ListView) findViewById(R.id.lvGuia);
		lblGuias = (TextView) findViewById(R.id.lblGuias);
		lblUnidades= (TextView) findViewById(R.id.lblUnidades);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtEmail.setText(email);
		// The first load passes "all", which hides rows already marked as updated.
		cargarInfoDespacho("all");
		ab.setTitle(Html
			.fromHtml("<font color='#ffffff';size='6pt'>Guias cargadas para el despacho "
					+ id_despacho + "</font>"));
	}

	/**
	 * Builds the guide query for this dispatch and hands it to the async web service task; results
	 * do not come back from this method.
	 */
	private void cargarInfoDespacho(String vista) {
		// isnull replaces missing names and addresses with a fixed text and missing counts and
		// weights with 0, so later Integer.parseInt calls get digits.
		String strSQL = " SELECT a.Cod_Regional, a.Cod_FormaPago, a.Cons_GuiasU,isnull(d.Nom_Destinatario,'Rosada') Nom_Destinatario_,isnull(d.Dir_Destinatario,'Rosada') Dir_Destinatario_,isnull(a.Num_UnidadesR,0) Num_UnidadesR,isnull(a.num_unidades,0) leidas,";
		strSQL += " (ltrim(rtrim(b.Nom_Ciudad)) + '-' +  ltrim(rtrim(c.Nom_Departamento))) AS Ciudad,a.Fec_Captura,0 cod_regionalD,isnull(PesoReal_K,0) PesoReal_K,isnull(PesoVolumen_K,0) PesoVolumen_K,isnull(e.cons_guiasu,0) validada,";
		// Zero-pads and joins the three key parts into a 12-character guide number, e.g. regional
		// 5, payment form 3, consecutive 1234 gives "05" + "3" + "000001234" = "053000001234".
		strSQL += " CAST(STUFF('00', 2 - LEN(a.Cod_Regional) + 1,LEN(a.Cod_Regional), a.Cod_Regional) + STUFF('0', 1 - LEN(a.Cod_FormaPago) + 1,LEN(a.Cod_FormaPago), a.Cod_FormaPago) ";
		strSQL += " + STUFF('000000000', 9 - LEN(a.Cons_GuiasU) + 1,LEN(a.Cons_GuiasU), a.Cons_GuiasU) AS varchar(12)) AS Guia,substring(cast(a.Cons_GuiasU as char), (len(cast(a.Cons_GuiasU as char)) - 4) + 1, 4) cuatro";
		strSQL += " FROM central.dbo.T0400223 a ";
		strSQL += " LEFT JOIN T0400029 d ON a.Cod_Regional = d.Cod_Regional and a.Cod_FormaPago = d.Cod_FormaPago and a.Cons_GuiasU = d.Cons_GuiasU";
		strSQL += " LEFT JOIN T0200014 b ON d.Cod_CiudadD = b.Cod_Ciudad";
		strSQL += " LEFT JOIN T0200015 c ON b.Cod_Departamento = c.Cod_Departamento";
		strSQL += " left join t0400260 e on a.cod_regional=e.Cod_Regional and a.Cod_FormaPago=e.Cod_FormaPago and a.Cons_GuiasU=e.Cons_GuiasU";
		// Only guides captured on the current process date are listed; the subquery must return a
		// single row.
		strSQL += " WHERE a.Fec_Captura = (SELECT Fec_Proceso FROM T0200020)";
		strSQL += " AND a.id="+id_despacho;
		 // Only the exact string "all" adds the filter; verTodas passes "todas", so that load
		 // includes updated guides too.
		 if (vista.equals("all"))
		 { 
			strSQL += " AND mca_actualizado is null"; 
		 }
		// Sorts by the fourth select column, the recipient name.
		strSQL += " order by 4";
		
		String NAMESPACE = "http://WSA/2GENERAGUIA8/";
		String PARAMETRO = "Parametro";
		WebServiceVerGuias task = new WebServiceVerGuias(this);
		// The task receives service URL, namespace, parameter name, method name and query
		// positionally, so this order must match what WebServiceVerGuias reads.
		task.execute(new String[] { url, NAMESPACE, PARAMETRO, "Consulta2",
				strSQL });

	}
	
	/**
	 * Click handler that reloads the list without the "not yet updated" filter.
	 */
	public void verTodas(View vista)
	{
		cargarInfoDespacho("todas");
	}

	public void mostarResultado(String resultado) {

		Document doc;

		XMLParser parser = new XMLParser();
		doc = parser.getDomElement(resultado);

		NodeList nl = doc.getElementsByTagName("Table");
		Integer nodos = nl.getLength();
		Element e;
		CustomToast miToast = new CustomToast(getApplicationContext(),
				Toast.LENGTH_LONG);
		if (resultado == null) {
			miToast.show("ERROR EN LA COMUNICACION.");
			return;
		}
		// When no Table rows arrive, the previous adapter and labels stay on screen and only the
		// toast is shown.
		if (nodos > 0) {
			guias = new ArrayList<GuiaD>();
			 Integer unidades_cargadas=0;
			for (int i = 0; i < nl.getLength(); i++) {

				// nodes are returned by requests seperately

				e = (Element) nl.item(i);
				guias.add(new GuiaD(parser.getValue(e, "Guia"),
						"", parser.getValue(e, "Nom_Destinatario_"),//3 
						parser.getValue(e, "Dir_Destinatario_"),//4 
						parser.getValue(e, "Num_UnidadesR"),//5 
						parser.getValue(e, "leidas"),//6
						parser.getValue(e, "Ciudad"),//7
						usuario,// 8
						parser.getValue(e, "cod_regionalD"),// 9
						parser.getValue(e, "PesoReal_K"),// 10
						parser.getValue(e, "PesoVolumen_K"),//11
						id_despacho,//12
						parser.getValue(e, "validada")));//13
				// Sums the read units, e.g. rows with leidas 2, 0 and 5 show "Unidades cargadas:
				// 7" and "Guias : 3"; a non-numeric value throws NumberFormatException.
				unidades_cargadas=unidades_cargadas+Integer.parseInt(parser.getValue(e, "leidas"));
			}


			    adapter = new AdaptadorGuia(this, guias);
			    lvGuia.setAdapter(adapter);
			    lblGuias.setText("Guias : "+nodos);
			    lblUnidades.setText("Unidades cargadas: "+unidades_cargadas);
			    
		} else {
			miToast.show("No se encontrarón resultados");
		}

	}
	
	/**
	 * Click handler: an empty field only shows a toast; otherwise it starts the JSON request whose
	 * reply arrives in avisaYaAcabo.
	 */
	public void enviarEmail(View vista)
	{
		if(txtEmail.getText().toString().equals(""))
		{
			Toast toast = Toast.makeText(getApplicationContext(),"Debe ingresar una direcci\u00f3n de correo",Toast.LENGTH_SHORT);
			toast.show();
		}else
		{
			// Only the email is percent-encoded with Uri.encode, so characters such as @ or +
			// survive in the query string.
			url_1="http://"+direccion+"/wsjson/serviciojson.asmx/EnviarEmailActualizar23?usuario="+usuario+"&email="+Uri.encode(txtEmail.getText().toString());
			objPrincipalJSON = new JSONParser(this, url_1, "");
			objPrincipalJSON.traerInfo();
		}
	}
	@Override
	public void avisaYaAcabo(Boolean resultado) {
		Helper objHelper=new Helper();
		try { 
			if(!objHelper.limpiarCadena(objPrincipalJSON.respuesta.toString()).equals("00"))
			{
				Toast.makeText(getApplicationContext(),"ERROR EN LA COMUNICACION.", Toast.LENGTH_SHORT).show();
				return;
			}
			CustomToast miToast = new CustomToast(getApplicationContext(),
					Toast.LENGTH_LONG);
			// On success this screen closes and ActivityDespachoN2 opens with the same extras,
			// including the dispatch "ID".
			finish();
			Toast toast = Toast.makeText(getApplicationContext(),"Email enviado a "+txtEmail.getText().toString(),Toast.LENGTH_SHORT);
			toast.show();
			Intent intent = new Intent(getApplicationContext(),ActivityDespachoN2.class);
			intent.putExtras(getIntent());
			startActivity(intent);
		}catch(Exception e){
			Toast msg = Toast.makeText(getApplicationContext(),
	                "ERROR EN LA COMUNICACION.", Toast.LENGTH_SHORT);
			msg.show();
		}
	}
	
	@Override
	public void avisaActualizaciones(String mensaje) {
		Toast msg = Toast.makeText(getApplicationContext(),
				mensaje, Toast.LENGTH_SHORT);
		msg.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ver_guias, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean respuesta = false;

		switch (item.getItemId()) {
		// Opens ActivityDespachoN3 with the current extras and closes this screen; any other item
		// returns false so the system handles it.
		case R.id.action_enviar_email:
			Intent i = new Intent(this, ActivityDespachoN3.class);
			i.putExtras(getIntent());
			finish();
			startActivity(i);
			respuesta = true;
			break;
		}

		return respuesta;
	}
}
