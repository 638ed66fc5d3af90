package com.raltaza.recoleccion;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Compressor {

	private float maxWidth = 612.0f;
	private float maxHeight = 816.0f;
	private int quality = 80;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private String destinationDirectoryPath;

	/* Reduce la imagen a maxWidth x maxHeight sin deformarla y la guarda en <destino>/saved_images/<prefijo><nombre>.<formato> */
	public File compressToFile(Context context, Bitmap bitmap, String prefijo, String nombre) {
		float escala = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
		Bitmap reducida = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * escala)),
				Math.max(1, Math.round(bitmap.getHeight() * escala)), true);
		String destino = destinationDirectoryPath != null ? destinationDirectoryPath : context.getFilesDir().getAbsolutePath();
		File carpeta = new File(destino, "saved_images");
		carpeta.mkdirs();
		File archivo = new File(carpeta, prefijo + nombre + "." + compressFormat.name().toLowerCase());
		try (FileOutputStream out = new FileOutputStream(archivo)) {
			reducida.compress(compressFormat, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return archivo;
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
