/*
 * Stand-in for the carousel library's CarouselDataItem (not served by any registry): one image file of the carousel.
 */
package net.pocketmagic.android.carousel;

public class CarouselDataItem {
	private final String imgPath;
	private final String texto;

	public CarouselDataItem(String imgPath, long fecha, String texto) {
		this.imgPath = imgPath;
		this.texto = texto;
	}

	public String getImgPath() {
		return imgPath;
	}

	@Override
	public String toString() {
		return texto;
	}
}
