/*
 * Adds readable layout: indent writes three spaces per level of the inherited indent counter, nl
 * and space emit a newline or a space, and isVerbose reports true.
 */
package com.ibm.team.repository.common.serialize.internal;

import java.io.IOException;
import java.io.Writer;

/**
 * A SerializingWriter that writes indentation, line breaks and spaces.
 */

public class SerializingWriterVerbose extends SerializingWriter{

	public SerializingWriterVerbose(Writer writer) {
		super(writer);
	}

	@Override
	public boolean isVerbose(){
		return true;
	}
	
	public void indent() throws IOException {
		for (int i = 0; i < indent; i++)
			this.write("   ");
	}

	public void nl() throws IOException {
		this.write(String.valueOf('\n'));
	}

	public void space() throws IOException {
		this.write(String.valueOf(' '));
	}
}
