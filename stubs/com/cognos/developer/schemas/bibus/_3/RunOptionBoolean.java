// Stand-in for com.cognos.developer.schemas.bibus._3.RunOptionBoolean of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A run option with a boolean value.
 */
public class RunOptionBoolean extends Option {

	private RunOptionEnum name;
	private boolean value;

	public void setName(RunOptionEnum name) {
		this.name = name;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
