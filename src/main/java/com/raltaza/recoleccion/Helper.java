/*
 * Cleans a web-service reply string by stripping XML and SOAP wrapper text, brackets, quotes and
 * the word null, and tests whether a string parses as an int.
 */
package com.raltaza.recoleccion;

public class Helper
	{
		
		public String limpiarCadena(String cadena)
		{

			String cadena_replace ="<?xml version=\"1.0\" encoding=\"utf-8\"?";
			String cadena2_replace = "<string xmlns=";
			
			// reemplazando decoraciones de cadena innecesarias
			String strtest = cadena;
		    // Each replaceAll takes a regular expression, so characters such as '.', '?' and '['
		    // act as patterns here, not as literal text.
		    strtest = strtest.replaceAll("]", "");
			strtest = strtest.replaceAll("\\[", "");
			strtest = strtest.replaceAll("http://tempuri.org/", "");
			strtest = strtest.replaceAll("</string>","");
			strtest = strtest.replaceAll(cadena_replace,"");
			strtest = strtest.replaceAll(cadena2_replace,"");
			// As a regex, this pattern matches every '>', with or without a '<' before it.
			strtest = strtest.replaceAll("<??>","");
			strtest = strtest.replaceAll("\"","");
			strtest = strtest.replaceAll("<","");
			strtest = strtest.replaceAll("null","");
			strtest = strtest.replaceAll("\\?","");
		    // Only CR-LF pairs are removed; a lone '\n' stays.
		    strtest = strtest.replaceAll("\r\n", "");
		    
		    return strtest;
		}
			
		//verifica si la cadena es numero
		public static boolean isNumeric(String cadena)
			{
				boolean resultado;
		        try 
					{
						// Decimals, values outside int range such as "3000000000", and null all
						// throw NumberFormatException, so they give false.
						Integer.parseInt(cadena);
						resultado = true;
		            } 
		        catch (NumberFormatException excepcion) 
			        {
		        		resultado = false;
		            }
		        return resultado;
			}

	}
