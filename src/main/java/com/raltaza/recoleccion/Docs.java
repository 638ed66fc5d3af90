/*
 * Holds a document number and its unit count as strings, set by the constructor and replaced
 * through paired getters and setters. Nothing is parsed or checked, so values stay exactly as
 * passed.
 */
package com.raltaza.recoleccion;

public class Docs {
	
	private String num_documento;
	private String num_unidades;	
	

	// Constructor
	public Docs(String num_documento, String num_unidades)
	{
		this.num_documento = num_documento;
		this.num_unidades=num_unidades;
	}	


	// Getter methods
	public String getNum_Documento()
	{
		return num_documento;
	}
	

	// Setter methods
	public void setNum_Documento(String num_documento)
	{
		this.num_documento = num_documento;
	}
	
	public String getNum_Unidades()
	{
		return num_unidades;
	}
	

	// Setter methods
	public void setNum_Unidades(String num_unidades)
	{
		this.num_unidades = num_unidades;
	}
	

}
