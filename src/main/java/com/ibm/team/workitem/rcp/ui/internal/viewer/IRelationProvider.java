package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides the relations associated with a given work item handle
 */
public interface IRelationProvider {

	/**
	 * Gets the descriptors for the relations managed by this provider
	 * 
	 * @return List<{@link IRelationshipDescriptor}> for this provider
	 */
	List<? extends IRelationshipDescriptor> getDescriptors();

	/**
	 * Gets the relations describing the links associated with this parent
	 * 
	 * @return List<IRelation> relations associated with this parent
	 */
	List<? extends IRelation> getRelations(Object parent, IProgressMonitor monitor) throws TeamRepositoryException;
}
