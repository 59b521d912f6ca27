// Stand-in for com.cognos.developer.schemas.bibus._3.AsynchDetailParameters of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The parameters of a report, as a detail of a reply.
 */
public class AsynchDetailParameters extends AsynchDetail {

	private final BaseParameter[] parameters;

	AsynchDetailParameters(BaseParameter[] parameters) {
		this.parameters = parameters.clone();
	}

	public BaseParameter[] getParameters() {
		return parameters.clone();
	}
}
