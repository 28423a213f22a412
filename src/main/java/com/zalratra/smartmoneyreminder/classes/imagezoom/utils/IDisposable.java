package com.zalratra.smartmoneyreminder.classes.imagezoom.utils;

/**
 * Implemented by objects that hold resources which must be released explicitly.
 */
public interface IDisposable {
	/**
	 * Disposes of the object
	 */
	void dispose();
}
