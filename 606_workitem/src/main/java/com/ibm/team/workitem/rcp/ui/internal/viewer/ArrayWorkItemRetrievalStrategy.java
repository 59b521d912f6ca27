/*
 * Retrieval strategy over a fixed, non-null array of work item handles. Its root task adds every
 * handle in a single addWorkItems call with no parent, then marks the strategy as run. Sorting is
 * not supported: getSortCriteria always returns an empty array and setSortCriteria is ignored.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.ResultSize;

import java.util.Arrays;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Handles a passed in array of work item handles
 */
public class ArrayWorkItemRetrievalStrategy extends WorkItemRetrievalStrategy {

	private final IWorkItemHandle[] fHandles;
	private boolean fHasRun = false;
	
	/**
	 * Constructs an <code>ArrayWorkItemRetrievalStrategy</code> with the given array of
	 * work item handles
	 * 
	 * @param workItems
	 */
	public ArrayWorkItemRetrievalStrategy(IWorkItemHandle[] workItems) {
		super();
		Assert.isNotNull(workItems);
		fHandles = workItems;
	}

	@Override
	protected RetrievalTask getRootRetrievalTask() {
		return new RetrievalTask(null) {
			public String getDescription() {
				return Messages.ArrayWorkItemRetrievalStrategy_RESOLVING_WORKITEMS;
			}
			
			@Override
			public void retrieve(IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					monitor.beginTask(Messages.ArrayWorkItemRetrievalStrategy_RESOLVING_WORKITEMS, 10);
					// All ten units of this task's work go to addWorkItems through a sub-monitor.
					addWorkItems(null, Arrays.asList(fHandles), false, new SubProgressMonitor(monitor, 10));
				} finally {
					monitor.done();
					// This is set in finally, so hasRun becomes true even when addWorkItems
					// throws.
					fHasRun = true;
				}
			}
		};
	}

	@Override
	public SortCriteria[] getSortCriteria() {
		return new SortCriteria[0];
	}

	@Override
	public void setSortCriteria(SortCriteria[] criteria) {
		// Unsupported
	}

	public boolean hasRun() {
		return fHasRun;
	}
	
	public ResultSize getExpectedResultSize() {
		// The count is known up front: it is the number of handles passed in.
		return new ResultSize(fHandles.length, -1);
	}

}
