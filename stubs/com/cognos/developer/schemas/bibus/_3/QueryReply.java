// Stand-in for com.cognos.developer.schemas.bibus._3.QueryReply of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The objects one content query found.
 */
public class QueryReply {

	private final BaseClass[] queryResult;

	QueryReply(BaseClass[] queryResult) {
		this.queryResult = queryResult;
	}

	public BaseClass[] getQueryResult() {
		return queryResult.clone();
	}
}
