package com.ibm.team.filesystem.rcp.ui.workitems.lcs.input;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This interface allows the user to restrict the scope of the search 
 * to specific items.<br><br>
 * 
 * Each ITeamRepository has a Map of available targets which is keyed by 
 * a UUID.
 * 
 */
public interface ILcsSearchTargetProvider {

   /**
    * Each ITeamRepository (server) has a Map of available targets which is keyed by 
    * a UUID.
    * 
    * @param monitor the progress monitor
    * @return the search targets per repository
    */
   public Map<ITeamRepository, Map<UUID, IItemHandle>> getSearchTargets(IProgressMonitor monitor)
         throws IllegalArgumentException, TeamRepositoryException;

}
