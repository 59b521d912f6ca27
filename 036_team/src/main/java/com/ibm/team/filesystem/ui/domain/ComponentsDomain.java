/*
 * Lists the components owned by a project area for Team Navigator entries under project area
 * categories. getComponentsFor turns a team area into its project area, finds the repository from
 * the project area handle, and returns a live component search filtered by that owner. Any other
 * category element yields null, so the tree shows no children for it.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.ProjectAreaCategory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.ItemId;

/**
 * Components serviced by a Project Area
 */

public class ComponentsDomain extends AbstractComponentsDomain {
	
	/**
	 * Only project area categories are served by this domain.
	 */
	public boolean supportsCategory(Category category) {
		return category instanceof ProjectAreaCategory;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.domain.AbstractComponentsDomain#getComponentsFor(com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot, com.ibm.team.repository.rcp.ui.operations.IOperationRunner)
	 */
	public ISetWithListeners getComponentsFor(DomainSubtreeRoot subtreeRoot, IOperationRunner operationRunner) {
		Object categoryElement= subtreeRoot.getCategoryElement();

		// A team area is replaced by its parent project area, so a team's subtree lists the
		// components of the whole project area.
		if (categoryElement instanceof ITeamArea) {
			ITeamArea teamArea = (ITeamArea) categoryElement;
			categoryElement = teamArea.getProjectArea();
		}

		if (categoryElement instanceof IProjectAreaHandle) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) categoryElement;
			ITeamRepository repo = ClientRepositoryUtil.getRepository(projectAreaHandle);
			// The search also gets the domain's connected project area registry, and its query
			// runs on this domain's operation runner.
			return new ComponentSearchCriteria(repo, subtreeRoot.getDomain().getConnectedProjectAreaRegistry())
			.withOwnedBy(new ItemId(projectAreaHandle)).getQuery(getOperationRunner(), false);
		}
		return null;
	}

}
