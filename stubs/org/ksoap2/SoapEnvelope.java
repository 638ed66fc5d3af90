/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is served by no registry reachable here).
 * Holds the SOAP version, the body to send and the body received; only the members the app calls.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
