/*
 * Gives a block parser a view of the dump that stops at the section's blank line. readLine returns
 * null both at the end of input and at a whitespace-only line, and only the blank line sets the
 * flag that parse checks afterwards.
 */
package com.ibm.team.filesystem.cli.tools.dump;

import java.io.IOException;
import java.io.LineNumberReader;

public class SectioningLineNumberReader {

	private final LineNumberReader wrapped;

	private boolean foundSectionTerminator = false;

	SectioningLineNumberReader(LineNumberReader r) {
		this.wrapped = r;
	}

	public String readLine() throws IOException {
		String line = wrapped.readLine();
		if (line == null) {
			return null;
		}
		if (line.trim().length() == 0) {
			foundSectionTerminator = true;
			return null;
		}
		return line;
	}

	public int getLineNumber() {
		return wrapped.getLineNumber();
	}

	boolean foundSectionTerminator() {
		return foundSectionTerminator;
	}
}
