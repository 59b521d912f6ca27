/*
 * Lists the project areas currently connected for this query's repository, as recorded in the
 * default connected-project-area registry. A registry listener, added and removed through
 * attachListeners and detachListeners, calls update() whenever the registry reports a change for
 * the same repository. Each fetch reads the connected handles again and loads the current items.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ConnectedProjectAreaQuery extends RepositoryQuery {

	private ConnectedProjectAreaRegistry registry;
	private IConnectedProjectAreaRegistryListener projectAreaListener = new IConnectedProjectAreaRegistryListener() {

	    @Override
        public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent changeEvent) {
			ITeamRepository teamRepository = changeEvent.getTeamRepository();
			// Compares by identity, so changes reported for any other repository instance are
			// ignored.
			if (teamRepository == getRepository()) {
				update();
			}
		}};

	public ConnectedProjectAreaQuery(ITeamRepository repository, IOperationRunner runner) {
		super(repository, runner);
		registry = ConnectedProjectAreaRegistry.getDefault();
	}

	@Override
    protected void attachListeners() {
		registry.addListener(projectAreaListener);
	}

	@Override
    protected void detachListeners() {
		registry.removeListener(projectAreaListener);
	}
	
    @Override
    protected List fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
      // Handles become item ids and the current items are fetched in one call. The result takes
      // the order of the returned map's values, and an empty registry gives an empty list.
      List<ItemId<IProjectArea>> list = ItemLists.handlesToIds(registry.getConnectedProjectAreas(getRepository()));
      List<IProjectArea> result = new ArrayList<IProjectArea>();
      result.addAll(RepoFetcher.fetchCurrents(getRepository(), list, monitor).values());
      return result;
    }
	  
    @Override
    public String getName() {
      return Messages.ConnectedProjectAreaQuery_0;
    }
}
