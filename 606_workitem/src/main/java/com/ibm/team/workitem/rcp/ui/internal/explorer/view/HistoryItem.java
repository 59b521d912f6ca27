/*
 * Adapts a work item viewer input to the history interface: its label combines the input's name
 * with its current result count, and cleanUp discards its cached results.
 */
package com.ibm.team.workitem.rcp.ui.internal.explorer.view;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.ui.internal.viewer.IResultModel;
import com.ibm.team.workitem.rcp.ui.internal.viewer.WorkItemViewerInput;

public class HistoryItem implements IHistoryItem {

	private final WorkItemViewerInput fInput;

	public HistoryItem(WorkItemViewerInput input) {
		fInput = input;
	}

	public String getLabel() {
		String label = fInput.getName();
		// Picks one of three message formats by result count: 0, exactly 1, or more. For example,
		// 7 results uses the many-results format.
		int size = fInput.getWorkItemSource().getRetrievalStrategy().getResultModel().size();
		if (size == 0) {
			return NLS.bind(Messages.HistoryItem_NO_RESULT_FORMAT, label, size);
		} else if (size == 1) {
			return NLS.bind(Messages.HistoryItem_ONE_RESULT_FORMAT, label, size);
		}
		return NLS.bind(Messages.HistoryItem_MANY_RESULT_FORMAT, label, size);
	}

	public int getLastCacheAccess() {
		// Always 0, so every such item ties when pruneCache sorts by last access.
		return 0;
	}

	public void cleanUp() {
		// Invalidates the result model from its root, dropping the cached results of this query.
		fInput.getWorkItemSource().getRetrievalStrategy().getResultModel().invalidate(IResultModel.ROOT);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof HistoryItem) {
			// Two items are equal when their inputs have the same name, so history lists remove a
			// re-run query by name.
			return fInput.getName().equals(((HistoryItem) obj).fInput.getName());
		}
		return false;
	}

	public WorkItemViewerInput getInput() {
		return fInput;
	}
	
}
