// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.serializer;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * A serialiser that writes text.
 */
public abstract class WriterSerializer extends Serializer<Writer> {

	public void serialize(Object o, Writer out) throws IOException, SerializeException {
		serialize(o, out, null);
	}

	/** The object written out as a string. */
	public String serialize(Object o) throws SerializeException {
		StringWriter w = new StringWriter();
		try {
			serialize(o, w, null);
		} catch (IOException e) {
			throw new SerializeException(e);
		}
		return w.toString();
	}

	/** Like {@link #serialize(Object)}, but a failure is thrown unchecked. */
	public String toString(Object o) {
		try {
			return serialize(o);
		} catch (SerializeException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
