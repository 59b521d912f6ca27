// Stand-in for com.cognos.developer.schemas.bibus._3.RunOptionAnyURI of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A run option whose value is a URI.
 */
public class RunOptionAnyURI extends Option {

	private RunOptionEnum name;
	private String value;

	public void setName(RunOptionEnum name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
