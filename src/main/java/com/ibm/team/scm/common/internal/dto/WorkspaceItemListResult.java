package com.ibm.team.scm.common.internal.dto;

import java.util.List;

import com.ibm.team.repository.common.IItem;

/**
 * The answer to an operation that makes or changes items in a workspace (baselines, snapshots,
 * change sets): the items, and the new state of the workspace.
 */
public interface WorkspaceItemListResult {

	List<IItem> getItems();

	void unsetItems();

	WorkspaceRefreshResult getRefreshResult();
}
