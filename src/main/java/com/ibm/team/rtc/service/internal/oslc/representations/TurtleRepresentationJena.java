/*
 * Serializes an RDF model as Turtle by passing its content type and writer format name to
 * JenaRepresentation, together with the status code and headers.
 */
package com.ibm.team.rtc.service.internal.oslc.representations;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.rtc.service.oslc.util.Pair;

public final class TurtleRepresentationJena extends JenaRepresentation {

	public final static String CONTENT_TYPE = ContentType.TURTLE.getValue() + "; charset=utf-8"; //$NON-NLS-1$
	private final static String TURTLE = "TURTLE"; //$NON-NLS-1$

	public TurtleRepresentationJena(Model model, int statusCode,
			Iterable<Pair<String, String>> resultHeaders) {
		super(model, CONTENT_TYPE, TURTLE, statusCode, resultHeaders);
	}

}
