package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

/**
 * Thrown where a comparison of two workspaces failed; its data is the sync report of the last
 * comparison made, where there is one.
 */
public class CompareWorkspacesException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public CompareWorkspacesException(String message) {
		super(message);
	}

	/**
	 * @return the sync report set as the data of this exception, or null
	 */
	public IChangeHistorySyncReport getSyncReport() {
		Object data = getData();
		return data instanceof IChangeHistorySyncReport ? (IChangeHistorySyncReport) data : null;
	}
}
