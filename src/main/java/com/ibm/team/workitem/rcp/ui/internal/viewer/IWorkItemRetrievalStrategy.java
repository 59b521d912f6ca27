/*
 * Adds work item query settings to result retrieval: the column identifiers to fetch, the sort
 * criteria, and relationship descriptors.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.workitem.common.expression.SortCriteria;

import java.util.Collection;

public interface IWorkItemRetrievalStrategy extends IResultRetrievalStrategy {
	
	public void setColumnIdentifiers(Collection<String> identifiers);

	public void setSortCriteria(SortCriteria[] queryViewSortCriteria);

	public SortCriteria[] getSortCriteria();

	public void setRelationships(IRelationshipDescriptor[] descriptors);

	public IRelationshipDescriptor[] getRelationships();
	
	public boolean hasRelationships();
	
}
