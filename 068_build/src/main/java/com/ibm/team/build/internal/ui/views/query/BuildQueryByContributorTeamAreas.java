/*
 * Lists build results for the build definitions tied to one contributor across the project areas
 * connected to the team repository. The query first fetches definition status records for that
 * user and those areas, takes the definition out of each record, and then asks the record client
 * for the results of those definitions. When the build query view's definition preference is still
 * empty, it also saves the definitions found as that preference.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.client.iterator.IBuildResultRecordIterator;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.helper.BuildUIPreferencesHelper;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryColumnKind;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The BuildQueryByContributorTeamAreas query loads the build results for the build definitions
 * of the given user in the connected project areas.
 */
public class BuildQueryByContributorTeamAreas extends BuildQuery {
    /**
     * Contributor whose build definitions are looked up; set once in the constructor and read on
     * every query.
     */
    private IContributor fUser;

    public BuildQueryByContributorTeamAreas(String name, IContributor user, ITeamRepository teamRepository) {
    	super(name, null, AdaptableBuildQueryRow.Factory, teamRepository);
    	fUser = user;
    }

    protected IProjectAreaHandle[] getConnectedProjectAreas() {
        // Snapshot of the project areas connected for this query's repository, copied into an
        // array sized exactly to the list.
        List<IProjectAreaHandle> projectAreas= ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(getTeamRepository());
        return projectAreas.toArray(new IProjectAreaHandle[projectAreas.size()]);
    }
    
    @Override
    protected IBuildResultRecordIterator getIterativeQuery(String[] buildResultProps, IProgressMonitor monitor) throws TeamRepositoryException {
        IBuildDefinitionStatusRecord[] buildDefinitionStatusRecords = getRecordClient()
                .getBuildDefinitionStatusRecords(fUser, getConnectedProjectAreas(), monitor);
        IBuildDefinition[] buildDefinitions = null;
        // Status records map one to one onto definitions, so three records give a three-element
        // definition array in the same order.
        if (buildDefinitionStatusRecords.length != 0) {
	        buildDefinitions = new IBuildDefinition[buildDefinitionStatusRecords.length];
        
	        for (int i = 0; i < buildDefinitionStatusRecords.length; i++) {
	            buildDefinitions[i] = buildDefinitionStatusRecords[i].getBuildDefinition();
	        }

	        // store the preference if not set already
	        if (BuildUIPreferencesHelper.getBuildDefinitionPreferences("build.query.view.build.definitions").size() == 0) { //$NON-NLS-1$
	            BuildUIPreferencesHelper.storeBuildDefinitionPreferences(buildDefinitions,
	                    "build.query.view.build.definitions"); //$NON-NLS-1$
	        }
        } else {
			// The user is not associated with any build definitions so create
			// an empty build definition list to force the UI to display nothing.
			buildDefinitions = new IBuildDefinition[1];

			// The single slot holds a definition item created locally rather than one read from
			// the repository, so the empty case still reaches the same result query below with a
			// one-element array.
			IBuildDefinition allBuildDefinitions = (IBuildDefinition) IBuildDefinition.ITEM_TYPE
					.createItem();
			buildDefinitions[0] = allBuildDefinitions;
		}
        
        // Both branches end here, so the returned iterator always comes from the definition-based
        // result query.
        return getRecordClient().getBuildResultRecords(buildDefinitions, null, buildResultProps, monitor);
    }

    @Override
    public BuildQueryColumnKind[] getDefaultSortColumns() {
        return new BuildQueryColumnKind[] { BuildQueryColumnKind.StartTime, BuildQueryColumnKind.StartTime };
    }

	@Override
	public String getDescription() {
		return BuildUIQueryMessages.BuildQueryByContributorTeamAreas_QUERY_DESCRIPTION;
	}
}
