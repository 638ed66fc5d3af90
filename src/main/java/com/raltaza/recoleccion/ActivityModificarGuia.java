/*
 * Edits or removes one guide within a dispatch. It receives the dispatch id and the guide's
 * number, weight, volume and units in the Intent and shows them for editing. The two button
 * handlers send SQL through the generic web service and then return to ActivityDespachoN2 with the
 * incoming extras. The guide number is split into regional, payment-form and sequence parts, which
 * key the rows in both tables. A menu item opens a photo screen with the guide and process
 * identifiers, and a toast confirms when that screen returns.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityModificarGuia extends ActionBarActivity {

	EditText txtPeso, txtVolumen, txtUnidades, txtObservaciones;
	String guia,peso,volumen, unidades, id_despacho, direccion,fec_proceso,fec_procesoF;
	String proceso="DespachoAgencia";
	String subproceso="Guias";
	TextView lblGuia;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modificar_guia);
		ActionBar ab = getActionBar();
		SharedPreferences detalleEmpleado = getSharedPreferences("empleado", Context.MODE_PRIVATE);
		direccion=detalleEmpleado.getString("direccion", "");
		id_despacho=getIntent().getStringExtra("ID");
		guia=getIntent().getStringExtra("GUIA");
		peso=getIntent().getStringExtra("PESO");
		volumen=getIntent().getStringExtra("VOLUMEN");
		unidades=getIntent().getStringExtra("UNIDADES");
		fec_proceso=detalleEmpleado.getString("fec_proceso", ""); 
		// fec_procesoF is the process date with its dashes removed; it is passed to the photo
		// screen.
		fec_procesoF=fec_proceso.replace("-", "");
		
		lblGuia=(TextView)this.findViewById(R.id.lblGuia);
		txtPeso=(EditText)this.findViewById(R.id.txtPeso);
		txtVolumen=(EditText)this.findViewById(R.id.txtVolumen);
		txtUnidades=(EditText)this.findViewById(R.id.txtUnidades);
		txtObservaciones=(EditText)this.findViewById(R.id.txtObservaciones);
		
		lblGuia.setText(guia);
		txtPeso.setText(peso);
		txtVolumen.setText(volumen);
		txtUnidades.setText(unidades);
		ab.setTitle(Html.fromHtml("<font color='#ffffff';size='6pt'>Modificar guía "+ guia +"</font>"));
	}

	public void ActualizarGuia(View vista){
		WebServiceGenerico miWebService= new WebServiceGenerico();
		// The guide number must have at least 12 characters: characters 0-1 are the regional code,
		// character 2 the payment form and 3-11 the sequence. For example, "011234567890" gives
		// "01", "1" and "234567890"; a shorter number makes substring throw.
		String cod_regional=guia.substring(0, 2);
		String cod_formaPago=guia.substring(2, 3);
		String cons_guiasU=guia.substring(3, 12);
		
		String strSQL=" update central.dbo.T0400029 ";
	    // The three field values go into the statement unquoted as numbers, so the fields must
	    // hold numeric text for the update to be valid.
	    strSQL=strSQL+" " + "set pesoreal_k="+txtPeso.getText()+",pesovolumen_k="+txtVolumen.getText()+",num_unidades="+txtUnidades.getText();
	    strSQL=strSQL+" " + "where cod_regional="+cod_regional+" and cod_formapago="+cod_formaPago+" and cons_guiasu="+cons_guiasU;

	    // Both statements travel in one request: the first updates the guide's weight, volume and
	    // units, and the second the observations on the guide's row in this dispatch.
	    strSQL+=" update central.dbo.T0400223 ";
	    // las comillas simples se duplican para que no cierren el literal SQL
	    strSQL=strSQL+" " + "set observaciones='"+txtObservaciones.getText().toString().replace("'", "''")+"'";
	    strSQL=strSQL+" " + "where id="+id_despacho+" and cod_regional="+cod_regional+" and cod_formapago="+cod_formaPago+" and cons_guiasu="+cons_guiasU;
	    
		// The reply is not read, so the screen returns to the dispatch list whether or not the
		// update applied.
		miWebService.RespuestaWS(direccion, strSQL);
		Intent i = new Intent(this, ActivityDespachoN2.class);
		// Copying the incoming extras gives ActivityDespachoN2 the same ID and values it passed to
		// this screen.
		i.putExtras(getIntent());
		finish();
		startActivity(i);
	}
	
	public void EliminarGuia(View vista){
		WebServiceGenerico miWebService= new WebServiceGenerico();
		String cod_regional=guia.substring(0, 2);
		String cod_formaPago=guia.substring(2, 3);
		String cons_guiasU=guia.substring(3, 12);
		
		// Only the guide's row in this dispatch is deleted, matched by dispatch id plus the three
		// guide parts; the guide itself in T0400029 is left.
		String strSQL=" delete from central.dbo.T0400223 ";
	    strSQL=strSQL+" " + "where id="+id_despacho+" and cod_regional="+cod_regional+" and cod_formapago="+cod_formaPago+" and cons_guiasu="+cons_guiasU;
	    
		miWebService.RespuestaWS(direccion, strSQL);
		Intent i = new Intent(this, ActivityDespachoN2.class);
		i.putExtras(getIntent());
		i.putExtra("ID", id_despacho);
		finish();
		startActivity(i);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_modificar_guia, menu);
		return true;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request code 1 is the photo screen started from the menu; the toast shows whatever
		// result code it returns.
		if(requestCode==1){
			new CustomToast(getApplicationContext(),Toast.LENGTH_LONG).show("Foto cargada");
		}

		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean  retorno = true;
		switch( item.getItemId() ) {   
			case R.id.action_tomar_foto:        	
				
				Intent forwardToB = new Intent(getApplicationContext(), AnotherActivity.class);

				// The photo screen receives the guide number, the process and subprocess names,
				// the dispatch id and the dashless date as extras.
				forwardToB.putExtra("IDX", guia);
				forwardToB.putExtra("PROCESO", proceso);
				forwardToB.putExtra("SUBPROCESO", subproceso);
				forwardToB.putExtra("IDPROCESO", id_despacho);
				forwardToB.putExtra("FECPROCESO", fec_procesoF);
				startActivityForResult(forwardToB, 1);
				break;    	        	 
			default:
		       retorno = false;
		       break;
		}
		return retorno;
	}	
}
