// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.xml;

import java.io.IOException;
import java.io.Writer;

import com.ibm.juno.core.annotation.Produces;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.SerializerContext;

/**
 * Writes objects as an XML document: {@link XmlSerializer}'s output after an XML declaration.
 */
@Produces({"text/xml", "application/xml"})
public class XmlDocSerializer extends XmlSerializer {

	/** Without the namespace of the bean's package. */
	@Produces(value = "text/xml+simple", contentType = "text/xml")
	public static class Simple extends XmlDocSerializer {
		public Simple() {
			setProperty("XmlSerializer.enableNamespaces", false);
		}
	}

	@Override
	protected void doSerialize(Object o, Writer out, SerializerContext ctx) throws IOException, SerializeException {
		writeDocument(o, out, ctx, true);
	}
}
