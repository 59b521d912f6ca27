package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that read from the shared ConnectedProjectAreaRegistry.getDefault() instance.
 * Each call reads the registry again, so results reflect the selection at the time of the call.
 */
public class ConnectedProjectAreaRegistryHelper {


    /**
     * Returns <code>true</code> if the team area has been selected in the Team Artifact
     * Explorer view's Configure Project Areas dialog. Return <code>false</code> otherwise.
     * 
     * @param teamAreaHandle
     *            the {@link ITeamAreaHandle} to check.
     * @return  <code>true</code> if the team area has been selected in the Team Artifact
     * Explorer view's Configure Project Areas dialog.  <code>false</code> if not.
     */
    public static boolean isTeamAreaSelected(ITeamAreaHandle teamAreaHandle) {
        ValidationHelper.validateNotNull("teamAreaHandle", teamAreaHandle); //$NON-NLS-1$
        // The cast assumes the handle's origin is an ITeamRepository; any other origin throws
        // ClassCastException. Only the selections of that one repository are searched.
        ITeamRepository teamRepository = (ITeamRepository)teamAreaHandle.getOrigin();
        Map<UUID, ITeamAreaHandle> selectedTeamAreas = getAllSelectedTeamAreaHandles(teamRepository);
        // Matching is by item id, not handle identity, so a different handle instance for the same
        // team area still counts as selected.
        return selectedTeamAreas.containsKey(teamAreaHandle.getItemId());
    }

    /**
     * Returns all of the selected team area handles for all of the connected
     * project areas.
     * 
     * @param teamRepository
     *            repository of interest
     * @return map of all selected team area handles of all connected project
     *         areas of the specified repository
     */
    public static Map<UUID, ITeamAreaHandle> getAllSelectedTeamAreaHandles(ITeamRepository teamRepository) {
        ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
        // Keyed by item id, so a team area returned under several project areas is kept once; the
        // handle put last replaces earlier ones.
        HashMap<UUID, ITeamAreaHandle> selectedTeamAreas = new HashMap<UUID, ITeamAreaHandle>();
        ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
        List<IProjectAreaHandle> projectAreas = registry.getConnectedProjectAreas(teamRepository);
        for (IProjectAreaHandle projectAreaHandle : projectAreas) {
            List<ITeamAreaHandle> teamAreaHandles = registry.getSelectedTeamAreas(projectAreaHandle);
            for (ITeamAreaHandle teamAreaHandle : teamAreaHandles) {
                // Null entries in the registry's list are skipped rather than stored under a null
                // key.
                if(teamAreaHandle != null) {
                    selectedTeamAreas.put(teamAreaHandle.getItemId(), teamAreaHandle);
                }
            }
        }
        return selectedTeamAreas;
    }

    /**
     * Returns the project area name for the specified project area handle. If the
     * name of the project area cannot be determined, a default "unknown" name
     * is returned.
     * 
     * 
     * @param projectAreaHandle
     *            a valid handle to a project area
     * @return the name of the specified project area or the default "unknown" name
     *         if the name of the project area cannot be determined.
     */
    public static String getProjectAreaName(IProjectAreaHandle projectAreaHandle) {
        String name = ConnectedProjectAreaRegistry.getDefault().getProjectAreaName(projectAreaHandle);
        // A null name from the registry becomes the localized unknown name, so callers never get
        // null back.
        if (name == null){
            name = Messages.ConnectedProjectAreaRegistryHelper_UNKNOWN_PROJECT_AREA_NAME;
        }
        return name;
    }
    
    /**
     * Returns all connected team repositories from the Team Artifact Explorer view 
     * Configure Project Areas dialog.
     * 
     * @return Set of all connected team repositories.
     */
    public static Set<ITeamRepository> getConnectedRepositories() {
        Set<ITeamRepository> connectedRepositories = new HashSet<ITeamRepository>();
        // Passes null instead of a repository. The set is then built from the origin of each
        // project area returned.
        List<IProjectAreaHandle> projectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null);
        for (IProjectAreaHandle projectAreaHandle: projectAreas) {
            Object origin = projectAreaHandle.getOrigin();
            // Origins that are not repositories are skipped. The set keeps a repository once even
            // when many project areas share it.
            if (origin instanceof ITeamRepository) {
                connectedRepositories.add((ITeamRepository) origin);
            }
        }
        return connectedRepositories;    
    }

    /**
     * Returns all selected {@link IProcessAreaHandle}'s for all connected project areas.
     *  
     * @param repository The team repository to get the selected process areas from.
     * @return Array of {@link IProcessAreaHandle}'s selected in Team Artifact Explorer.
     */
    public static IProcessAreaHandle[] getAllSelectedProcessAreas(ITeamRepository repository) {
        // A list, not a map: a process area returned for two project areas appears twice, and null
        // entries are copied as they are.
        List<IProcessAreaHandle> allProcessAreas = new ArrayList<IProcessAreaHandle>();
        List<IProjectAreaHandle> projectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(repository);
        for (IProjectAreaHandle projectAreaHandle : projectAreas) {
            // Raw list; every element must be an IProcessAreaHandle, or the toArray call below
            // throws ArrayStoreException.
            List processAreas =  ConnectedProjectAreaRegistry.getDefault().getSelectedProcessAreas(projectAreaHandle);
            allProcessAreas.addAll(processAreas);
        }
        return allProcessAreas.toArray(new IProcessAreaHandle[allProcessAreas.size()]);              
    }
}
