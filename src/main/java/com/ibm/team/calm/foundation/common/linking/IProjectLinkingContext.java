/*
 * Gives linking code its project area, the active project links, and a way to look up a local
 * project link by id; both link queries may throw TeamRepositoryException.
 */
package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

public interface IProjectLinkingContext {
	
	public IProjectAreaHandle getProjectArea();
	
	public Collection<IProjectLink> getActiveProjectLinks() throws TeamRepositoryException;
	
	public ILocalProjectLink getLocalProjectLink(String projectLinkId) throws TeamRepositoryException;

}
