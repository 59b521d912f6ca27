package com.ibm.rqm.integration.common;

import org.w3c.dom.Document;

/**
 * Adds to the XML schema of a namespace before the integration service sends it.
 */
public interface ISchemaEnhancer {

	/**
	 * Changes the schema document in place.
	 */
	void enhance(Document schema);
}
