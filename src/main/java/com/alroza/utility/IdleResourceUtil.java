package com.alroza.utility;

import java.io.Closeable;
import java.io.IOException;

/**
 * Releases streams, readers and writers in finally blocks.
 */
public class IdleResourceUtil {

	/**
	 * Closes the resource quietly; null or an already closed resource is ignored.
	 * @param resource the resource to close, may be null
	 */
	public void cleanUp(Closeable resource) {
		// A null resource returns at once, so finally blocks can pass streams that were never
		// opened.
		if (resource == null)
			return;
		try {
			resource.close();
		} catch (IOException e) {
			// A failed close is only logged, so one failing stream does not stop the next cleanUp
			// call.
			Logger.println(e);
		}
	}
}
