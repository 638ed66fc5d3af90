/*
 * Plain holder of four strings, num_relacionv, num_guias, num_unidades and destino, each set by
 * the constructor and exposed through a getter and setter pair.
 */
package com.raltaza.recoleccion;

public class RV {
	
	private String num_relacionv;
	private String num_guias;
	private String num_unidades;
	private String destino;
	
	/**
	 * Every argument is a String, so swapping the order still compiles; counts are kept as text
	 * without validation.
	 */
	public RV(String num_relacionv,String num_guias,String num_unidades, String destino) 
	{
		this.num_relacionv = num_relacionv;
		this.num_guias = num_guias;
		this.num_unidades = num_unidades;
		this.destino = destino;	
		
	}

	public String getNum_RelacionV() 
	{
		return num_relacionv;
	}

	public void setNum_RelacionV(String num_relacionv) 
	{
		this.num_relacionv = num_relacionv;
	}

	public String getNum_Guias() 
	{
		return num_guias;
	}

	public void setNum_Guias(String num_guias) 
	{
		this.num_guias = num_guias;
	}

	public String getNum_Unidades() 
	{
		return num_unidades;
	}
	 
	public void setNum_Unidades(String num_unidades) 
	{
		this.num_unidades = num_unidades;
	}
	
	public String getDestino() 
	{
		return destino;
	}

	public void setDestino(String destino) 
	{
		this.destino = destino;
	}

}
