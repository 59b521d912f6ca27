// Stand-in for com.cognos.developer.schemas.bibus._3.ParmValueItem of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * One value of a report parameter.
 */
public abstract class ParmValueItem {

	private boolean inclusive;

	/** Whether the value is taken in (true) or left out of the selection. */
	public void setInclusive(boolean inclusive) {
		this.inclusive = inclusive;
	}
}
