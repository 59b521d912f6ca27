// Stand-in for com.cognos.developer.schemas.bibus._3.BooleanProp of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A boolean property of an object of the content store.
 */
public class BooleanProp {

	private final boolean value;

	BooleanProp(boolean value) {
		this.value = value;
	}

	public boolean isValue() {
		return value;
	}
}
