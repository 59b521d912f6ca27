// Stand-in for com.cognos.developer.schemas.bibus._3.AsynchDetailReportStatusEnum of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The state of a report run, as a detail of a reply.
 */
public final class AsynchDetailReportStatusEnum extends EnumValue {

	public static final AsynchDetailReportStatusEnum responseReady = new AsynchDetailReportStatusEnum("responseReady"); //$NON-NLS-1$
	public static final AsynchDetailReportStatusEnum prompting = new AsynchDetailReportStatusEnum("prompting"); //$NON-NLS-1$

	private AsynchDetailReportStatusEnum(String value) {
		super(value);
	}
}
