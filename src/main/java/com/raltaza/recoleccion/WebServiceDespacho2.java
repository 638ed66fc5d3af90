package com.raltaza.recoleccion;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceDespacho2 extends AsyncTask<String, Void, String> 
	{
	    private ActivityDespachoN3 activity;
		private ProgressDialog dialog;
		
	    //Constructor
		 public WebServiceDespacho2(ActivityDespachoN3 activity)
		 	{
				 this.activity = activity;
				 this.dialog = new ProgressDialog(activity);
		 	}
		 
		
		//sucede antes de hacer la llamada al servicio web
		protected void onPreExecute() 
			{
				dialog.setMessage("Buscando guías para despacho...");
				dialog.show();
			}
		
		//se hace la llamada al servicio web
		protected String doInBackground(String... strings)
		  	{
				
			  String resultado = ""; 
			  
			  try
	  			{
					//Hacemos la llamada al WS pasando el URL y el NAMESPACE 
					SoapObject request = new SoapObject(strings[1], strings[3]);
					
					//Parametros que se envían al WS
					request.addProperty(strings[2], strings[4].toString()); 
					request.addProperty("ClaveEncriptada", "YOUR_ENCRYPTED_KEY"); 
			
					SoapSerializationEnvelope sobre =   
					    new SoapSerializationEnvelope(  
					            SoapEnvelope.VER11); 
					sobre.dotNet = true; 
					sobre.setOutputSoapObject(request); 
			
					HttpTransportSE transporte = new HttpTransportSE(strings[0],50000); 
					transporte.call(strings[1] +strings[3], sobre);  
					SoapPrimitive r =  (SoapPrimitive) sobre.getResponse(); 
						
					resultado= r.toString();
	  			}
	  			catch (Exception e)
	  				{
	  					resultado= null;
	  				}

			  return resultado;
		  	}
		
		//sucede al terminar la llamada al WS
	    protected void onPostExecute(String result) 
	    	{
	        //enviamos al activity el resultado
	    	activity.mostarResultado(result);
	        if (dialog.isShowing())
	        	{
	                dialog.dismiss();
	        	}
	    	}
	}
