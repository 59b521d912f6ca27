/*
 * Signals a report descriptor conflict, optionally marking the message as a report id.
 */
package com.ibm.team.reports.common.service;

import com.ibm.team.reports.common.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

public final class ReportDescriptorConflictException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ReportDescriptorConflictException(String message) {
		// The given message is used unchanged.
		this(message, false);
	}

	public ReportDescriptorConflictException(String message, boolean isReportId) {
		// When isReportId is true, a space and a localized string follow the message.
		super(!isReportId ? message : message + ' ' + Messages.getString("ReportDescriptorConflictException.0")); //$NON-NLS-1$
	}
}
