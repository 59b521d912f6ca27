/*
 * Builds a build-result query for one contributor across the project areas connected to the team
 * repository. When criteria are requested, it first reads the connected project areas and returns
 * null if there is no user or no connected area. If no definitions are yet stored under the view's
 * preference key, it fetches the user's build definitions, stores them and queries for exactly
 * those. Otherwise it queries every connected project area filtered by the user's membership.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.build.internal.ui.helper.BuildUIPreferencesHelper;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryColumnKind;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildQueryByContributorProcessAreas extends BuildQuery {
	
	private IContributor fUser;

	public BuildQueryByContributorProcessAreas(String name, IContributor user, ITeamRepository teamRepository) {
		super(name, null, AdaptableBuildQueryRow.Factory, teamRepository);
		fUser = user;
	}

	/**
	 * Copies the registry list into an array; an empty list gives a zero-length array, which
	 * getBuildQueryCriteria treats as nothing to query.
	 */
	protected IProjectAreaHandle[] getConnectedProjectAreas() {
		List<IProjectAreaHandle> projectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(getTeamRepository());
		return projectAreas.toArray(new IProjectAreaHandle[projectAreas.size()]);
	}

	/**
	 * Obtain the query criteria to use when running the query.
	 * 
	 * @param monitor The progress monitor to use.
	 * 
	 * @return The build result search criteria, or null if a default criteria should not be used for the execution.
	 */
	protected IBuildResultSearchCriteria getBuildQueryCriteria(IProgressMonitor monitor) throws TeamRepositoryException {
		IProjectAreaHandle[] projectAreas = getConnectedProjectAreas();
		// Null follows the contract above; for example an empty registry list makes the array
		// length zero and ends the method here.
		if (fUser == null || projectAreas.length == 0) {
			return null;
		}
		// With no stored definitions yet, store the user's definitions and query for those.
		if (BuildUIPreferencesHelper.getBuildDefinitionPreferences("build.query.view.build.definitions").size() == 0) { //$NON-NLS-1$
			// Each status record contributes its definition to a same-length array, so three
			// records yield a three-element definitions array in record order.
			IBuildDefinitionStatusRecord[] records = getRecordClient().getBuildDefinitionStatusRecords(fUser, projectAreas, monitor);
			IBuildDefinition[] definitions = new IBuildDefinition[records.length];
			for (int i = 0; i < records.length; i++) {
				definitions[i] = records[i].getBuildDefinition();
			}
			// Stored before the criteria are built, so if at least one definition was found the
			// next run sees a non-empty list and takes the membership branch; with zero records an
			// empty array is stored and this branch runs again.
			BuildUIPreferencesHelper.storeBuildDefinitionPreferences(definitions, "build.query.view.build.definitions"); //$NON-NLS-1$
			return IBuildResultSearchCriteria.BUILDER.forDefinitions(Arrays.asList(definitions));
		}
		else {
			return IBuildResultSearchCriteria.BUILDER.inProjectAreas(Arrays.asList(projectAreas)).withMember(fUser);
		}
	}

	public BuildQueryColumnKind[] getDefaultSortColumns() {
		return new BuildQueryColumnKind[] { BuildQueryColumnKind.StartTime, BuildQueryColumnKind.StartTime };
	}
	
	public String getDescription() {
		return BuildUIQueryMessages.BuildQueryByContributorTeamAreas_QUERY_DESCRIPTION;
	}

}
