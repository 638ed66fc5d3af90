/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the SOAP 1.1 request of a SoapObject
 * and keeps the value of the response; only the members the app calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET services (ASMX) expect the parameters in the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return bodyIn;
	}

	public String escribirPeticion() {
		SoapObject metodo = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		sb.append('<').append(metodo.name).append(" xmlns=\"").append(escapar(metodo.namespace)).append("\">");
		for (java.util.Map.Entry<String, Object> p : metodo.propiedades.entrySet()) {
			sb.append('<').append(p.getKey()).append(dotNet ? "" : " xmlns=\"\"").append('>');
			sb.append(escapar(String.valueOf(p.getValue())));
			sb.append("</").append(p.getKey()).append('>');
		}
		sb.append("</").append(metodo.name).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	private static String escapar(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
