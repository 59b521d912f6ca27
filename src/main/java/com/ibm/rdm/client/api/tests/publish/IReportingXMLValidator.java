package com.ibm.rdm.client.api.tests.publish;

import org.w3c.dom.Document;

/**
 * The method returns nothing, so a failed check can only be reported by throwing an exception to
 * the caller.
 */
public interface IReportingXMLValidator {

	/**
	 * Validate that the XML document adheres to the
	 * expected structure with the expected values
	 */
	void validateDocument(Document doc) throws Exception;
}
