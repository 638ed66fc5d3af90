/*
 * Carries one guide row for the dispatch screens as strings fixed at construction, plus two values
 * the screens may set afterwards, a count and a color.
 */
package com.raltaza.recoleccion;

public class GuiaD {

	private String guia;
	private String destinatario;
	private String direccion;
	private String unidades;
	private String unidades_leidas;
	private String ciudad;
	private String cod_usr_mod;
	private String peso;
	private String volumen;
	private String id;
	private String validada;
	/**
	 * Stays null until setCount is called, so a caller that unboxes it must set it first.
	 */
	private Integer count;
	/**
	 * Starts as the empty string, so getColor returns null only after setColor(null).
	 */
	private String color = "";

	/**
	 * All thirteen parameters are Strings, so a swapped pair still compiles and only shows up as
	 * wrong text on screen.
	 */
	public GuiaD(String guia, String remitente, String destinatario, String direccion, String unidades,
			String unidades_leidas, String ciudad, String cod_usr_mod, String cod_regionald, String peso,
			String volumen, String id, String validada) {
		this.guia = guia;
		this.destinatario = destinatario;
		this.direccion = direccion;
		this.unidades = unidades;
		this.unidades_leidas = unidades_leidas;
		this.ciudad = ciudad;
		this.cod_usr_mod = cod_usr_mod;
		this.peso = peso;
		this.volumen = volumen;
		this.id = id;
		this.validada = validada;
	}

	public String getGuia() {
		return guia;
	}

	public String getDestinatario() {
		return destinatario;
	}

	public String getDireccion() {
		return direccion;
	}

	public String getUnidades() {
		return unidades;
	}

	public String getUnidadesLeidas() {
		return unidades_leidas;
	}

	public String getCiudad() {
		return ciudad;
	}

	public String getCodUsrMod() {
		return cod_usr_mod;
	}

	public String getPeso() {
		return peso;
	}

	public String getVolumen() {
		return volumen;
	}

	public String getId() {
		return id;
	}

	public String getValidada() {
		return validada;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
