package com.zalratra.yellibvolley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Gives every YELVolley the same request queue and image loader. Both are created on first use
 * from the application context and then shared by all instances in the process.
 */
public class YELAppController {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	Context mContext;

	public YELAppController(Context pContext) {
		mContext = pContext.getApplicationContext();
	}

	public RequestQueue getRequestQueue() {
		synchronized (YELAppController.class) {
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(mContext);
			}
			return mRequestQueue;
		}
	}

	public ImageLoader getImageLoader() {
		synchronized (YELAppController.class) {
			if (mImageLoader == null) {
				mImageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
			}
			return mImageLoader;
		}
	}

	/**
	 * Tags the request so it can be cancelled with getRequestQueue().cancelAll(pTag).
	 */
	public <T> void addToRequestQueue(Request<T> pRequest, String pTag) {
		pRequest.setTag(pTag);
		getRequestQueue().add(pRequest);
	}

	/**
	 * Memory cache for the image loader, sized to an eighth of the heap and counted in kilobytes.
	 */
	private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
		BitmapCache() {
			super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
