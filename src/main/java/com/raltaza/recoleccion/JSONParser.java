/*
 * Fetches a URL with a GET request on a background AsyncTask, keeps the whole body in respuesta,
 * and reports back through the InterfazParseo that the calling activity must implement. The
 * constructor casts the activity to that interface, so an activity that does not implement it
 * throws ClassCastException. traerInfo starts the task, consulta_req chooses which reader handles
 * the body, and the Boolean outcome reaches avisaYaAcabo on the UI thread.
 */
package com.raltaza.recoleccion;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser
{
		
		public InterfazParseo interfaz_parseo; 
		public String url_armada="";
		public String consulta_req="";
		/**
		 * Written on the background thread in doInBackground; read it only after avisaYaAcabo has
		 * been called.
		 */
		public String respuesta ="";
		
	    public String nombre="";
	    public Integer edad=0;

		
		  public JSONParser(Activity actividad, String url, String consulta)
			{
			  interfaz_parseo=(InterfazParseo) actividad;
			  url_armada = url;
			  consulta_req = consulta;
			}
		  
		  
		 
		/**
		 * Each call builds a new one-shot task and runs it with url_armada as params[0].
		 */
		public void traerInfo()
		  	{
			  //Creamos y ejecutamos el AsyncTask
			  AsyncTask<String, String, Boolean> obj_asyn = new AsyncTask<String, String, Boolean>() 
			  													{

							            			          @Override
							            			          protected Boolean doInBackground(String... params) 
							            			          			{
							            			        	  			try 
																					{
																		            	URL url_enviar = new URL(params[0]);
																		            	HttpURLConnection objHttp = (HttpURLConnection) url_enviar.openConnection();
																		            	objHttp.setRequestMethod("GET");
																		            	// Connect and read each time out after 10000 ms (10
																		            	// s), which surfaces as an IOException and a false
																		            	// result.
																		            	objHttp.setConnectTimeout(10000);
																		            	objHttp.setDoInput(true);
																		            	objHttp.setReadTimeout(10000);
																		            	objHttp.connect();
																		            	InputStream lector = objHttp.getInputStream();
																		            	String contenido = convertirString(lector);
																		            	respuesta = contenido;
																				
																		            	lector.close();
																						
																		            	// Only "indicadores", "planillas" and "obj" are
																		            	// handled; any other value falls through to return
																		            	// null.
																		            	if("indicadores".equals(consulta_req)) 
																			            	{
																		            		return leerXML(contenido);
																			            	}
																		            	if("planillas".equals(consulta_req)) 
																			            	{
																		            		return leerPlanillas(contenido);
																			            	}
																		            	if("obj".equals(consulta_req)) 
																			            	{
																		            		return leerObj(contenido);
																			            	}
																							
																					} 
														        		            catch (MalformedURLException e) 
																						{
																		            		e.printStackTrace();
																						} 
														        		            catch (IOException e) 
																						{
																		            		e.printStackTrace();
																		            		return false;
																						}
																				// Reached for an unrecognised consulta_req or after
																				// a MalformedURLException, so avisaYaAcabo can
																				// receive null and must not unbox it blindly.
																				return null;
							            			          			}
										          
							            			          
							            			          @Override
							            			          protected void onProgressUpdate(String... values)
															  	{
							            			        	  super.onProgressUpdate(values);
							            			        	  interfaz_parseo.avisaActualizaciones(values[0]);
							            			          	}
							            			          
							            			          @Override
							            			          protected void onPostExecute(Boolean result)
														          {
								            			            	super.onPostExecute(result);
								            			            	// Runs on the UI thread with whatever doInBackground
								            			            	// returned: true, false or null.
								            			            	interfaz_parseo.avisaYaAcabo(result);
														          }
													          
													          
														public String convertirString(InputStream lector)
															{
														          Scanner objScaner = new Scanner(lector);
														          objScaner.useDelimiter("\\A");
														          // "\\A" matches only the start of input, so next()
														          // returns the whole stream as one token; an empty
														          // body gives "".
														          return objScaner.hasNext() ? objScaner.next() : "";
															}		

														// Does no parsing; it stores the body and always
														// reports success.
														public  boolean leerXML(String str_JSON) 
															{
																	respuesta = str_JSON;
								                       
																return true;
															}
							            			        
							            			      // Same as leerXML: stores the body and always
							            			      // returns true.
							            			      public  boolean leerPlanillas(String str_JSON) 
							            			          {
							            			        	  	respuesta = str_JSON;
						            			                       
							            			        	  	return true;
							            			          }
							            			      
							            			      public  boolean leerObj(String str_JSON) 
						            			          	{
						            			        	  	try 
																{
						            			        				// Only checks that the body parses as a JSON object;
						            			        				// the parsed object is discarded.
						            			        				new JSONObject(str_JSON);
				
																} 
						            			        	  		catch (JSONException e) 
																	{
						            			        	  			e.printStackTrace();
						            			        	  			return false;
																	}

						            			        	  return true;
						            			          }
							            			     
							    };
							    
							    
							    //Ejecutamos el AsyncTask
							    obj_asyn.execute(url_armada);
		  }
}
