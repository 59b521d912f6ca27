// Stand-in for com.cognos.developer.schemas.bibus._3.AsynchOptionEnum of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The names of the options of an asynchronous conversation.
 */
public final class AsynchOptionEnum extends EnumValue {

	public static final AsynchOptionEnum alwaysIncludePrimaryRequest = new AsynchOptionEnum("alwaysIncludePrimaryRequest"); //$NON-NLS-1$

	private AsynchOptionEnum(String value) {
		super(value);
	}
}
