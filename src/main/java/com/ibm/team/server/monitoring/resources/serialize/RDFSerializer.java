/*
 * Registered with SerializerFactory for ContentType.RDF and created through its implicit
 * no-argument constructor.
 */
package com.ibm.team.server.monitoring.resources.serialize;

import java.io.OutputStream;

public class RDFSerializer implements ISerializer {

	@Override
	public void serialize(Object o, OutputStream out) {
		
	}

	@Override
	public void serialize(Object o, OutputStream out, Options options)
			throws SerializationException {
	}
}
