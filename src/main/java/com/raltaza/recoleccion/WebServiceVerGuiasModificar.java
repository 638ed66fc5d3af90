package com.raltaza.recoleccion;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceVerGuiasModificar extends AsyncTask<String, Void, String> 
 {
  private ActivityGuiasParaModificar activity;
  private ProgressDialog dialog;
  /*
   * constructor 
   */
  public WebServiceVerGuiasModificar(ActivityGuiasParaModificar activity) 
   {
   this.activity = activity;
   this.dialog = new ProgressDialog(activity);

  }

  /*
   * antes de hacer la llamada al  Web Service
   */
  @Override
  protected void onPreExecute() 
  {
   dialog.setMessage("Buscando guías leidas");
   dialog.show();
  }

  /*
   * Hacemos la llamada al WS
   */
  @Override
  protected String doInBackground(String... param)
  {
     String resultado = ""; 

      try
	      {
		       
	    	   //Hacemos la llamada al WS pasando el URL y el NAMESPACE 
	    	   SoapObject request = new SoapObject(param[1], param[3]);
				
				//Parametros que se envían al WS
	    	   request.addProperty(param[2], param[4].toString()); 
	    	   request.addProperty("ClaveEncriptada", "YOUR_ENCRYPTED_KEY"); 
		
	    	   SoapSerializationEnvelope sobre =   
	    			   new SoapSerializationEnvelope(  
	  					  SoapEnvelope.VER11); 
	    	   sobre.dotNet = true; 
	    	   sobre.setOutputSoapObject(request); 
		
	    	   HttpTransportSE transporte = new HttpTransportSE(param[0],50000); 
	    	   transporte.call(param[1] +param[3], sobre);  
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
  @Override
  protected void onPostExecute(String result) 
  	{   
	  	activity.mostarResultado(result);
	  	if (dialog.isShowing())
	  		{
	  			dialog.dismiss();
	  		}
  	}

 }
