/*
 * Folder node for one team area's shared queries, which also exposes the team area as its model
 * instance and as an adapter. The public constructor takes the resolved project area, team area
 * and an optional development line for display. The static factory builds a handle-only instance
 * whose resolved fields are all null, for use with equals and hashCode, which compare only the
 * team area id. fetchFolderContents asks the query client for the shared queries scoped to this
 * single team area.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class TeamAreaQueryFolder extends AbstractQueryFolder implements IModelAccessor {

    private final ITeamAreaHandle fTeamAreaHandle; 
    private final IProjectArea fProjectArea;
    private final ITeamArea fTeamArea;
    private final IDevelopmentLine fDevLine;

    /**
     * Instances built here return null from every getter, so only equality and hashing apply to
     * them; fetchFolderContents needs an instance from the public constructor.
     */
    public static Object createComparisonObject(IProjectAreaHandle projectArea, ITeamAreaHandle teamArea) {
        return new TeamAreaQueryFolder(projectArea, teamArea);
    }
    
    private TeamAreaQueryFolder(IProjectAreaHandle projectArea, ITeamAreaHandle teamArea) {
        super(projectArea);
        fTeamAreaHandle = teamArea;
        fProjectArea = null;
        fTeamArea = null;
        fDevLine = null;
    }
    
    public TeamAreaQueryFolder(IProjectArea projectArea, ITeamArea teamArea, IDevelopmentLine devLine) {
        // The base class gets the team area's own project area handle; the projectArea argument is
        // only asserted non-null and returned by getProjectArea.
        super(teamArea.getProjectArea());
        Assert.isNotNull(projectArea);
        fProjectArea = projectArea;
        fTeamArea = teamArea;
        // The team area doubles as the handle used for equality, so instances from both
        // constructors compare by the same team area id.
        fTeamAreaHandle = teamArea;
        fDevLine = devLine;
    }
    
    public IProjectArea getProjectArea() {
        return fProjectArea;
    }
    
    public ITeamArea getTeamArea() {
        return fTeamArea;
    }
    
    /**
     * Null when no development line was resolved, and always null on comparison objects.
     */
    public IDevelopmentLine getDevelopmentLine() {
        return fDevLine;
    }
    
    public List<?> fetchFolderContents(IProgressMonitor monitor) throws TeamRepositoryException {
        IQueryClient queryClient = getClientLibrary(IQueryClient.class);
        @SuppressWarnings("deprecation")
        List<?> result = queryClient.findSharedQueries(getProjectAreaHandle(), Collections.singletonList((ITeamAreaHandle)fTeamArea.getItemHandle()), 
                "com.ibm.team.workitem.workItemType", IQueryDescriptor.FULL_PROFILE, monitor); //$NON-NLS-1$
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TeamAreaQueryFolder) {
            // The project area and development line are ignored, so a comparison object equals a
            // full folder with the same team area id, and both hash alike.
            return ((TeamAreaQueryFolder) obj).fTeamAreaHandle.sameItemId(fTeamAreaHandle);
        }
        return super.equals(obj);
    }
    
    @Override
    public int hashCode() {
        return getClass().hashCode() ^ fTeamAreaHandle.getItemId().hashCode();
    }
    
    public Object getModelInstance() {
        return fTeamArea;
    }
    
    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
        // Matches a request for ITeamArea or any of its supertypes, such as Object, and answers
        // with the team area, which is null on comparison objects; other adapter types go to the
        // superclass.
        if (adapter.isAssignableFrom(ITeamArea.class)) {
            return getTeamArea();
        }
        return super.getAdapter(adapter);
    }
}
