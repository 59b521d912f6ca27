package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

/**
 * describes a single relation between work items
 */
public interface IRelation {

	/**
	 * Returns the relation descriptor associated with this relation
	 * 
	 * @return <code>IRelationshipDescriptor</code> associated with this relation.
	 */
	public IRelationshipDescriptor getDescriptor();

	/**
	 * Returns the items associated with this relation
	 * 
	 * @return List<IWorkItemHandle> associated with this relation.
	 */
	public List<IWorkItemHandle> getItems();

}
