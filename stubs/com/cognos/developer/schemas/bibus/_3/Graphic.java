// Stand-in for com.cognos.developer.schemas.bibus._3.Graphic of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A graphic (e.g. a chart image) of a report output, with its data.
 */
public class Graphic extends BaseClass {

	private final Base64Prop data;

	Graphic(String searchPath, String storeID, byte[] data) {
		super(searchPath, storeID, false, false);
		this.data = new Base64Prop(data);
	}

	public Base64Prop getData() {
		return data;
	}
}
