/*
 * Stand-in for the carousel library's CarouselView (not served by any registry): a Gallery.
 */
package net.pocketmagic.android.carousel;

import android.content.Context;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class CarouselView extends Gallery {
	public CarouselView(Context context) {
		super(context);
	}
}
