// Stand-in for com.cognos.developer.schemas.bibus._3.CAM of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The authentication part of the request header: the action asked for (e.g. logonAs).
 */
public class CAM {

	private String action;

	public void setAction(String action) {
		this.action = action;
	}
}
