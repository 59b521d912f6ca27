package com.ibm.team.enterprise.metadata.common.query.util;

/**
 * One property (element name and text) to be written under a resource element of the RDF/XML
 * form of a query.
 */
public class KeyValue {

	public final String key;

	public final String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
