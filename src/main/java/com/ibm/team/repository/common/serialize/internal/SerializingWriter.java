package com.ibm.team.repository.common.serialize.internal;

import java.io.IOException;
import java.io.Writer;

/**
 * The writer serializers write through. It writes the text compactly: {@link #indent()} and
 * {@link #nl()} write nothing here, and write indentation and line breaks in
 * {@link SerializingWriterVerbose}. The depth of indentation is kept in
 * {@link #indent}, raised by {@link #indentPush()} and lowered by {@link #indentPop()}.
 */
public class SerializingWriter extends Writer {

	private final Writer writer;

	/** the current depth of indentation, in levels */
	protected int indent;

	public SerializingWriter(Writer writer) {
		this.writer = writer;
	}

	/**
	 * @return whether indentation, line breaks and spaces are written
	 */
	public boolean isVerbose() {
		return false;
	}

	/**
	 * Writes the indentation of the current depth (nothing when not verbose).
	 */
	public void indent() throws IOException {
		// compact output: no indentation
	}

	/**
	 * Writes a line break (nothing when not verbose).
	 */
	public void nl() throws IOException {
		// compact output: no line breaks
	}

	/**
	 * Goes one level deeper.
	 */
	public void indentPush() {
		indent++;
	}

	/**
	 * Goes one level back up.
	 */
	public void indentPop() {
		if (indent > 0) {
			indent--;
		}
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		writer.write(cbuf, off, len);
	}

	@Override
	public void write(String str) throws IOException {
		writer.write(str);
	}

	/**
	 * Flushes what was written to the underlying writer, and that writer too.
	 */
	@Override
	public void flush() throws IOException {
		writer.flush();
	}

	/**
	 * Flushes; the underlying writer belongs to the caller and stays open.
	 */
	@Override
	public void close() throws IOException {
		writer.flush();
	}
}
