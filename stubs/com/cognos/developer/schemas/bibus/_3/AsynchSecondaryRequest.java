// Stand-in for com.cognos.developer.schemas.bibus._3.AsynchSecondaryRequest of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A request the conversation may go on with (e.g. wait, getOutput, nextPage).
 */
public class AsynchSecondaryRequest {

	private final String name;

	AsynchSecondaryRequest(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
