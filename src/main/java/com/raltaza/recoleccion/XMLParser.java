package com.raltaza.recoleccion;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLParser {

	/* Convierte la respuesta del servicio en un documento; una respuesta que no es XML da un documento vacío */
	public Document getDomElement(String xml) {
		DocumentBuilder db;
		try {
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		try {
			return db.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return db.newDocument();
		}
	}

	/* Texto del elemento hijo con ese nombre, "" cuando no viene (columna nula) */
	public String getValue(Element item, String str) {
		Node n = item.getElementsByTagName(str).item(0);
		return n == null ? "" : n.getTextContent();
	}
}
