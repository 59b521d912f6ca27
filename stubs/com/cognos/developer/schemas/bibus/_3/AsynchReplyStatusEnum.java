// Stand-in for com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The state of an asynchronous conversation with the report service.
 */
public final class AsynchReplyStatusEnum extends EnumValue {

	public static final AsynchReplyStatusEnum working = new AsynchReplyStatusEnum("working"); //$NON-NLS-1$
	public static final AsynchReplyStatusEnum stillWorking = new AsynchReplyStatusEnum("stillWorking"); //$NON-NLS-1$
	public static final AsynchReplyStatusEnum complete = new AsynchReplyStatusEnum("complete"); //$NON-NLS-1$
	public static final AsynchReplyStatusEnum conversationComplete = new AsynchReplyStatusEnum("conversationComplete"); //$NON-NLS-1$

	private AsynchReplyStatusEnum(String value) {
		super(value);
	}
}
