/*
 * Bitmap helpers that return new bitmaps and leave the source bitmap as it is.
 */
package com.zalratra.yellibbaselibrary;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class YELBitmap {
    /**
     * Scales the bitmap down to fit within pMaxWidth by pMaxHeight, keeping its aspect ratio. A
     * bitmap that already fits is returned as it is; it is never enlarged.
     */
    public static Bitmap getSmartResizeBitmap(Bitmap pBitmap, int pMaxWidth, int pMaxHeight) {
        int width = pBitmap.getWidth();
        int height = pBitmap.getHeight();
        if (width <= pMaxWidth && height <= pMaxHeight) return pBitmap;

        float scale = Math.min((float) pMaxWidth / width, (float) pMaxHeight / height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(pBitmap, newWidth, newHeight, true);
    }

    /**
     * A new bitmap turned clockwise by pDegrees; 90 swaps width and height.
     */
    public static Bitmap rotate(Bitmap pBitmap, int pDegrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(pDegrees);
        return Bitmap.createBitmap(pBitmap, 0, 0, pBitmap.getWidth(), pBitmap.getHeight(), matrix, true);
    }
}
