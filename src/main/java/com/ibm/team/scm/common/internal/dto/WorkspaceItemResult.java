package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.IItem;

/**
 * The answer to an operation that makes one item in a workspace: the item, and the new state of
 * the workspace.
 */
public interface WorkspaceItemResult {

	IItem getItem();

	WorkspaceRefreshResult getRefreshResult();

	/**
	 * Clears the item from the result, once the caller has taken it out.
	 */
	void unsetItem();
}
