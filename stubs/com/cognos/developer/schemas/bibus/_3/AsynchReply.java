// Stand-in for com.cognos.developer.schemas.bibus._3.AsynchReply of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A reply of the report service: the state of the conversation, its details, the requests it may
 * go on with and the primary request that names it.
 */
public class AsynchReply {

	private final AsynchReplyStatusEnum status;
	private final AsynchDetail[] details;
	private final AsynchSecondaryRequest[] secondaryRequests;
	private final AsynchRequest primaryRequest;

	AsynchReply(AsynchReplyStatusEnum status, AsynchDetail[] details, AsynchSecondaryRequest[] secondaryRequests,
			AsynchRequest primaryRequest) {
		this.status = status;
		this.details = details.clone();
		this.secondaryRequests = secondaryRequests.clone();
		this.primaryRequest = primaryRequest;
	}

	public AsynchReplyStatusEnum getStatus() {
		return status;
	}

	public AsynchDetail[] getDetails() {
		return details.clone();
	}

	public AsynchSecondaryRequest[] getSecondaryRequests() {
		return secondaryRequests.clone();
	}

	public AsynchRequest getPrimaryRequest() {
		return primaryRequest;
	}
}
