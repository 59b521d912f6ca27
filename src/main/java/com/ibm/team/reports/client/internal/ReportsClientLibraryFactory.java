/*
 * Supplies the reports client library: each call to createClientLibrary builds a new ReportManager
 * bound to the given client library context, with no caching between calls.
 */
package com.ibm.team.reports.client.internal;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * The client library factory for the ReportsClientLibrary.
 * 
 */
public class ReportsClientLibraryFactory extends ClientLibraryFactory {

	public Object createClientLibrary(IClientLibraryContext context) {
		return new ReportManager(context);
	}

}
