// Stand-in for com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A search path that may name several objects of the content store.
 */
public class SearchPathMultipleObject {

	private String value;

	public void set_value(String value) {
		this.value = value;
	}

	String get_value() {
		return value;
	}
}
