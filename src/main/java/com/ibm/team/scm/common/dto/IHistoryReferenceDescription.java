package com.ibm.team.scm.common.dto;

import com.ibm.team.scm.common.IHistoryReference;

/**
 * The result of IWorkspaceManager.getHistoryDescription.
 */
public interface IHistoryReferenceDescription {

	/**
	 * @return the history reference that the description leads to
	 */
	IHistoryReference getHistoryReference();
}
