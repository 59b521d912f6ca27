/*
 * Maps each content type to a serializer class in a static registry, preloaded with RDF and
 * Turtle, and builds a new serializer instance on every getSerializer call.
 */
package com.ibm.team.server.monitoring.resources.serialize;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class SerializerFactory {
	
	private static Map<ContentType, Class<? extends ISerializer>> serializerRegistry = 
			new HashMap<ContentType, Class<? extends ISerializer>>();
	
	static {
		registerSerializer(ContentType.RDF, RDFSerializer.class);
		registerSerializer(ContentType.TURTLE, TurtleSerializer.class);
	}
	
	/**
	 * Registering a type again replaces its earlier class.
	 */
	public static void registerSerializer(ContentType type, Class<? extends ISerializer> serializer) {
		
		serializerRegistry.put(type, serializer);
	}
	
	public static final ISerializer getSerializer(ContentType type) 
			 throws UnknownContentTypeException, SerializationException {
		
		Class<? extends ISerializer> clazz = serializerRegistry.get(type);
		
		if (clazz == null) {
			throw new UnknownContentTypeException(MessageFormat.format("The content type \"{0}\" is unknown.  There is no serializer available", type));
		}
		
		try {
			// Needs an accessible no-argument constructor; any failure to create the instance is
			// wrapped in SerializationException.
			return clazz.newInstance();
		} catch (Exception e) {
			throw new SerializationException(
				"Error occurred creating a new serializer",
				e);
		}
	}

}
