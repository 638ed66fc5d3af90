/*
 * Looks up a 12-digit guide number through the generic web service, which runs SQL and answers in
 * XML, shows the guide's recipient, address, city, destination regional and units, then saves a
 * security bag value for it. onCreate reads the employee's service address from preferences and
 * the dispatch extras from the launching Intent. ejecutarConsulta validates the typed number and
 * hands it to cargarInfoGuia, which splits it into regional, payment-form and consecutive parts
 * kept in fields. grabarInfoGuia builds its UPDATE from those fields, and the save button only
 * becomes visible after a successful lookup.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityIngresoManualGuiaB extends ActionBarActivity {

	//Variables
	String direccion, codigo, cod_reg, cad_regs, regs_car,url,id_despacho,usuario,cod_regionales,cad_regionales;

	TextView lblDestinatario,lblDireccionN,lblSpacerBolsa,lblPeso,lblCiudad,lblCodCiudadD,lblNomCiudadD,lblRemitente,lblUnidades;
	 private EditText txtGuia;
	private EditText txtBolsa;
	private Button btnGrabar;
	String cons_guiasuG,cod_regionalG,cod_formapagoG;
	
	String cod_agencia = "1";
	String cod_servicio;

	String guia;
	String destinatario,remitente,direccion_rem,direccion_des,ciudad,estado,nom_ciudadD,cod_ciudadD,unidades,origen,peso_leido,peso;
	String unidades_seleccionadas = "0";
	String van;
	String cant_mc,placa,unidades_guia;
	String guiaf,guia_formato,agencias,borrar,guiasN;
	String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ingreso_manual_guia_b);
		
		txtBolsa = (EditText)findViewById(R.id.txtBolsa);
		txtGuia = (EditText) findViewById(R.id.txtGuia);	
		txtGuia.setFocusable(true);
		// Focus goes to the guide field so the typed or scanned number lands there as soon as the
		// screen opens.
		txtGuia.requestFocus();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
    	// The keyboard is toggled and then shown with SHOW_FORCED so it is open on entry without
    	// the user tapping the field.
    	imm.toggleSoftInput(0, 0);
    	imm.showSoftInput(txtGuia, InputMethodManager.SHOW_FORCED);		
	
		//Instanciar SharedPreferences
		SharedPreferences detalleEmpleado = getSharedPreferences("empleado", Context.MODE_PRIVATE);
		
		//Obtener los datos
		direccion = detalleEmpleado.getString("direccion","");
        codigo = detalleEmpleado.getString("codigo","");
       	cod_reg = detalleEmpleado.getString("cod_regional","");
		// ID, COD_REGIONALES and CAD_REGIONALES come from the launching Intent and are passed on
		// unchanged when this screen hands over to the next one.
		id_despacho = getIntent().getStringExtra("ID");
		usuario = detalleEmpleado.getString("usuario", "");
		cod_regionales = getIntent().getStringExtra("COD_REGIONALES");
		cad_regionales = getIntent().getStringExtra("CAD_REGIONALES");
		
		btnGrabar = (Button) findViewById(R.id.btnGrabar);
		lblDestinatario = (TextView)findViewById(R.id.lblDestinatario);
		lblDireccionN = (TextView)findViewById(R.id.lblDireccionN);
		lblCiudad = (TextView)findViewById(R.id.lblCiudad);
		lblCodCiudadD = (TextView)findViewById(R.id.lblCodCiudadD);
		lblNomCiudadD = (TextView)findViewById(R.id.lblNomCiudadD);
		lblUnidades = (TextView)findViewById(R.id.lblUnidades);
		lblSpacerBolsa = (TextView)findViewById(R.id.lblSpacerBolsa);
		
		ActionBar ab = getActionBar(); 
        // The title goes through Html.fromHtml so the font tag renders it in white.
        ab.setTitle(Html.fromHtml("<font color='#ffffff'" + ";size='6pt'>" + "Ingresar guia manual" + "</font>"));

	}

	/**
	 * Click handler wired from the layout. It rejects an empty field and anything that is not
	 * exactly twelve digits, so "01100001234" (eleven digits) or "01A000012345" never reach the
	 * query.
	 */
	public void ejecutarConsulta(View vista)
	{		
		
		if(txtGuia.getText().toString().equals(""))
		{
			Toast.makeText(getApplicationContext(),"Debe ingresar el numero de guia", Toast.LENGTH_SHORT).show();
		}
		else {
			//La guia se arma dentro del SQL, solo se aceptan 12 digitos
			if(!txtGuia.getText().toString().matches("[0-9]{12}"))
			{
				Toast.makeText(getApplicationContext(),"El numero de guia debe contener 12 digitos", Toast.LENGTH_SHORT).show();
			}
			else{
				
				cargarInfoGuia(txtGuia.getText().toString());
				
			}
			
			
		}		
	}

	
	private void cargarInfoGuia(String guia) {
				
		// The number is cut by position, for example "011000012345" gives regional "01", payment
		// form "1" and consecutive "000012345".
		String Cod_Regional =guia.toString().substring(0, 2);
		String Cod_FormaPago =guia.toString().substring(2,3);
		String Cons_GuiasU =guia.toString().substring(3,12);
		
		// These parts are kept in fields because grabarInfoGuia reuses them for its WHERE clause.
		cod_regionalG = Cod_Regional;
		cod_formapagoG = Cod_FormaPago;
		cons_guiasuG = Cons_GuiasU;
		
		// The Guia column rebuilds the zero-padded 12-character number. For a regional stored as
		// 1, STUFF('00', 2, 1, '1') yields "01".
		String strSQL=" select a.Cod_Servicio,CAST(STUFF('00', 2 - LEN(a.Cod_Regional) + 1, LEN(a.Cod_Regional), a.Cod_Regional) + STUFF('0', 1 - LEN(a.Cod_FormaPago) + 1, LEN(a.Cod_FormaPago), a.Cod_FormaPago) + STUFF('000000000', 9 - LEN(a.Cons_GuiasU) + 1, LEN(a.Cons_GuiasU), a.Cons_GuiasU) AS varchar(12)) AS Guia,";
		strSQL+=" a.Nom_Remitente,a.Dir_Remitente,a.Nom_Destinatario,a.Dir_Destinatario,(c.Nom_Ciudad+'-'+d.Nom_Departamento) nom_ciudad,a.Num_Unidades,a.Cod_Regional,";
		strSQL+=" a.Cod_FormaPago,a.Cons_GuiasU,b.Cod_RegionalD,a.cod_EstadoG,a.PesoReal_K,a.Num_Unidades,isnull(e.num_unidades,0) num_unidades_cargadas,f.nom_regional nom_reg,";
		// When the left join finds no agency for the destination regional and city, the agency
		// defaults to 1.
		strSQL+=" ISNULL(g.Cod_Agencia,1) Cod_Agencia_DR";
		strSQL+=" from T0400029 a";
		strSQL+=" inner join T0200006N b on a.Cod_Regional_UsoG=b.Cod_Regional and a.Cod_Servicio=b.Cod_Servicio and a.Cod_CiudadD=b.Cod_CiudadD";
		strSQL+=" inner join T0200014 c on a.Cod_CiudadD=c.Cod_Ciudad";
		strSQL+=" inner join T0200015 d on c.Cod_Departamento=d.Cod_Departamento";
		strSQL+=" left join (select * from central.dbo.t0400189 where id="+id+") e on a.Cod_Regional=e.Cod_Regional and a.cod_formapago=e.cod_formapago and a.cons_guiasu=e.cons_guiasU";
		strSQL+=" inner join T0200001 f on b.Cod_RegionalD=f.Cod_Regional";
		strSQL+=" left join T0200239 g on b.Cod_RegionalD=g.Cod_Regional and b.Cod_CiudadD=g.Cod_CiudadD";
		// The three parts are placed unquoted into the WHERE clause.
		strSQL+=" where a.Cod_Regional="+Cod_Regional+" and a.Cod_FormaPago="+Cod_FormaPago+" and a.Cons_GuiasU="+Cons_GuiasU;
								
			//Si el universo es 0 no hace la carga de datos
						
			WebServiceGenerico miWebService = new WebServiceGenerico();		
	        //Obtenemos respuesta en formato String
			String strXML = miWebService.RespuestaWS(direccion,strSQL);

			XMLParser parser = new XMLParser();
		    
            Document doc = parser.getDomElement(strXML); // getting DOM element

            Integer id = 0;
            NodeList nl = doc.getElementsByTagName("Table");
            // Counts the returned rows, one Table element per row.
            Integer columnas = nl.getLength();
            
            if(columnas>0)
			{
				// If several rows come back, the fields keep the values of the last one.
				for (int i = 0; i < nl.getLength(); i++) {
					
				    Element e = (Element) nl.item(i);
				   						   			    
		           	destinatario = parser.getValue(e, "Nom_Destinatario");
		           	direccion_rem = parser.getValue(e, "Dir_Remitente");
		           	ciudad= parser.getValue(e, "nom_ciudad");
		           	cod_ciudadD= parser.getValue(e, "Cod_RegionalD");
		           	nom_ciudadD= parser.getValue(e, "nom_reg");
		           	estado= parser.getValue(e, "cod_EstadoG");
		           	peso_leido= parser.getValue(e, "PesoReal_K");
		           	unidades_guia= parser.getValue(e, "Num_Unidades");
		           	origen = "ONLINE";
		           	cod_agencia = parser.getValue(e, "Cod_Agencia_DR");
		           	cod_servicio = parser.getValue(e, "Cod_Servicio");
				}
				
				lblDestinatario.setText(destinatario);
				lblDireccionN.setText(direccion_rem);
				lblCiudad.setText(ciudad);
				lblCodCiudadD.setText(cod_ciudadD);
				lblNomCiudadD.setText(nom_ciudadD);
				lblUnidades.setText(unidades_guia);
				
				// The save button, bag field and spacer are revealed only when the guide was
				// found.
				btnGrabar.setVisibility(View.VISIBLE);
				txtBolsa.setVisibility(View.VISIBLE);
				lblSpacerBolsa.setVisibility(View.VISIBLE);
				
				txtBolsa.setFocusable(true);
				
				// Service code "2" plays the buzzer, shows a warning and hides the save button
				// again, so such a guide cannot be saved. The completion listener releases the
				// player once the sound ends.
				if(cod_servicio.equals("2"))
				{
					MediaPlayer mp = MediaPlayer.create(this, R.raw.buzzer);
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer reproductor) { reproductor.release(); }
					});
					mp.start();
					Toast.makeText(getApplicationContext(), "Servicio no permitido",Toast.LENGTH_SHORT).show();
					btnGrabar.setVisibility(View.GONE);
				}
				
			}
			else
			{
				// On no match the save button is hidden and the field is cleared so the next
				// number starts empty. Labels from an earlier lookup stay on screen.
				Toast.makeText(getApplicationContext(),"No se encontro el numero de guía"+ txtGuia.getText().toString(), Toast.LENGTH_SHORT).show();

				//Oculta boton de agregar y limpia el campo de texto
				btnGrabar.setVisibility(View.GONE);
				txtGuia.setText("");
				
			}
	}

	/**
	 * Opens the unit-recording screen with the typed guide and the dispatch extras. finish()
	 * removes this screen from the back stack.
	 */
	public void irGrabarUnidades(){
		
		Intent i = new Intent(this,ActivityGrabarUnidadesRosadaB.class);
		i.putExtra("GUIA", txtGuia.getText().toString());
		i.putExtra("ID",id_despacho);
        i.putExtra("COD_REGIONALES", cod_regionales);
      	i.putExtra("CAD_REGIONALES", cad_regionales);
		finish();
		startActivity(i);
	}
	
	
	/**
	 * Click handler for the save button. The UPDATE request is issued first, and then the dispatch
	 * screen opens with only the dispatch ID.
	 */
	public void ejecutarGrabar(View vista)
	{	

	  grabarInfoGuia();
		  
		Intent i = new Intent(this,ActivityDespachoN2B.class);
		i.putExtra("ID", id_despacho);
		finish();
		startActivity(i);		
	}
	
	private void grabarInfoGuia() {
		
		// An empty bag field saves "0". Single quotes are doubled to stay inside the SQL literal,
		// so O'B is sent as O''B.
		String valor_actualizar = "0";
		
		if(txtBolsa.getText().toString().equals("")==false)
		{
			valor_actualizar = txtBolsa.getText().toString().replace("'", "''");
		}		
		//Actualizamos la tabla T0400029 con la bolsa de seguridad
			String strSQLGrabar=" update central.dbo.T0400029 set Bolsa_Seguridad='"+valor_actualizar+"'";
		    strSQLGrabar+=" where Cod_Regional="+cod_regionalG+" and cod_formaPago="+cod_formapagoG+" and cons_GuiasU="+cons_guiasuG;

			//Instancia el web service (Me conecto al web service) generico
			WebServiceGenerico miWebService = new WebServiceGenerico();
			// The service's reply is not read, so a failed update gives no message here.
			miWebService.RespuestaWS(direccion,strSQLGrabar);		
			
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu.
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
}
