package com.ibm.rdm.fronting.server.common.diff;

/**
 * One difference found between two RDF descriptions of a resource.
 */
public interface IRDFChange {

	/**
	 * @return the URI of the property whose statements differ
	 */
	String getPropertyUri();
}
