/*
 * Gathers the messages of RDF parse errors and fatal errors into a single report, with one message
 * per line, and drops warnings.
 */
package com.ibm.team.dashboard.service.internal.util;

import com.hp.hpl.jena.rdf.model.RDFErrorHandler;

public class ReportingErrorHandler implements RDFErrorHandler {
	
	/**
	 * Stays null until the first error arrives, which is how hasErrors tells that none was seen.
	 */
	private StringBuilder builder;

	@Override
	public void error(Exception e) {
		logException(e);
	}

	@Override
	public void fatalError(Exception e) {
		logException(e);
	}

	@Override
	public void warning(Exception e) {
		// ignore
	}
	
	public boolean hasErrors() {
		if (builder != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Call this only after hasErrors returns true, because the builder is null before any error.
	 */
	public String getErrorReport() {
		return builder.toString();
	}
	
	private void logException(Exception e) {
		if (builder == null) {
			builder = new StringBuilder();
		}
		if (builder.length() > 0) {
			builder.append('\n');
		}
		builder.append(e.getMessage());
	}

}
