/*
 * Scales a bitmap to fit a configured box and writes it compressed into a saved_images folder
 * under a configured directory. The builder's setters write into one shared instance that build
 * returns, so all settings, the format above all, must be set before compressToFile is called.
 */
package com.raltaza.recoleccion;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Compressor {

	private float maxWidth;
	private float maxHeight;
	private int quality;
	private Bitmap.CompressFormat compressFormat;
	private String destinationDirectoryPath;

	/* Reduce la imagen a maxWidth x maxHeight sin deformarla y la guarda en <destino>/saved_images/<prefijo><nombre>.<formato> */
	public void compressToFile(Context context, Bitmap bitmap, String prefijo, String nombre) {
		// Capped at 1 so images are never enlarged: 4000x3000 in an 800x600 box gives 0.2 and
		// 800x600, while 400x300 keeps its size; an unset box of 0 ends as 1x1 through the
		// Math.max below.
		float escala = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
		Bitmap reducida = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * escala)),
				Math.max(1, Math.round(bitmap.getHeight() * escala)), true);
		File carpeta = new File(destinationDirectoryPath, "saved_images");
		carpeta.mkdirs();
		File archivo = new File(carpeta, prefijo + nombre + "." + compressFormat.name().toLowerCase());
		// A failed open or write is only printed, so the caller gets no sign of it.
		try (FileOutputStream out = new FileOutputStream(archivo)) {
			reducida.compress(compressFormat, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static class Builder {
		private final Compressor compressor = new Compressor();

		public Builder(Context context) {
		}

		public Builder setMaxWidth(float maxWidth) {
			compressor.maxWidth = maxWidth;
			return this;
		}

		public Builder setMaxHeight(float maxHeight) {
			compressor.maxHeight = maxHeight;
			return this;
		}

		public Builder setQuality(int quality) {
			compressor.quality = quality;
			return this;
		}

		public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
			compressor.compressFormat = compressFormat;
			return this;
		}

		public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
			compressor.destinationDirectoryPath = destinationDirectoryPath;
			return this;
		}

		public Compressor build() {
			return compressor;
		}
	}
}
