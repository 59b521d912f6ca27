// Stand-in for com.cognos.developer.schemas.bibus._3.Output of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A stored output of a report run; its graphics are its children.
 */
public class Output extends BaseClass {

	Output(String searchPath, String storeID) {
		super(searchPath, storeID, false, false);
	}
}
