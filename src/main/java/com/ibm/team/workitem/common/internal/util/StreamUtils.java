package com.ibm.team.workitem.common.internal.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Helpers for streams: copying a reader to a writer, closing without failing.
 */
public class StreamUtils {

	private static final int BUFFER_SIZE= 8192;

	private StreamUtils() {
	}

	/**
	 * Copies everything the reader gives to the writer; neither is closed.
	 */
	public static void copyStream(Reader reader, Writer writer) throws IOException {
		char[] buffer= new char[BUFFER_SIZE];
		int read;
		while ((read= reader.read(buffer)) != -1) {
			writer.write(buffer, 0, read);
		}
	}

	/**
	 * Closes the stream, if there is one, and ignores a failure to close it.
	 */
	public static void silentClose(Closeable stream) {
		com.ibm.team.calm.foundation.common.internal.StreamUtils.silentClose(stream);
	}
}
