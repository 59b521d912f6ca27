// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.serializer;

import java.io.IOException;
import java.lang.reflect.Method;

import com.ibm.juno.core.CoreApi;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.annotation.Produces;

/**
 * Writes Java objects out in one format to an output of type W.
 */
public abstract class Serializer<W> extends CoreApi {

	/** The property with the URI that relative URIs in the output are taken against. */
	public static final String relativeUriBase = "Serializer.relativeUriBase";

	@Override
	public Serializer<W> setProperty(String name, Object value) {
		super.setProperty(name, value);
		return this;
	}

	@Override
	public Serializer<W> addFilters(Class<?>... filters) {
		super.addFilters(filters);
		return this;
	}

	/** The media types this serialiser answers to, from its {@link Produces} annotation. */
	public String[] getMediaTypes() {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			Produces p = c.getAnnotation(Produces.class);
			if (p != null) {
				java.util.List<String> l = new java.util.ArrayList<String>();
				for (String v : p.value())
					for (String s : v.split(","))
						if (!s.trim().isEmpty())
							l.add(s.trim());
				return l.toArray(new String[l.size()]);
			}
		}
		return new String[0];
	}

	/** The content type written on the response: the annotation's contentType, else its first media type. */
	public String getResponseContentType() {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			Produces p = c.getAnnotation(Produces.class);
			if (p != null)
				return p.contentType().isEmpty() ? getMediaTypes()[0] : p.contentType();
		}
		return null;
	}

	/** Headers to put on a response that this serialiser writes. */
	public ObjectMap getResponseHeaders(ObjectMap properties) {
		return new ObjectMap();
	}

	/** A context for one serialisation, with this serialiser's properties overridden by the given ones. */
	public SerializerContext createContext(ObjectMap properties, Method javaMethod) {
		ObjectMap p = new ObjectMap(getProperties());
		if (properties != null)
			p.putAll(properties);
		return new SerializerContext(getBeanContext(), p, javaMethod);
	}

	/** Writes the object to the output, which must be of this serialiser's output type. */
	@SuppressWarnings("unchecked")
	public void serialize(Object o, Object out, SerializerContext ctx) throws IOException, SerializeException {
		doSerialize(o, (W)out, ctx == null ? createContext(null, null) : ctx);
	}

	protected abstract void doSerialize(Object o, W out, SerializerContext ctx) throws IOException, SerializeException;
}
