// Stand-in for com.cognos.developer.schemas.bibus._3.AsynchDetailReportOutput of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The output of a report run: its pages (e.g. HTML) and the stored objects they refer to.
 */
public class AsynchDetailReportOutput extends AsynchDetail {

	private final String[] outputPages;
	private final BaseClass[] outputObjects;

	AsynchDetailReportOutput(String[] outputPages, BaseClass[] outputObjects) {
		this.outputPages = outputPages.clone();
		this.outputObjects = outputObjects.clone();
	}

	public String[] getOutputPages() {
		return outputPages.clone();
	}

	public BaseClass[] getOutputObjects() {
		return outputObjects.clone();
	}
}
