/*
 * Validates scanned shipping-guide numbers against one dispatch and tallies each valid scan for
 * the employee's agency on today's date. The employee settings and the dispatch ID passed in by
 * the caller are read once in onCreate. Each scan entered in the text field is split into its
 * numeric parts, looked up through the web service by cargarInfoGuia, and then recorded by
 * grabarInfoGuia only when the lookup found a row. The fields retorno and placa carry the lookup
 * result from cargarInfoGuia back to the listener, which shows it on screen and passes placa on to
 * the insert.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityValidadorGuias extends ActionBarActivity {
	/**
	 * retorno and placa are written by cargarInfoGuia and read by the editor listener and
	 * grabarInfoGuia, so they must be set before grabarInfoGuia runs; id is the dispatch ID that
	 * every lookup is filtered by.
	 */
	String id,direccion,url,retorno,cod_agencia,codigo,id_despacho,guias,placa,validadas,cod_reg,regional_d,regs_car;
	TextView lblGuiaHP,lblEstado,lblPlaca;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validador_guias);
		id = getIntent().getStringExtra("ID");
		id_despacho = getIntent().getStringExtra("ID_DESPACHO");

		SharedPreferences detalleEmpleado =  getSharedPreferences("empleado", Context.MODE_PRIVATE);
		direccion = detalleEmpleado.getString("direccion", "");
		cod_agencia= detalleEmpleado.getString("cod_agencia", "");
		codigo= detalleEmpleado.getString("codigo", "");
		url= detalleEmpleado.getString("url", "");
		cod_reg= detalleEmpleado.getString("cod_regional", "");
		lblGuiaHP = (TextView)findViewById(R.id.lblGuiaHP);
		lblEstado = (TextView)findViewById(R.id.lblEstado);
		lblPlaca = (TextView)findViewById(R.id.lblPlaca);

		ActionBar ab = getActionBar(); 
		ab.setTitle(Html.fromHtml("<font color='#ffffff';size='6pt'>Validar guias despacho agencia</font>"));

		// One player is created per screen and replayed on each failed scan, so no new player is
		// built per error.
		final MediaPlayer mp = MediaPlayer.create(this, R.raw.buzzer);

		final EditText txtEdit = (EditText)findViewById(R.id.txtFiltro);
		txtEdit.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String Cod_Regional,Cod_FormaPago,Cons_GuiasU,guiab_;
				String color="#0DAA30";
				CustomToast custom = new CustomToast(getApplicationContext(),Toast.LENGTH_SHORT);
				guiab_ = v.getText().toString();
				// The Done action is consumed without validating anything; every other action id,
				// such as the IME_NULL id sent with an Enter key event, runs the check below.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					return true;
				} else {
					// Starts optimistic so that cargarInfoGuia only has to flip it to "error" when
					// no row comes back.
					retorno="ok";
					// Guia: regional (2), forma de pago (1), consecutivo (9)
					Cod_Regional=Cod_FormaPago=Cons_GuiasU="";
					// Any length other than 12 leaves all three parts empty, and esNumerico("") is
					// false, so the scan is reported as not found. For example, "011000000123"
					// splits into "01", "1" and "000000123".
					if (guiab_.length()==12) {
						Cod_Regional=guiab_.toString().substring(0, 2);
						Cod_FormaPago=guiab_.toString().substring(2, 3);
						Cons_GuiasU=guiab_.toString().substring(3, 12);
					}
					lblGuiaHP.setText(guiab_);
					if (esNumerico(Cod_Regional) && esNumerico(Cod_FormaPago) && esNumerico(Cons_GuiasU)) {
						cargarInfoGuia(Cod_Regional,Cod_FormaPago,Cons_GuiasU);
					} else {
						retorno="error";
					}
					// Overwrites the raw text set above with a labelled version; the plain value
					// only serves as the lookup input.
					lblGuiaHP.setText("Ultima guía: "+guiab_.toString());
					lblPlaca.setText(placa);
					lblEstado.setTextColor(Color.parseColor(color)); 
					lblEstado.setText(retorno);
					txtEdit.setFocusable(true);
					txtEdit.requestFocus();
					// Clearing the field and keeping focus lets the next code be scanned straight
					// away without touching the screen.
					txtEdit.setText("");
					// Only a scan found in the dispatch is written; a failure turns the status
					// red, replaces it with a not-found message and plays the buzzer.
					if (retorno.equals("ok")) {
						grabarInfoGuia(Cod_Regional,Cod_FormaPago,Cons_GuiasU);
					} else {
						lblEstado.setTextColor(Color.parseColor("#BF0000")); 
						lblEstado.setText("Guia no encontrada");
						mp.start();
					}	
					// Returning false leaves the event unconsumed, unlike the Done branch.
					return false;
				}
			}
		});
    }

	/**
	 * Returns true only for one or more ASCII-style digits; null and the empty string both give
	 * false, which is how a wrong-length scan is rejected.
	 */
	private static boolean esNumerico(String valor) {
		return valor != null && valor.matches("\\d+");
	}

	/**
	 * Looks up the guide within dispatch id by joining against the guide tables; the parts are
	 * pasted in unquoted, so they must already have passed esNumerico.
	 */
	private void cargarInfoGuia(String Cod_Regional,String Cod_FormaPago,String Cons_GuiasU) {
		String strSQL=" select b.nro_placa from t0400223 a";
		strSQL+=" inner join t0400232 b on a.Id=b.id";
		strSQL+=" left join t0400260 c on a.cod_regional=c.Cod_Regional and a.Cod_FormaPago=c.Cod_FormaPago and a.Cons_GuiasU=c.Cons_GuiasU";
		strSQL+=" inner join t0400029 d on a.cod_regional=d.Cod_Regional and a.Cod_FormaPago=d.Cod_FormaPago and a.Cons_GuiasU=d.Cons_GuiasU";
		strSQL+=" where a.Cod_Regional="+Cod_Regional+" and a.Cod_FormaPago="+Cod_FormaPago+" and a.Cons_GuiasU="+Cons_GuiasU+" and a.id="+id;

		WebServiceGenerico webService = new WebServiceGenerico();//Creamos el objeto de la clase WebServiceGenerico con el nombre webService
		String strXML;
		//Llamamos RespuestaWS enviando como parametro la dirección y el script, luego recibimos todo lo que nos retorne
		strXML = webService.RespuestaWS(direccion,strSQL);
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(strXML);
		// Each result row arrives as a "Table" element; with several rows, placa ends up holding
		// the last row's plate.
		NodeList nl = doc.getElementsByTagName("Table");
		if (nl.getLength()>0){
			for (int i = 0; i < nl.getLength()	; i++) {
				Element e = (Element) nl.item(i);
				placa=parser.getValue(e, "nro_placa");
				retorno="ok";
			}
		} else {
			retorno="error";
		}
	}

	/**
	 * Builds one T-SQL batch that inserts a row with Num_Unidades 1 the first time a guide is
	 * scanned by this agency on today's date (style 103 formats it as dd/mm/yyyy), and otherwise
	 * adds 1 to that row. Scanning the same guide three times on one day leaves Num_Unidades at 3.
	 */
	private void grabarInfoGuia(String Cod_Regional,String Cod_FormaPago,String Cons_GuiasU) {
		String strSQLGrabar=" if not exists(select * from central.dbo.t0400260 where Cod_Regional_Agencia="+cod_reg+" and Cod_Agencia="+cod_agencia;
		strSQLGrabar+=" and Cod_Regional="+Cod_Regional+" and Cod_FormaPago="+Cod_FormaPago+" and Cons_GuiasU="+Cons_GuiasU+" and Fec_Proceso=convert(nvarchar(10),getdate(),103))";
		strSQLGrabar+=" begin";
		strSQLGrabar+=" INSERT INTO central.dbo.t0400260(Cod_Regional_Agencia,Cod_Agencia,Cod_Regional,Cod_FormaPago,Cons_GuiasU,Fec_Proceso,Cod_Usr_Mod,Num_Unidades,Nro_Placa)";
		strSQLGrabar+=" VALUES";
		strSQLGrabar+=" (";
		strSQLGrabar+=cod_reg+",";
		strSQLGrabar+=	cod_agencia+",";
		strSQLGrabar+=		Cod_Regional+",";
		strSQLGrabar+=		Cod_FormaPago+",";
		strSQLGrabar+=			Cons_GuiasU+",";
		strSQLGrabar+=			"convert(nvarchar(10),getdate(),103),";
		strSQLGrabar+=			"'"+codigo+"',";
		strSQLGrabar+=			1+",";
		// Single quotes in the plate are doubled so the value stays inside its SQL string literal.
		strSQLGrabar+=			"'"+String.valueOf(placa).replace("'", "''")+"'";
		strSQLGrabar+=			")";
		strSQLGrabar+=	" end ";

		strSQLGrabar+=	" else";
		strSQLGrabar+=	" begin ";
		strSQLGrabar+=	" update t0400260";
		strSQLGrabar+=	" set Num_Unidades+=1";
		strSQLGrabar+=	" where Cod_Regional_Agencia="+cod_reg;
		strSQLGrabar+=	" and Cod_Agencia="+cod_agencia;
		strSQLGrabar+=	" and Cod_Regional="+Cod_Regional;
		strSQLGrabar+=	" and Cod_FormaPago="+Cod_FormaPago;
		strSQLGrabar+=	" and Cons_GuiasU="+Cons_GuiasU;
		strSQLGrabar+=	" and Fec_Proceso=convert(nvarchar(10),getdate(),103)";
		strSQLGrabar+=	" end ";


		WebServiceGenerico wsDespachar = new WebServiceGenerico();
		//Llamamos RespuestaWS enviando como parametro la dirección y el script
		wsDespachar.RespuestaWS(direccion,strSQLGrabar);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_validador_guias, menu);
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
		}

		return super.onOptionsItemSelected(item);
	}
}
