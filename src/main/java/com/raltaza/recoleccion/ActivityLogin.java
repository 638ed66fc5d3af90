/*
 * Login screen that first checks that the installed app version matches the one stored in the
 * database, then verifies user and password against the server. The server address comes from the
 * "empleado" preferences, with a built-in default. On a version mismatch it opens the download
 * link and closes itself. On a successful login, VerificaUsrPasw writes the employee's profile
 * into the "empleado" preferences and sets okUsuario, which the click handler checks before
 * opening the main menu; later screens read those preferences.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityLogin extends ActionBarActivity {

	String id_despacho,direccion,cod_regional,cod_agencia,cad_regionales,nom_empleado,fec_proceso,version_android,version_bd;
	EditText txtUsuario, txtPassword;
	private boolean okUsuario;
	TextView lblVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Button btnIngresar= (Button)findViewById(R.id.btnIngresar);
		txtUsuario=(EditText)this.findViewById(R.id.txtUsuario);
		txtPassword=(EditText)this.findViewById(R.id.txtPassword);
		lblVersion=(TextView)this.findViewById(R.id.lblVersion);
		// The built-in default is used until a login saves an address; later screens read only the
		// saved value.
		direccion=getSharedPreferences("empleado",Context.MODE_PRIVATE).getString("direccion","203.0.113.10");
		// validarVersion must run before the title and label are set, because it fills
		// version_android and, through getVersionBD, version_bd, which both are shown next.
		validarVersion();
		ActionBar ab = getActionBar();
		ab.setTitle(Html.fromHtml("<font color='#ffffff'; size='26pt'>APP Agencias "+ version_bd+" 02/02/2024</font>"));
		lblVersion.setText("Versión actual android: "+ version_android);		

		/*Comienza proceso de acceso al menú principal*/	
		btnIngresar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String Usuario=txtUsuario.getText().toString();
				String Password=txtPassword.getText().toString();
				CustomToast miToast=new CustomToast(getApplicationContext(),Toast.LENGTH_LONG);
				// Only both fields empty is rejected; if just one is empty the query is still
				// sent.
				if (Usuario.toString().length()<1 && Password.toString().length()<1){
					miToast.show( "Falta especificar Usuario y Password");	
									
				}else{
				    String strSQL="select a.Cod_Regional,b.Cod_Agencia,Nom_Empleado,b.Email EmailC,a.Codigo,b.Usuario Usuario_,c.Nom_Agencia,(SELECT Fec_Proceso FROM central.dbo.T0200020) Fec_Proceso";
				    strSQL=strSQL + " from recursoshumanos.dbo.h0100010 a";
				    strSQL=strSQL + " inner join central.dbo.T0100018 b ON a.codigo=b.cod_nomina"; 
				    strSQL=strSQL + " inner join central.dbo.t0200211 c ON b.cod_regional=c.cod_regional and b.cod_agencia=c.cod_agencia";  			    			    

				    // las comillas simples se duplican para que no cierren el literal SQL
				    strSQL=strSQL + " where a.usuario='"+Usuario.replace("'", "''")+"' and password='"+Password.replace("'", "''")+"' and a.mca_activo=1";
				   	WebServiceGenerico miWebService = new WebServiceGenerico();
				    // The reply is XML; VerificaUsrPasw parses it and sets okUsuario before the
				    // check below.
				    String strXML=miWebService.RespuestaWS(direccion, strSQL);
					VerificaUsrPasw(strXML);
				    
					// The menu opens only when the query returned at least one matching active
					// user.
					if (okUsuario==true){						
					    Intent intentmenuPrincipal= new Intent(getApplicationContext(),ActivityMenu.class);
					    startActivity(intentmenuPrincipal);					    
					}
				}
			}
		});				
	}
	
	public void validarVersion(){
		try {
	        PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
	        version_android= pInfo.versionName;
	        // Any difference in the version strings triggers the download, not only an older
	        // install; for example an installed "1.5" against "1.6" or "1.4" in the database.
	        if (!version_android.equals(getVersionBD())){
	        	new ToastAlertas(getApplicationContext(),Toast.LENGTH_LONG).
	        	show("Atención, Existe una nueva versón disponible.Por favor haga clic en el boton DESCARGAR y despues instale la aplicación.");
	        	
	        	// The download link is opened with ACTION_VIEW, and finish closes the login screen
	        	// so no login follows on the old version.
	        	Intent intent = new Intent(Intent.ACTION_VIEW); 
	            intent.setData(Uri.parse("http://"+direccion+"/apps/recoleccion.apk")); 
	            startActivity(intent); 
	            finish();
	        }else{
	        	Toast.makeText(this,"Version OK", Toast.LENGTH_SHORT).show();
	        }
	        
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
	}
		
	/* Permite verificar si el usuario y password ingresados son correctos*/
	public void VerificaUsrPasw(String resultado){
		XMLParser parser = new XMLParser();
	    Document doc = parser.getDomElement(resultado); 
	    CustomToast miToast=new CustomToast(getApplicationContext(),Toast.LENGTH_LONG);
		NodeList nl = doc.getElementsByTagName("Table");		
		
		// This service URL is saved under "url" for the screens that call it.
		String URL="http://" + direccion + "/wsjson/serviciotablets.asmx";		
		
		// Each returned row writes the same preference keys, so with several matching rows the
		// last row's values are the ones kept.
		if(nl.getLength()>=1) {                     
			for (int i = 0; i < nl.getLength(); i++ ) {
			   	Element e = (Element) nl.item(i);                		    
		   	 	SharedPreferences preferencias=getSharedPreferences("empleado",Context.MODE_PRIVATE);
		   	 	SharedPreferences.Editor editor = preferencias.edit();
		     
		   	 	cod_regional=String.valueOf(parser.getValue(e, "Cod_Regional"));
		   	 	cod_agencia=String.valueOf(parser.getValue(e, "Cod_Agencia"));
		   	 	nom_empleado=String.valueOf(parser.getValue(e, "Nom_Empleado"));
		   	 	
		   	 	// A regional code of "0" is stored as "1"; the agency code is stored exactly as
		   	 	// returned.
		   	 	if(cod_regional.equals("0")){
		   	 		cod_regional="1";
		   	 	}
		    	editor.putString("usuario",String.valueOf(parser.getValue(e, "Usuario_")));
		    	editor.putString("contacto",String.valueOf(parser.getValue(e, "Nom_Empleado")));	    	
		    	editor.putString("direccion",direccion);
		    	editor.putString("url",URL);
		    	editor.putString("codigo",String.valueOf(parser.getValue(e, "Codigo")));
		    	editor.putString("version_android",version_android);		    	
		    	// Only the first ten characters of Fec_Proceso are kept; a shorter value makes
		    	// substring throw.
		    	editor.putString("fec_proceso",String.valueOf(parser.getValue(e, "Fec_Proceso").substring(0, 10))); 
		    	editor.putString("id_despacho",id_despacho); 		    		    		    	
		    	editor.putString("cod_agencia",String.valueOf(parser.getValue(e, "Cod_Agencia")));
		    	editor.putString("cod_regional",cod_regional);	
		    	editor.putString("email",String.valueOf(parser.getValue(e, "EmailC")));
		    	editor.putString("agencia",String.valueOf(parser.getValue(e, "Nom_Agencia")));
		    	
			    // commit writes synchronously, so the values are stored before the click handler
			    // opens the menu that reads them.
			    editor.commit();
				miToast.show("Bienvenido " + parser.getValue(e, "Nom_Empleado"));
				okUsuario=true;
			}
		}else{
			miToast.show("Usuario incorrecto");
			okUsuario=false;
		}		
	}
	
	public String getVersionBD(){
		String strSQL="";
		strSQL=strSQL+" select Ver_Clientes from central.dbo.T0200020 ";
	   	WebServiceGenerico miWebService = new WebServiceGenerico();
	    String strXML=miWebService.RespuestaWS(direccion, strSQL);
	    XMLParser parser = new XMLParser();
	    Document doc = parser.getDomElement(strXML); 
	   	NodeList nl = doc.getElementsByTagName("Table");
	    
	    // With several rows the last one wins; with none, the method returns the previous
	    // version_bd, which is null on the first call.
	    for (int i = 0; i < nl.getLength(); i++ ) {
	    	Element e = (Element) nl.item(i);
	    	version_bd=parser.getValue(e,"Ver_Clientes");
	    }
	    
	    return version_bd;
	}
}
