/*
 * Stand-in for ksoap2's HttpTransportSE: a real SOAP 1.1 call over HTTP (POST text/xml with SOAPAction).
 * The value of the response's result element becomes the envelope's response; a SOAP fault is thrown
 * as an IOException carrying its faultstring.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		byte[] peticion = ((SoapSerializationEnvelope) envelope).escribirPeticion().getBytes("UTF-8");
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		con.setFixedLengthStreamingMode(peticion.length);
		try (OutputStream out = con.getOutputStream()) {
			out.write(peticion);
		}
		int codigo = con.getResponseCode();
		InputStream in = codigo >= 400 ? con.getErrorStream() : con.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + codigo);
		}
		ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
		try (InputStream entrada = in) {
			entrada.transferTo(respuesta);
		} finally {
			con.disconnect();
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(respuesta.toByteArray()));
		Element body = (Element) doc.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
		Element contenido = primerHijo(body);
		if (contenido == null) {
			throw new IOException("HTTP " + codigo + ": respuesta SOAP vacía");
		}
		if ("Fault".equals(contenido.getLocalName())) {
			Node texto = contenido.getElementsByTagName("faultstring").item(0);
			// In this stub a fault becomes a plain IOException carrying its faultstring; ksoap2
			// represents faults with its SoapFault type, an IOException subclass, so code catching
			// SoapFault would not see this one.
			throw new IOException(texto == null ? "SOAP Fault" : texto.getTextContent());
		}
		Element resultado = primerHijo(contenido);
		envelope.bodyIn = new SoapPrimitive(resultado == null ? "" : resultado.getTextContent());
	}

	private static Element primerHijo(Node padre) {
		for (Node n = padre == null ? null : padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}
}
