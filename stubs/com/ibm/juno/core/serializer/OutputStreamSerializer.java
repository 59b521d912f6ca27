// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.serializer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A serialiser that writes bytes.
 */
public abstract class OutputStreamSerializer extends Serializer<OutputStream> {

	public void serialize(Object o, OutputStream out) throws IOException, SerializeException {
		serialize(o, out, null);
	}

	@Override
	protected abstract void doSerialize(Object o, OutputStream out, SerializerContext ctx) throws IOException, SerializeException;
}
