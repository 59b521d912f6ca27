package com.ibm.team.calm.foundation.common.internal;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers of the CALM foundation.
 */
public final class StreamUtils {

	private StreamUtils() {
		// static methods only
	}

	/**
	 * Closes the stream, reader or writer, ignoring a failure to close it; null is ignored too.
	 */
	public static void silentClose(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing more can be done with a stream that fails to close
		}
	}
}
