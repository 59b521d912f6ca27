// Stand-in for com.cognos.developer.schemas.bibus._3.SimpleParmValueItem of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A single value of a report parameter: the value used in the query and the one displayed.
 */
public class SimpleParmValueItem extends ParmValueItem {

	private String use;
	private String display;

	public void setUse(String use) {
		this.use = use;
	}

	public void setDisplay(String display) {
		this.display = display;
	}
}
