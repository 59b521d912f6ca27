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
	void serialize(Writer writer) throws IOException;

	/**
	 * Writes this value as JSON text, indented over several lines when verbose.
	 */
	void serialize(Writer writer, boolean verbose) throws IOException;

	/**
	 * @return this value as JSON text, indented over several lines when verbose
	 */
	String toString(boolean verbose);
}
