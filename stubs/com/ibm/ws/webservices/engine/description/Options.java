// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.description;

import java.util.HashMap;
import java.util.Map;

/** The named options (build number, part names, message names ...) that a description carries. */
class Options {

	private final Map<String, Object> options = new HashMap<String, Object>();

	synchronized void set(String name, Object value) {
		options.put(name, value);
	}

}
