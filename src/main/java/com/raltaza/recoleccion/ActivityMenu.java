/*
 * Main menu that shows the logged-in contact's name and agency, taken from the "empleado"
 * preferences, and lists four options that each open another screen. The rows are built as
 * icon-and-label maps for a SimpleAdapter. The click handler turns the clicked row's id into the
 * target activity.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityMenu extends ActionBarActivity {

	private String[] opciones;
	String[] Cmd ={"Edit","Delete","Hide"};
	String contacto,cod_regional,cad_regionales,fec_proceso,agencia;
	TextView lblPreferencia;
	String proceso="Despacho";
	String subproceso="Arrume";
	String idx="2236";	
	ArrayList<HashMap<String,String>> MebmerList ;
	private ListView lvMenu;
	String nombre;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		ActionBar ab = getActionBar();
		// These keys are written at login; a missing key falls back to an empty string, so the
		// label and title can show blank text.
		SharedPreferences detalleEmpleado = getSharedPreferences("empleado", Context.MODE_PRIVATE);
		contacto=detalleEmpleado.getString("contacto", "");
		fec_proceso=detalleEmpleado.getString("fec_proceso", "");
		cod_regional=detalleEmpleado.getString("cod_regional", "");
		cad_regionales=detalleEmpleado.getString("cad_regionales", "");
		agencia=detalleEmpleado.getString("agencia", "");
		lblPreferencia=(TextView)this.findViewById(R.id.lblPreferencia);
		lblPreferencia.setText(contacto.toUpperCase());
		lvMenu=(ListView)this.findViewById(R.id.lvMenu);	
		ab.setTitle(Html.fromHtml("<font color='#ffffff'>Menú principal "+ agencia +"</font>"));
		
		// The order in which rows are added fixes what each position means and must stay in step
		// with the switch in the click handler.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 4; i++) {
			// A capacity of 2 matches the two keys each row map holds.
			Map<String, Object> datum = new HashMap<String, Object>(2);
			if (i==0)	{
				datum.put("thumbnail", R.drawable.ven);
				datum.put("name", "Realizar despacho");
			}else if (i==1){
				datum.put("thumbnail", R.drawable.serv);
				datum.put("name", "Validar mercancía recibida");				
			}else if (i==2){
				datum.put("thumbnail", R.drawable.serv);
				datum.put("name", "Relacionar bolsa de seguridad a guía");
			}else if (i==3) {
				datum.put("thumbnail", R.drawable.veh);
				datum.put("name", "Lectura Unidades en Batch");
			}
			data.add(datum);
		}

		// The from and to arrays pair each map key with the view it fills: the icon goes into
		// item_icon and the label into opcion.
		lvMenu.setAdapter(new SimpleAdapter(
			this,
			data,
			R.layout.lista_opciones,
			new String[] {"thumbnail", "name"},
			new int[] {R.id.item_icon, R.id.opcion}));
			
		lvMenu.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				// SimpleAdapter uses the row position as the item id, so opcion is 0 to 3 in the
				// order the rows were added; for example, tapping the fourth row gives 3 and opens
				// ActivityLeerUnidades.
				int opcion = (int) (lvMenu.getItemIdAtPosition(position));                
				switch (opcion) {
					case 0: { 
						Intent intent = new Intent(getApplicationContext(),ActivityVanesDespachar.class);
						startActivity(intent);
						break; 
					}
					case 1: { 
						Intent intent = new Intent(getApplicationContext(),ActivityDespachoN2P.class);
						startActivity(intent);
						break;  
					}
					
					case 2: { 
					Intent intent = new Intent(getApplicationContext(),ActivityDespachoN2B.class);
						startActivity(intent);
						break;
					}

					case 3: { 
						Intent intent = new Intent(getApplicationContext(),ActivityLeerUnidades.class);
						startActivity(intent);
						break;
					}
				}					
			}
		});				    
	}
}
