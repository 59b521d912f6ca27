// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.plaintext;

import java.io.IOException;
import java.io.Writer;

import com.ibm.juno.core.annotation.Produces;
import com.ibm.juno.core.serializer.SerializerContext;
import com.ibm.juno.core.serializer.WriterSerializer;

/**
 * Writes an object as its {@code toString()}.
 */
@Produces("text/plain")
public class PlainTextSerializer extends WriterSerializer {

	@Override
	protected void doSerialize(Object o, Writer out, SerializerContext ctx) throws IOException {
		out.write(o == null ? "null" : o.toString());
		out.flush();
	}
}
