package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A grouping collector collects elements of a grouping according to the specific grouping
 * implementation. Values are added in the context of a project area.
 */
public interface IGroupingCollector {

	/**
	 * The mode how the grouping is executed.
	 */
	public enum Mode {
		/**
		 * ACTUAL_VALUES lists only groups with counted items. ALL_VALUES also lists empty groups
		 * the collector can enumerate.
		 */
		ACTUAL_VALUES, ALL_VALUES
	}

	/**
	 * Adds a value in the context of the given project area.
	 * 
	 * @param projectArea
	 *            The project area.
	 * @param key
	 *            The key value which is associated to a label.
	 * @param count
	 *            The number of work items that are associated with this value.
	 * @param monitor
	 * 
	 * @throws TeamRepositoryException
	 */
	public void add(IProjectAreaHandle projectArea, String key, int count, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Returns the groups collected so far, as a new list on each call in the implementations here.
	 */
	public List<IQuerySummary> getSummaries();

}
