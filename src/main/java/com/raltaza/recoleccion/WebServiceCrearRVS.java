package com.raltaza.recoleccion;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceCrearRVS extends AsyncTask<String, Void, String> 
	{
	    private ActivityGuiasParaRV activity;
		private ProgressDialog dialog;
		
	    //Constructor
		 public WebServiceCrearRVS(ActivityGuiasParaRV activity)
		 	{
				 this.activity = activity;
				 this.dialog = new ProgressDialog(activity);
		 	}
		 
		
		//sucede antes de hacer la llamada al servicio web
		protected void onPreExecute() 
			{
				dialog.setMessage("Procesando información, por favor espere. ");
				dialog.setTitle("Creando relaciones de viaje...");
				dialog.show();
			}
		
		//se hace laa llamada al servicio web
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
	     
						HttpTransportSE transporte = new HttpTransportSE(strings[0],180000); 
	     
						transporte.call(strings[1] +strings[3], sobre);  
						SoapPrimitive r =  (SoapPrimitive) sobre.getResponse(); 
	    
						//resultado es el valor devuelto por el WS 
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
