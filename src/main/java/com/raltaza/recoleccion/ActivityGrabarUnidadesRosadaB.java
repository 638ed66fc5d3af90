/*
 * Saves a security bag number for one guide. The guide comes from the "GUIA" extra; when the field
 * fires an editor action other than DONE, its text is copied into lblBolsa and actualizarUnidades
 * writes it to the guide row. The screen then opens ActivityDespachoN2B.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class ActivityGrabarUnidadesRosadaB extends ActionBarActivity {
	LinearLayout lyAgencia;
	String cant_mc;
	TextView lblBolsa;
	Spinner cboAgencia;
	String agenciasD;
	String guia;
	String guia_formato;
	String url; 
	String direccion;
	String usuario;
	String id_despacho;
	String unidades_seleccionadas="0";
	String id;
	String van;
	String regs_car;
	String cod_reg;
	String placa;
	String cad_regs;
	RadioGroup myRadioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grabar_unidades_rosada_b);
		
		guia = getIntent().getStringExtra("GUIA");
		lblBolsa = (TextView) findViewById(R.id.lblBolsa);
		
		
		// Final so the listener below can read it.
		final EditText txtBolsa = (EditText) findViewById(R.id.txtBolsa);
		txtBolsa.setFocusable(true);
		
		
		SharedPreferences detalleEmpleado = getSharedPreferences("empleado", Context.MODE_PRIVATE);
		direccion = detalleEmpleado.getString("direccion", "");
		usuario = detalleEmpleado.getString("usuario", "");
		guia = getIntent().getStringExtra("GUIA");
		ActionBar ab = getActionBar();
		ab.setTitle(Html.fromHtml("<font color='#ffffff';size='6pt'>Grabar bolsa de seguridad: "+guia+"</font>"));
		
		txtBolsa.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override        
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String inputText = v.getText().toString();
                // A DONE action is consumed without saving; any other action saves and returns
                // false so default handling still runs.
                boolean intercept = (actionId == EditorInfo.IME_ACTION_DONE);
                if (!intercept) {
                	// The label, not the field, is what actualizarUnidades reads, so it must be
                	// set first.
                	lblBolsa.setText(inputText);
                	actualizarUnidades();
                }               
                return  intercept;
            }});
	}

	/**
	 * Precondition: guia holds at least 12 characters. For example, "031000012345" splits into
	 * "03", "1" and "000012345".
	 */
	public void actualizarUnidades(){
		String Cod_RegionalG = guia.toString().substring(0, 2);
        String Cod_FormaPago = guia.toString().substring(2, 3);
        String Cons_GuiasU = guia.toString().substring(3, 12);
        String valor_actualizar="0";
        
        // An empty label saves "0" instead of an empty string.
        if(!lblBolsa.getText().toString().equals("")){
        	valor_actualizar=lblBolsa.getText().toString();
        }
        
	      // Las comillas simples se duplican para no romper el literal SQL
	      String strSQLGrabar=" update central.dbo.T0400029 set Bolsa_Seguridad='"+valor_actualizar.replace("'", "''")+"'";
		  strSQLGrabar+=" where Cod_Regional="+Cod_RegionalG+" and cod_formaPago="+Cod_FormaPago+" and cons_GuiasU="+Cons_GuiasU;
		   
		  // The update is sent only when all three guide parts are digits. Navigation below
		  // happens in either case.
		  if(esNumero(Cod_RegionalG) && esNumero(Cod_FormaPago) && esNumero(Cons_GuiasU)){
			  WebServiceGenerico miWebService=new WebServiceGenerico();
			  miWebService.RespuestaWS(direccion, strSQLGrabar);
		  }
		 
		  // Starts the next screen without extras.
		  Intent i=new Intent(this,ActivityDespachoN2B.class);	
		  finish();
		  startActivity(i);   
	}
	
	private static boolean esNumero(String valor) {
		return valor != null && valor.matches("\\d+");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated, so the action bar shows no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
