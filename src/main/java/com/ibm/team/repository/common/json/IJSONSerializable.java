package com.ibm.team.repository.common.json;

import java.io.IOException;
import java.io.Writer;

/**
 * A value that writes itself as JSON text.
 */
public interface IJSONSerializable {

	/**
	 * Writes this value as compact JSON text.
	 */
	default void serialize(Writer writer) throws IOException {
		serialize(writer, false);
	}

	/**
	 * Writes this value as JSON text, indented over several lines when verbose.
	 */
	default void serialize(Writer writer, boolean verbose) throws IOException {
		JSONWriter.write(writer, this, verbose, 0);
		writer.flush();
	}

	/**
	 * @return this value as JSON text, indented over several lines when verbose
	 */
	default String toString(boolean verbose) {
		return JSONWriter.toText(this, verbose);
	}
}
