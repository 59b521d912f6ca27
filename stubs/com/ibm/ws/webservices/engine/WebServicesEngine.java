// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine;

import com.ibm.ws.webservices.engine.encoding.TypeMapping;

import java.util.HashMap;
import java.util.Map;

/** The engine that a client service's message contexts belong to: it holds the type mappings of each encoding style. */
public class WebServicesEngine {

	private final Map<String, TypeMapping> typeMappings = new HashMap<String, TypeMapping>();

	/** The type mapping of this encoding style ("" for literal), made on first use. */
	public synchronized TypeMapping getTypeMapping(String encodingStyle) {
		String style = encodingStyle == null ? "" : encodingStyle; //$NON-NLS-1$
		TypeMapping tm = typeMappings.get(style);
		if (tm == null) {
			tm = new TypeMapping(style);
			typeMappings.put(style, tm);
		}
		return tm;
	}
}
