package com.nd.common.utils.io;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

	/**
	 * Closes the stream quietly; null is allowed.
	 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
