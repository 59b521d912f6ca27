// Stand-in for com.cognos.developer.schemas.bibus._3.AsynchDetailReportStatus of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The state of the report run, as a detail of a reply.
 */
public class AsynchDetailReportStatus extends AsynchDetail {

	private final AsynchDetailReportStatusEnum status;

	AsynchDetailReportStatus(AsynchDetailReportStatusEnum status) {
		this.status = status;
	}

	public AsynchDetailReportStatusEnum getStatus() {
		return status;
	}
}
