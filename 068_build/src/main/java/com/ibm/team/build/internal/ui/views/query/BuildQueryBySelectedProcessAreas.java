/*
 * Builds a build-result query limited to the process areas currently selected in the connected
 * project area registry for one project area. getBuildQueryCriteria and getDescription both read
 * the selection afresh on each call, so the query and its text follow later selection changes. The
 * description states a known total of team areas plus the project area when the item manager
 * already holds the project area item. Otherwise it falls back to singular or plural wording with
 * no total.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.common.model.dto.DtoFactory;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.build.internal.ui.domain.ConnectedProjectAreaRegistryHelper;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryColumnKind;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class BuildQueryBySelectedProcessAreas extends BuildQuery {
	
	private IProjectAreaHandle fProjectAreaHandle;

	public BuildQueryBySelectedProcessAreas(String name, IProjectAreaHandle projectAreaHandle, ITeamRepository teamRepository) {
		super(name, null, AdaptableBuildQueryRow.Factory, teamRepository);
		fProjectAreaHandle = projectAreaHandle;
	}

	protected IBuildResultSearchCriteria getBuildQueryCriteria(IProgressMonitor monitor) throws TeamRepositoryException {
		// query for build results in the selected process areas
		List<IProcessAreaHandle> selectedProcessAreas = getSelectedProcessAreas();
		// An empty selection gives null criteria rather than criteria over an empty list.
		if (selectedProcessAreas.isEmpty()) {
			return null;	// nothing selected
		}
		return DtoFactory.eINSTANCE.createBuildResultSearchCriteria().inProcessAreas(selectedProcessAreas);
	}

	public BuildQueryColumnKind[] getDefaultSortColumns() {
		return new BuildQueryColumnKind[] { BuildQueryColumnKind.StartTime, BuildQueryColumnKind.StartTime };
	}
	
	public String getDescription() {
		String description = null;
		List selectedProcessAreas = getSelectedProcessAreas();
		String projectAreaName = getProjectAreaName();
		// Null when the item manager holds no shared copy of the handle, which sends the method to
		// the unknown-total wording below.
		IProjectArea projectArea = getSharedProjectAreaIfKnown();
		if (projectArea != null) {
			// total = the team areas plus the project area itself
			int totalProcessAreaCount = 1 + projectArea.getTeamAreas().size();
			// Example: 2 selected areas in a project with 3 team areas gives the arguments 2 and
			// 4, followed by the project area name.
			description = MessageFormat.format(BuildUIQueryMessages.BuildQueryBySelectedProcessAreas_QUERY_DESCRIPTION_KNOWN_TOTAL,
					selectedProcessAreas.size(), totalProcessAreaCount, projectAreaName);
		}
		else {
			// don't know how many team areas there might be
			if (selectedProcessAreas.size() == 1) {
				description = NLS.bind(BuildUIQueryMessages.BuildQueryBySelectedProcessAreas_QUERY_DESCRIPTION_SINGULAR_UNKNOWN_TOTAL, selectedProcessAreas.size(), projectAreaName);
			}
			else {
				description = NLS.bind(BuildUIQueryMessages.BuildQueryBySelectedProcessAreas_QUERY_DESCRIPTION_PLURAL_UNKNOWN_TOTAL, selectedProcessAreas.size(), projectAreaName);
			}
		}
		return description;
	}

	protected List<IProcessAreaHandle> getSelectedProcessAreas() {
		return ConnectedProjectAreaRegistry.getDefault().getSelectedProcessAreas(fProjectAreaHandle);
	}

	protected String getProjectAreaName() {
		return ConnectedProjectAreaRegistryHelper.getProjectAreaName(fProjectAreaHandle);
	}

	protected IProjectArea getSharedProjectAreaIfKnown() {
		// The cast assumes the handle resolves to a project area item; an unknown item returns
		// null through the cast.
		return (IProjectArea) (getTeamRepository().itemManager().getSharedItemIfKnown(fProjectAreaHandle));
	}
}
