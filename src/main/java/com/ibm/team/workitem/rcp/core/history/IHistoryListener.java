/*
 * Callback that HistoryManager calls for each history change event.
 */
package com.ibm.team.workitem.rcp.core.history;

public interface IHistoryListener {

	public void historyChanged(HistoryChangeEvent event);
}
