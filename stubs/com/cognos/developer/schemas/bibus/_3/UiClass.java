// Stand-in for com.cognos.developer.schemas.bibus._3.UiClass of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * An object of the content store that users see: a folder, package, report or report view.
 */
public class UiClass extends BaseClass {

	UiClass(String searchPath, String storeID, boolean hidden, boolean disabled) {
		super(searchPath, storeID, hidden, disabled);
	}
}
