/*
 * Callbacks an activity implements so JSONParser can report progress and completion.
 */
package com.raltaza.recoleccion;

public interface InterfazParseo 
{
	public void avisaActualizaciones(String texto);
	public void avisaYaAcabo(Boolean acaboBien);
}
