package com.raltaza.recoleccion;

import java.io.File;

public class FileUtil {

	/* Borra todo lo que hay dentro de la carpeta, la carpeta queda */
	public static void deleteContentDirectory(String path) {
		File[] archivos = new File(path).listFiles();
		if (archivos == null) {
			return;
		}
		for (File archivo : archivos) {
			if (archivo.isDirectory()) {
				deleteContentDirectory(archivo.getPath());
			}
			archivo.delete();
		}
	}

	/* Nombre del archivo sin carpeta ni extension */
	public static String getName(String path) {
		String nombre = new File(path).getName();
		int punto = nombre.lastIndexOf('.');
		return punto > 0 ? nombre.substring(0, punto) : nombre;
	}

	public static boolean filexists(String path) {
		return new File(path).isFile();
	}
}
