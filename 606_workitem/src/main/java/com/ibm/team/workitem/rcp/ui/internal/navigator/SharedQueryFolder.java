/*
 * Root node for the queries shared within one project area. fetchFolderContents reads the team
 * areas selected for the project area from the connected-project-area registry. Depending on the
 * flag given at construction, it either returns the shared query descriptors for those team areas
 * directly or builds child folders. The child folders are one for project-area-wide queries, one
 * for individually shared queries, and one per resolved team area that has shared queries and is
 * among the selected ones. Building the folders resolves the project area, the team areas and
 * their development lines through the repository, using the caller's monitor.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.query.QueryCommon;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class SharedQueryFolder extends AbstractQueryFolder {

    /**
     * Source of the team areas selected for this project area; equals compares it by reference.
     */
    private IConnectedProjectAreaRegistry fConnectedProjectAreaRegistry;
    /**
     * When true the folder lists query descriptors flat instead of grouping them into sub-folders.
     */
    private boolean fLimitScopeToTeamAreas;

    public SharedQueryFolder(IProjectAreaHandle projectArea, IConnectedProjectAreaRegistry connectedProjectAreaRegistry, boolean limitScopeToTeamAreas) {
        super(projectArea);
        fConnectedProjectAreaRegistry = connectedProjectAreaRegistry;
        fLimitScopeToTeamAreas = limitScopeToTeamAreas;
    }

    public List<Object> fetchFolderContents(IProgressMonitor monitor) throws TeamRepositoryException {
        IQueryClient queryClient = getClientLibrary(IQueryClient.class);
        List<ITeamArea> teamAreas = fConnectedProjectAreaRegistry.getSelectedTeamAreas(getProjectAreaHandle());
        if (fLimitScopeToTeamAreas) {
            @SuppressWarnings("deprecation")
            List<IQueryDescriptor> result = queryClient.findSharedQueries(getProjectAreaHandle(), teamAreas,
                    "com.ibm.team.workitem.workItemType", IQueryDescriptor.FULL_PROFILE, monitor); //$NON-NLS-1$
            // Copies the descriptors into a new list typed as Object, to match the return type.
            return new ArrayList<Object>(result);
        } else {
            // Assumes the query client object is also a QueryCommon; any other implementation
            // makes this cast throw ClassCastException.
            List<ITeamAreaHandle> result = ((QueryCommon)queryClient).findTeamAreasWithSharedQueries(getProjectAreaHandle(), teamAreas, "com.ibm.team.workitem.workItemType", //$NON-NLS-1$
                    ItemProfile.TEAM_AREA_DEFAULT, monitor);
            return createContainers(result, monitor, teamAreas);
        }
    }
    
    /**
     * The two fixed folders always come first, followed by team-area folders in resolve order; for
     * example, if handles for T1, T2 and T3 resolve and only T1 and T3 are selected, the result is
     * project-area folder, individually shared folder, T1 folder, T3 folder.
     */
    private List<Object> createContainers(List<ITeamAreaHandle> result, IProgressMonitor monitor, List<ITeamArea> limitingTeamAreas) throws TeamRepositoryException {
        List<Object> collector = new ArrayList<Object>(result.size());
        // add the container for queries shared across the whole project area
        IProjectArea projectArea = resolveProjectArea(monitor);
        collector.add(new ProjectAreaQueryFolder(projectArea));
        collector.add(new IndividuallySharedQueryFolder(getProjectAreaHandle()));
        // resolve the team areas the user is allowed to read
        IAuditableClient auditableClient = getClientLibrary(IAuditableClient.class);
        List<ITeamArea> teamAreas = auditableClient.resolveAuditablesPermissionAware(result, ItemProfile.TEAM_AREA_DEFAULT, monitor);
        // Set built from the selected team areas, used to keep only resolved team areas that were
        // selected.
        ItemHandleAwareHashSet<ITeamArea> limitingTeamAreasCasted = new ItemHandleAwareHashSet<ITeamArea>(limitingTeamAreas);
        // add containers for each team area with shared queries
        ITeamAreaHierarchy teamAreaHierarchy = projectArea.getTeamAreaHierarchy();
        for (ITeamArea teamArea : teamAreas) {
            if (limitingTeamAreasCasted.contains(teamArea)) {
                // A development line is resolved only when the hierarchy assigns one; otherwise
                // the folder gets null and the label provider adds no development line.
                IDevelopmentLineHandle devLineHandle = teamAreaHierarchy.getDevelopmentLine(teamArea);
                IDevelopmentLine devLine = null;
                if (devLineHandle != null) {
                    devLine = (IDevelopmentLine) auditableClient.resolveAuditable(devLineHandle, ItemProfile.DEVELOPMENT_LINE_DEFAULT, monitor);
                }
                collector.add(new TeamAreaQueryFolder(projectArea, teamArea, devLine));
            }
        }
        return collector;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SharedQueryFolder) {
            SharedQueryFolder other = (SharedQueryFolder) obj;
            // Different registries make folders for the same project area unequal; hashCode uses
            // only the class and the project area id, which equal folders share.
            if (getProjectAreaHandle().sameItemId(other.getProjectAreaHandle()) && 
                fLimitScopeToTeamAreas == other.fLimitScopeToTeamAreas && 
                fConnectedProjectAreaRegistry == other.fConnectedProjectAreaRegistry)
            {
                return true;
            }
            return false;
        }
        return super.equals(obj);
    }
    
    @Override
    public int hashCode() {
        return getClass().hashCode() ^ getProjectAreaHandle().getItemId().hashCode();
    }
    
    private IProjectArea resolveProjectArea(IProgressMonitor monitor) throws TeamRepositoryException {
        // Resolves the full project area, whose team-area hierarchy supplies development lines and
        // which the project-area folder receives.
        IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(getProjectAreaHandle(), IAuditableClient.class);
        return (IProjectArea) auditableClient.resolveAuditable(getProjectAreaHandle(), ItemProfile.PROJECT_AREA_DEFAULT, monitor);
    }
}
