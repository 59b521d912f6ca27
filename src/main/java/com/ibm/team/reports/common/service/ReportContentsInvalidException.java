/*
 * Reports invalid report contents as a TeamRepositoryException whose text combines two localized
 * strings with the caller's detail.
 */
package com.ibm.team.reports.common.service;

import com.ibm.team.reports.common.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

public class ReportContentsInvalidException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ReportContentsInvalidException(String message) {
		// Message layout is the first string, a space, the second string, a colon, a space, then
		// the detail.
		super(Messages.getString("ReportContentsInvalidException.0") + ' ' + Messages.getString("ReportContentsInvalidException.1") + ':' + ' ' + message);
	}

}
