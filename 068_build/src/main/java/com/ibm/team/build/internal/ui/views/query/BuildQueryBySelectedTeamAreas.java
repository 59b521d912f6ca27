/*
 * Lists build results for the team areas currently selected under one project area, and describes
 * that selection in words. Both the query and the description read the selection from the
 * connected project area registry on every call, so a changed selection shows up in the next query
 * without rebuilding this object. When nothing is selected, the query runs against a single new
 * team area item so it still goes through the same result call. The description includes the total
 * team area count only when the repository's item manager already holds the project area;
 * otherwise it gives just the selected count.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.client.iterator.IBuildResultRecordIterator;
import com.ibm.team.build.internal.ui.domain.ConnectedProjectAreaRegistryHelper;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryColumnKind;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * The BuildQueryBySelectedTeamAreas query loads the build results for the team areas
 * selected in the client for the given project area.
 */
public class BuildQueryBySelectedTeamAreas extends BuildQuery {
    /**
     * Project area whose selected team areas drive both the query and the description; set once in
     * the constructor.
     */
    private IProjectAreaHandle fProjectAreaHandle;
    
    public BuildQueryBySelectedTeamAreas(String name, IProjectAreaHandle projectAreaHandle, ITeamRepository teamRepository) {
    	super(name, null, AdaptableBuildQueryRow.Factory, teamRepository);
    	fProjectAreaHandle = projectAreaHandle;
    }

    @Override
    protected IBuildResultRecordIterator getIterativeQuery(String[] buildResultProps, IProgressMonitor monitor) throws TeamRepositoryException {
    	List selectedTeams = getSelectedTeamAreas();

    	if (!selectedTeams.isEmpty()) {
            // The untyped list from the registry is copied into a typed array of the same size for
            // the record client.
            ITeamAreaHandle[] teamAreaHandles = (ITeamAreaHandle[]) selectedTeams.toArray(new ITeamAreaHandle[selectedTeams.size()]);
            return getRecordClient().getBuildResultRecords(teamAreaHandles, null, buildResultProps, monitor);
    	}
    	
    	// If there are no selected teams, query for a new, empty team area
        ITeamAreaHandle[] teamAreaHandles = new ITeamAreaHandle[1];
        // The item is created locally and is not one of the project's team areas, which keeps the
        // empty selection on the same one-element result call.
        teamAreaHandles[0] = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItem();
        
        return getRecordClient().getBuildResultRecords(teamAreaHandles, null, buildResultProps, monitor);
    }

    @Override
    public BuildQueryColumnKind[] getDefaultSortColumns() {
        return new BuildQueryColumnKind[] { BuildQueryColumnKind.StartTime, BuildQueryColumnKind.StartTime };
    }

    @Override
    public String getDescription() {
        String description = null;
    	List selectedTeamAreas = getSelectedTeamAreas();
    	String projectAreaName = getProjectAreaName();
    	
    	// If there is a cached version of the project area available, show the total number of team areas
    	// under the project area
    	IProjectArea projectArea = getSharedProjectAreaIfKnown();
    	// A null project area falls through to the messages that carry only the selected count and
    	// the project area name.
    	if (projectArea != null) {
    		int totalTeamAreaCount = projectArea.getTeamAreas().size();
    		// Example: with 2 of 5 team areas selected, the arguments are {2, 5, name}; this
    		// branch formats with MessageFormat while the others use NLS.bind.
    		description = MessageFormat.format(BuildUIQueryMessages.BuildQueryBySelectedTeamAreas_QUERY_DESCRIPTION_KNOWN_TOTAL,
    				new Object[] { selectedTeamAreas.size(), totalTeamAreaCount, projectAreaName });
    	} else {
    		// Otherwise, just show the number of selected team areas
    		if (selectedTeamAreas.size() == 1) {
    			description = NLS.bind(BuildUIQueryMessages.BuildQueryBySelectedTeamAreas_QUERY_DESCRIPTION_SINGULAR_UNKNOWN_TOTAL,
    					new Object[] { selectedTeamAreas.size(), projectAreaName });
    		} else {
    			description = NLS.bind(BuildUIQueryMessages.BuildQueryBySelectedTeamAreas_QUERY_DESCRIPTION_PLURAL_UNKNOWN_TOTAL,
    					new Object[] { selectedTeamAreas.size(), projectAreaName });  			
    		}
    	}

        
        return description;
    }

    protected List getSelectedTeamAreas() {
    	return ConnectedProjectAreaRegistry.getDefault().getSelectedTeamAreas(fProjectAreaHandle);
    }
    
    protected String getProjectAreaName() {
    	return ConnectedProjectAreaRegistryHelper.getProjectAreaName(fProjectAreaHandle);
    }
    
    protected IProjectArea getSharedProjectAreaIfKnown() {
    	return (IProjectArea) getTeamRepository().itemManager().getSharedItemIfKnown(fProjectAreaHandle);
    }
}
