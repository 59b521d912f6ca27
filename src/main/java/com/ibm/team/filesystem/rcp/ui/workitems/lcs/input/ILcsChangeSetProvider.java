/*
 * Declares a source of change-set handles, grouped by team repository and keyed within each
 * repository by UUID.
 */
package com.ibm.team.filesystem.rcp.ui.workitems.lcs.input;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ILcsChangeSetProvider {
    /**
     * Takes a progress monitor and declares both IllegalArgumentException and
     * TeamRepositoryException, so callers may see either one.
     */
    Map<ITeamRepository, Map<UUID, IChangeSetHandle>> getChangeSets(IProgressMonitor monitor)
            throws IllegalArgumentException,TeamRepositoryException ;
}
