// Stand-in for com.cognos.developer.schemas.bibus._3.SearchPathSingleObject of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A search path that names one object of the content store, e.g. /content/folder[@name='Sales']/report[@name='Q1'].
 */
public class SearchPathSingleObject {

	private String value;

	public void set_value(String value) {
		this.value = value;
	}

	String get_value() {
		return value;
	}
}
