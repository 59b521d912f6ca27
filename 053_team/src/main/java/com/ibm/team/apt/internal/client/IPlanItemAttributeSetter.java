package com.ibm.team.apt.internal.client;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Sets the attributes of a plan item.
 */
public interface IPlanItemAttributeSetter {

	/**
	 * Returns the work item type identifier corresponding to this
	 * item.
	 */
	String getWorkItemTypeIdentifier();
	
	/**
	 * Applies this setter's attributes to the given plan item. It may reach the repository, so it
	 * takes a monitor and can throw TeamRepositoryException.
	 */
	void setAttributes(PlanItem planItem, IProgressMonitor progressMonitor) throws TeamRepositoryException;

}
