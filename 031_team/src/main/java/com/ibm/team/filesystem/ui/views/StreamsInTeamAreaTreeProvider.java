/*
 * Supplies the children of a tree that goes from repositories to project areas to the streams and
 * workspaces they own. A repository node yields a query over its connected project areas. A
 * project area node yields a place search limited to items that area owns. Any other element is
 * passed to a TeamAreaTreeProvider built with the same operation runner.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchQuery;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class StreamsInTeamAreaTreeProvider extends AbstractRepositoryTreeProvider {
	private TeamAreaTreeProvider teamAreaTree;
	private IOperationRunner runner;

	public StreamsInTeamAreaTreeProvider(IOperationRunner runner) {
		teamAreaTree = new TeamAreaTreeProvider(runner);
		this.runner = runner;
	}
	
	public ISetWithListeners getChildren(Object element) {
		final ConnectedProjectAreaRegistry projectRegistry = ConnectedProjectAreaRegistry.getDefault();

		if (element instanceof ITeamRepository) {
			final ITeamRepository repo = (ITeamRepository) element;
			
			// The query attaches no listeners, so its list changes only when it is fetched again;
			// if the registry is null it logs a warning and returns an empty list rather than
			// failing.
			return new RepositoryQuery(repo, runner) {
				
				protected void attachListeners() {
				}
				
				protected void detachListeners() {
				}

				protected List fetchResult(boolean refresh, IProgressMonitor progressMonitor) throws TeamRepositoryException {
					if (projectRegistry != null) {
						return projectRegistry.getConnectedProjectAreas(repo);
					}
					StatusUtil.log(this, IStatus.WARNING, "Project areas could not be fetched. This is because ConnectedProjectAreaRegistry.getDefault() is null, which can happen if Eclipse is shutting down."); //$NON-NLS-1$
					return Collections.EMPTY_LIST;
				}

				public String getName() {
					return Messages.StreamsInTeamAreaTreeProvider_ProjectAreasName;
				}
			};
		}
		
		if (element instanceof IProjectAreaHandle) {
			IProjectAreaHandle pa = (IProjectAreaHandle) element;
			ITeamRepository tr = ClientRepositoryUtil.getRepository(pa);
			// The search keeps only places owned by this project area, sets its result limit to
			// Integer.MAX_VALUE, and enables dynamic update so the children follow later changes.
			PlaceSearchCriteria criteria = new PlaceSearchCriteria(tr, projectRegistry).withOwnedBy(new ItemId(pa));
			criteria.setMaxResults(Integer.MAX_VALUE);
			PlaceSearchQuery query = (PlaceSearchQuery) (Object) criteria.getQuery(runner);
			query.setSupportDynamicUpdate(true);
			return query;
		}

		// Every element that is neither a repository nor a project area, including team areas, is
		// handled by the team-area provider.
		return teamAreaTree.getChildren(element);
	}

}
