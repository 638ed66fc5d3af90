/*
 * Makes a blocking SOAP 1.1 call to the Consulta2 operation on the given host, sending strSQL as
 * Parametro, and returns the reply as text.
 */
package com.raltaza.recoleccion;

import android.os.StrictMode;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceGenerico
	{
			public String RespuestaWS(String IPProduccion,String strSQL)        
				{
					String URL = "http://"+IPProduccion+"/wsjson/serviciotablets.asmx";
					String NAMESPACE = "http://WSA/2GENERAGUIA8/"; 

					String resultado = ""; 

			      
				try 
					{
						
						// Allows network access on the calling thread, including the main thread.
						// The policy stays in force after this method returns, and the caller
						// blocks for up to 150000 ms.
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					    StrictMode.setThreadPolicy(policy);
					    
						//Hacemos la llamada al WS pasando el URL y el NAMESPACE 
						SoapObject request = new SoapObject(NAMESPACE, "Consulta2");
					      
						//Parametros que se envían al WS
						request.addProperty("Parametro", strSQL); 
						request.addProperty("ClaveEncriptada", "YOUR_ENCRYPTED_KEY"); 
					      
						SoapSerializationEnvelope sobre =   
								new SoapSerializationEnvelope(  
										SoapEnvelope.VER11); 
					      
						// Uses the .NET asmx encoding style that the service expects.
						sobre.dotNet = true; 
						sobre.setOutputSoapObject(request); 
					      
						HttpTransportSE transporte = new HttpTransportSE(URL,150000); 
					      
						// The SOAPAction is the namespace followed by the operation name.
						transporte.call(NAMESPACE+"Consulta2", sobre);  
					      
					      
						SoapPrimitive r = null;
								r = (SoapPrimitive) sobre.getResponse();
					 
						//resultado es el valor devuelto por el WS 
						resultado= r.toString();
			      
					}
					catch (Exception e)
					  {
						// On any failure this returns the exception message, which may be null, so
						// callers cannot tell error text from a service reply by type alone.
						resultado= e.getMessage();
					  }
		
				  return resultado;
			      
			}
	}
