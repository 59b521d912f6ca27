package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One way of grouping work item counts. The collector and the attribute may be null, as for the
 * no-grouping provider.
 */
public interface IGroupingProvider {

	/**
	 * Key for GroupingProviders.get. The no-grouping provider's id also sorts it first.
	 */
	public String getId();
	
	/**
	 * Returns the display name for this grouping.
	 * 
	 * @return The display name for this grouping.
	 */
	public String getDisplayName();

	/**
	 * Returns whether this grouping can show all groups, including empty ones.
	 */
	public boolean supportsShowAllGroups();

	/**
	 * Creates a collector implementing the parameter <code>mode</code>.
	 * 
	 * @param mode
	 *            The mode for the collector.
	 * @return The newly created collector.
	 */
	public IGroupingCollector createCollector(IGroupingCollector.Mode mode);
	
	/**
	 * Returns the grouping provider's attribute for the given project area.
	 * 
	 * @param projectArea The project area.
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	public IQueryableAttribute getAttribute(IProjectAreaHandle projectArea, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Sorts the given list according to the sorting order of the grouping.
	 * 
	 * @param summaries A list of grouping summary objects.
	 */
	public void sort(List<IQuerySummary> summaries);
	
}
