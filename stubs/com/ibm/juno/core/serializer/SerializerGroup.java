// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.serializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialisers chosen by media type: the first one added that answers to a type wins.
 */
public class SerializerGroup {

	private final List<Serializer<?>> serializers = new ArrayList<Serializer<?>>();

	/** Adds serialisers ahead of those already in the group. */
	public SerializerGroup append(Serializer<?>... s) {
		for (int i = s.length - 1; i >= 0; i--)
			serializers.add(0, s[i]);
		return this;
	}

	/** Adds serialisers, given as classes with no-argument constructors, ahead of those in the group. */
	public SerializerGroup append(Class<?>... c) throws Exception {
		for (int i = c.length - 1; i >= 0; i--)
			serializers.add(0, (Serializer<?>)c[i].getDeclaredConstructor().newInstance());
		return this;
	}

	public List<Serializer<?>> getSerializers() {
		return serializers;
	}

	/** The serialiser for a media type or an Accept header value, or null if none answers to it. */
	public Serializer<?> getSerializer(String accept) {
		if (accept == null || accept.trim().isEmpty())
			accept = "*/*";
		// The accepted types in order of their q-values.
		List<String[]> types = new ArrayList<String[]>();
		for (String a : accept.split(",")) {
			String[] parts = a.trim().split(";");
			float q = 1f;
			for (int i = 1; i < parts.length; i++) {
				String p = parts[i].trim();
				if (p.startsWith("q="))
					try {
						q = Float.parseFloat(p.substring(2));
					} catch (NumberFormatException e) {
						q = 0f;
					}
			}
			if (q > 0)
				types.add(new String[] { parts[0].trim().toLowerCase(), Float.toString(q) });
		}
		types.sort((x, y) -> Float.compare(Float.parseFloat(y[1]), Float.parseFloat(x[1])));
		for (String[] t : types)
			for (Serializer<?> s : serializers)
				for (String mt : s.getMediaTypes())
					if (matches(t[0], mt.toLowerCase()))
						return s;
		return null;
	}

	private static boolean matches(String accepted, String mediaType) {
		if (accepted.equals("*/*") || accepted.equals("*") || accepted.equals(mediaType))
			return true;
		if (accepted.endsWith("/*"))
			return mediaType.startsWith(accepted.substring(0, accepted.length() - 1));
		return false;
	}
}
