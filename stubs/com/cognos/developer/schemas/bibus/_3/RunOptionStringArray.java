// Stand-in for com.cognos.developer.schemas.bibus._3.RunOptionStringArray of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A run option with a list of strings (e.g. the output formats).
 */
public class RunOptionStringArray extends Option {

	private RunOptionEnum name;
	private String[] value;

	public void setName(RunOptionEnum name) {
		this.name = name;
	}

	public void setValue(String[] value) {
		this.value = value.clone();
	}
}
