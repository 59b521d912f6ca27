// Stand-in for com.cognos.developer.schemas.bibus._3.AsynchOptionBoolean of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * An option of the asynchronous conversation with a boolean value.
 */
public class AsynchOptionBoolean extends Option {

	private AsynchOptionEnum name;
	private boolean value;

	public void setName(AsynchOptionEnum name) {
		this.name = name;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
