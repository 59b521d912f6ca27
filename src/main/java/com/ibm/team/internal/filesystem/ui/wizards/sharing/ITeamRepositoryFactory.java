/*
 * Contract for obtaining a team repository on demand with a progress monitor; implementations may
 * return null.
 */
package com.ibm.team.internal.filesystem.ui.wizards.sharing;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ITeamRepositoryFactory {
	public ITeamRepository createRepository(IProgressMonitor monitor) throws TeamRepositoryException;
}
