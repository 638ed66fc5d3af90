/*
 * Carries nine string values for one guide record, all set together by the constructor and each
 * read and replaced through its own getter and setter. Nothing is parsed, validated or derived, so
 * counts such as num_unidades and num_unidades_leidas stay text, and comparing them is up to
 * callers.
 */
package com.raltaza.recoleccion;

public class Guia {
	
	private String guia;
	private String num_unidades;
	private String num_unidades_leidas;
	private String destinatario;
	private String bolsa;
	private String dice_contener;
	private String nom_servicio;
	/**
	 * Both dates are stored as plain text, and no format is enforced.
	 */
	private String fec_captura;
	private String fec_leida;

	// Constructor
	public Guia(String guia, String num_unidades, String num_unidades_leidas,
			String destinatario, String bolsa, String dice_contener,
			String nom_servicio, String fec_captura, String fec_leida) {
		
		// Arguments are assigned in declaration order. Because all nine are Strings, swapping two
		// arguments at a call site still compiles and silently stores values in the wrong fields.
		this.guia = guia;
		this.num_unidades = num_unidades;
		this.num_unidades_leidas = num_unidades_leidas;
		this.destinatario = destinatario;
		this.bolsa = bolsa;
		this.dice_contener = dice_contener;
		this.nom_servicio = nom_servicio;
		this.fec_captura = fec_captura;
		this.fec_leida = fec_leida;
	}

	// Getter methods
	public String getGuia() {
		return guia;
	}

	// Setter methods
	public void setGuia(String guia) {
		this.guia = guia;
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
	
		/**
		 * The matching setter is spelled setNumUnidades_Leidas, unlike this getter, so callers
		 * must use that exact name.
		 */
		public String getNum_Unidades_Leidas()
		{
			return num_unidades_leidas;
		}
		

		// Setter methods
		public void setNumUnidades_Leidas(String num_unidades_leidas)
		{
			this.num_unidades_leidas = num_unidades_leidas;
		}
		
		public String getDestinatario() {
			return destinatario;
		}

		public void setDestinatario(String destinatario) {
			this.destinatario = destinatario;
		}

		
		public String getBolsa() {
			return bolsa;
		}

		public void setBolsa(String bolsa) {
			this.bolsa = bolsa;
		}

		/**
		 * getDiceContener and setDiceContener map to the field dice_contener. The other accessors
		 * below follow the same camel-case pattern for nom_servicio, fec_captura and fec_leida.
		 */
		public String getDiceContener() {
			return dice_contener;
		}

		public void setDiceContener(String dice_contener) {
			this.dice_contener = dice_contener;
		}

		public String getNomServicio() {
			return nom_servicio;
		}

		public void setNomServicio(String nom_servicio) {
			this.nom_servicio = nom_servicio;
		}
		
		public String getFecCaptura() {
			return fec_captura;
		}

		public void setFecCaptura(String fec_captura) {
			this.fec_captura = fec_captura;
		}
		
		public String getFecLeida() {
			return fec_leida;
		}

		public void setFecLeida(String fec_leida) {
			this.fec_leida = fec_leida;
		}
	
}
