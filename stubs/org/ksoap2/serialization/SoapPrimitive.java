/*
 * Stand-in for ksoap2's SoapPrimitive: the text value of a SOAP response element.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String valor;

	public SoapPrimitive(String valor) {
		this.valor = valor;
	}

	@Override
	public String toString() {
		return valor;
	}
}
