/*
 * Builds a navigation tree in which a repository lists its connected project areas and a project
 * area lists the workspaces and streams it owns. Every other element, such as a team area, is
 * passed to an inner TeamAreaTreeProvider that shares the same operation runner. Each branch
 * returns an ISetWithListeners query that the tree viewer fills asynchronously through that
 * runner.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class StreamsInTeamAreaTreeProvider extends AbstractRepositoryTreeProvider {

		private TeamAreaTreeProvider teamAreaTree;
		private IOperationRunner runner;
		
		public StreamsInTeamAreaTreeProvider(IOperationRunner runner) {
			teamAreaTree = new TeamAreaTreeProvider(runner);
			this.runner = runner;
		}
		
		/*
		 * @see com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider#getChildren(java.lang.Object)
		 */
		@SuppressWarnings("unchecked")
		public ISetWithListeners getChildren(Object element) {
			if (element instanceof ITeamRepository) {
				final ITeamRepository repo = (ITeamRepository)element;
				// Attaches and detaches no listeners; the list comes only from fetchResult.
				return new RepositoryQuery(repo, runner) {

					protected void attachListeners() {
					}

					protected void detachListeners() {
					}

					@Override
                    protected List fetchResult(boolean needsRefresh, IProgressMonitor monitor)throws TeamRepositoryException {
						ConnectedProjectAreaRegistry projectRegistry = ConnectedProjectAreaRegistry.getDefault();
						// Without a registry the repository shows no project areas instead of
						// failing.
						if (projectRegistry != null) {
							return projectRegistry.getConnectedProjectAreas(repo);
						} else {
							return Collections.emptyList();
						}
                    }


					public String getName() {
		            	return Messages.StreamsInTeamAreaTreeProvider_ProjectAreasName;
		            }
					
				};
			} else if (element instanceof IProjectAreaHandle) {
				IProjectAreaHandle pa = (IProjectAreaHandle)element;
				ITeamRepository tr = ClientRepositoryUtil.getRepository(pa);
				// Children of a project area come from a place search limited to items owned by
				// that project area, run against the area's own repository.
				return new PlaceSearchCriteria(tr).withOwnedBy(new ItemId(pa)).getQuery(runner);
			}
			// Team areas and any other element get the inner provider's answer, which may be null.
			return teamAreaTree.getChildren(element);
		}
	}
