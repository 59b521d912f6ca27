package com.ibm.team.scm.common.internal.dto;

import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;

/**
 * The result of IWorkspaceConnection.fetchChangeHistoryWithBaselines in the scm client: one page of
 * a component's change history and the baselines of its change sets.
 */
public interface ChangeHistoryWithBaselinesResult extends Virtual {

	/**
	 * @return the change history entries (ChangeHistoryEntry) of the page
	 */
	List getChangeHistoryEntries();

	/**
	 * @return the historic bases (a List of HistoricBasis) of each change set of the page, by the
	 *         change set's item id
	 */
	Map getChangeSetToBaselinesMap();

	/**
	 * @return the history that fetches the next page, or null after the last page
	 */
	ChangeHistoryHandle getNextPageToken();
}
