/*
 * Holds one vehicle dispatch row as the strings it was built with; every field is set once in the
 * constructor and only read back through getters, with no checks or conversion.
 */
package com.raltaza.recoleccion;

public class Despacho {

	private String id;
	private String placa;
	private String cad_regionales;
	private String cod_regionald;
	private String mca_procesado;
	private String foto;
	private String estado;

	/**
	 * Arguments are stored as given, so null or empty values pass straight through to the getters.
	 */
	public Despacho(String id, String placa, String cad_regionales, String cod_regionald,
			String mca_procesado, String foto, String estado) {
		this.id = id;
		this.placa = placa;
		this.cad_regionales = cad_regionales;
		this.cod_regionald = cod_regionald;
		this.mca_procesado = mca_procesado;
		this.foto = foto;
		this.estado = estado;
	}

	public String getId() {
		return id;
	}

	public String getPlaca() {
		return placa;
	}

	public String getCadRegionales() {
		return cad_regionales;
	}

	public String getCodRegionalD() {
		return cod_regionald;
	}

	public String getMcaProcesado() {
		return mca_procesado;
	}

	public String getFoto() {
		return foto;
	}

	public String getEstado() {
		return estado;
	}
}
