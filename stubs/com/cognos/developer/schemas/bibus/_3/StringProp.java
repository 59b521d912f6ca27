// Stand-in for com.cognos.developer.schemas.bibus._3.StringProp of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A string property of an object of the content store.
 */
public class StringProp {

	private final String value;

	StringProp(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
