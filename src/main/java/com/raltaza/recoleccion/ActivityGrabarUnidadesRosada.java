/*
 * Records, for one pink guide of a dispatch, the number of units and the destination regional.
 * onCreate takes the dispatch id and two comma-separated regional strings from the intent, and
 * adds one radio button per name in "CAD_REGIONALES". actualizarUnidades checks the entry, splits
 * the 12-character guide into its three key parts, and maps the chosen name to a regional code. It
 * then sends an UPDATE through WebServiceGenerico and reopens ActivityDespachoN2 with the same
 * three extras.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

public class ActivityGrabarUnidadesRosada extends ActionBarActivity {
	LinearLayout lyAgencia;
	String cant_mc;
	Spinner cboAgencia;
	String agenciasD;
	String guia;
	String guia_formato;
	String url; 
	String direccion;
	String usuario;
	String id_despacho;
	/**
	 * Kept as the string "0".
	 */
	String unidades_seleccionadas="0";
	  String id;
	  String van;
	  String regs_car;
	  String cod_reg;
	  String placa;
	  String cad_regs;
	  private RadioButton radioButton;
	  private EditText txtUnidades;
	  RadioGroup myRadioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grabar_unidades_rosada);
		
		Intent intent = getIntent();
		id_despacho = intent.getStringExtra("ID") ;
		regs_car = intent.getStringExtra("COD_REGIONALES");
		// Must be present: its comma-separated names become the radio buttons, and it is passed
		// back unchanged when leaving.
		cad_regs = intent.getStringExtra("CAD_REGIONALES");
		
		myRadioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
		txtUnidades = (EditText) findViewById(R.id.txtUnidades);
		txtUnidades.setFocusable(true);
		
		 String separators = ",";
          // Each element becomes a button label exactly as written, spaces included; a value
          // without commas gives a single button.
          String[] textElements = cad_regs.split(separators);	
		
		txtUnidades.requestFocus();
		
		for (int i = 0; i < textElements.length; i++) {
           RadioButton radioButton = new RadioButton(this);
           radioButton.setText(textElements[i]);
           RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
           myRadioGroup.addView(radioButton, rprms);
		}
		
		SharedPreferences detalleEmpleado = getSharedPreferences(
    			"empleado", Context.MODE_PRIVATE);
		direccion = detalleEmpleado.getString("direccion", "");
		usuario = detalleEmpleado.getString("usuario", "");
		// Expected to hold the 12-character guide number; a shorter or null value makes the
		// substring calls in actualizarUnidades throw.
		guia = getIntent().getStringExtra("com.raltaza.operaciones.guia");
		ActionBar ab = getActionBar();
		ab.setTitle(Html.fromHtml("<font color='#ffffff';size='6pt'>Grabar unidades guia rosada: "+guia+"</font>"));
		
	}

	/**
	 * Writes only when all three checks pass, in order: numeric units, numeric guide parts and
	 * dispatch id, then a checked regional. Otherwise it shows the matching message and stays on
	 * this screen.
	 */
	public void actualizarUnidades(View v){
		// Splits the guide as 2 + 1 + 9 characters. For example, "031000012345" gives "03", "1"
		// and "000012345".
		String Cod_RegionalG = guia.toString().substring(0, 2);
        String Cod_FormaPago = guia.toString().substring(2, 3);
        String Cons_GuiasU = guia.toString().substring(3, 12);
        String cod_regional="";
		
        if(txtUnidades.getText().toString().equals("") || !esNumero(txtUnidades.getText().toString())){
        	 Toast toast = Toast.makeText(getApplicationContext(), "Debe ingresar el numero de unidades", Toast.LENGTH_SHORT);
 	         toast.show(); 
        } else if(!esNumero(Cod_RegionalG) || !esNumero(Cod_FormaPago) || !esNumero(Cons_GuiasU) || !esNumero(id_despacho)){
        	 Toast toast = Toast.makeText(getApplicationContext(), "Datos de la guia no validos", Toast.LENGTH_SHORT);
 	         toast.show(); 
        } else if(myRadioGroup.getCheckedRadioButtonId() == -1){
        	 Toast toast = Toast.makeText(getApplicationContext(), "Debe seleccionar la regional destino", Toast.LENGTH_SHORT);
 	         toast.show(); 
        } else {
			  int selectedId = myRadioGroup.getCheckedRadioButtonId();
			  radioButton = (RadioButton) findViewById(selectedId);
			  
			  // Matches the button text exactly and case-sensitively. For example, "CALI" gives
			  // "2", while any name not listed falls to the default "1".
			  switch(radioButton.getText().toString()) {
			    case "MEDELLIN" :  cod_regional="3";
			         break;
			    case "BOGOTA" :  cod_regional="1";
			         break;
			    case "BUCARAMANGA" :  cod_regional="6";
		         break;
		        case "NEIVA" :  cod_regional="12";
		        break;
		        case "MANIZALES" :  cod_regional="7";
		        break;
		        case "BOSCONIA" :  cod_regional="14";
		        break;
		        case "BARRANQUILLA" :  cod_regional="4";
		        break;
		       case "PEREIRA" :  cod_regional="5";
		        break;
		        case "PASTO" :  cod_regional="9";
		        break;
		        case "TUNJA" :  cod_regional="17";
		        break;
		        case "CALI" :  cod_regional="2";
		        break;
		        case "CARTAGENA" :  cod_regional="83";
		        break;
		        case "CUCUTA" :  cod_regional="11";
		        break;
		        case "SINCELEJO" :  cod_regional="10";
		        break;
		        case "IBAGUE" :  cod_regional="8";
		        break;
			    default :
			    	cod_regional="1";
			       
			   }	      
		        
			      String strSQLGrabar=" update central.dbo.T0400223 set cod_RegionalD="+cod_regional+","
					                  +"num_unidadesrosada="+txtUnidades.getText().toString();
				  strSQLGrabar+=" where Cod_Regional="+Cod_RegionalG+" and cod_formaPago="+Cod_FormaPago+" and cons_GuiasU="+Cons_GuiasU;
				  // Limits the update to the row of this dispatch captured today; style 103
				  // formats the date as dd/mm/yyyy.
				  strSQLGrabar+=" and fec_captura=convert(nvarchar(10),getdate(),103) and id="+id_despacho;
			   
				 WebServiceGenerico miWebService=new WebServiceGenerico();
				 // Its return value is not read, so the screen moves on whatever the service
				 // answers.
				 miWebService.RespuestaWS(direccion, strSQLGrabar);
				 
				 Intent i=new Intent(this,ActivityDespachoN2.class);	
				    // Passes back the dispatch id and both regional strings so ActivityDespachoN2
				    // can rebuild its state.
				    i.putExtra("ID", id_despacho);
					i.putExtra("COD_REGIONALES", regs_car);
					i.putExtra("CAD_REGIONALES", cad_regs);
		   			finish();
		   			startActivity(i);   
				  
        }
	}

	private static boolean esNumero(String valor) {
		return valor != null && valor.matches("\\d+");
	}
}
