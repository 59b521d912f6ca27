/*
 * Builds an observable set from a two-level tree handed to a LeafNodesSet. A private sentinel root
 * has the current user's team areas as children, taken from MyTeamAreasQuery. Each team area has
 * its contributors as children, taken from TeamAreaContributorsQuery.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.tree.IObservableTree;
import com.ibm.team.repository.rcp.ui.internal.tree.ObservableSetFactoryToSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.tree.SetWithListenersToObservableSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.LeafNodesSet;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.core.databinding.observable.set.IObservableSet;

public class MyTeamMembersQuery extends ObservableSetFactoryToSetWithListeners {

	private IOperationRunner runner;
	/**
	 * Sentinel compared by identity in createChildSet; only this instance yields the team-area
	 * level.
	 */
	private Object input = new Object();
	private ITeamRepository repo;
	
	public MyTeamMembersQuery(ITeamRepository repo, IOperationRunner runner) {
		this.runner = runner;
		this.repo = repo;
	}
	
	protected IObservableSet createSet() {
		LeafNodesSet result = new LeafNodesSet(new IObservableTree() {

			public IObservableSet createChildSet(Object parent) {
				if (parent == input) {
					return new SetWithListenersToObservableSet(
							new MyTeamAreasQuery(repo, runner));
				} else if (parent instanceof ITeamArea) {
					ITeamArea ta = (ITeamArea) parent;
					
					return new SetWithListenersToObservableSet(
							new TeamAreaContributorsQuery(ClientRepositoryUtil.getRepository(ta), ta, runner));
				} 
				// Nodes that are neither the sentinel nor a team area get no child set.
				return null;
			}
			
			
		});
		result.setInput(input);
		return result;
	}

}
