// Stand-in for com.cognos.developer.schemas.bibus._3.AsynchRequest of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The request that opened a conversation, which the secondary requests name to go on with it.
 */
public class AsynchRequest {

	private final String conversationContext;

	AsynchRequest(String conversationContext) {
		this.conversationContext = conversationContext;
	}

	String getConversationContext() {
		return conversationContext;
	}
}
