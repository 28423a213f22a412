package com.zalratra.smartmoneyreminder.classes.imagezoom.graphics;

import android.graphics.Bitmap;

/**
 * Implemented by drawables that can hand back the single bitmap they render.
 */
public interface IBitmapDrawable {
	/**
	 * The bitmap presented by the implementing drawable
	 */
	Bitmap getBitmap();
}
