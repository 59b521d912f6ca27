/*
 * Lists, as context wrappers, the workspaces and streams behind the component sync contexts of the
 * local sync model, optionally limited to one repository. computeResult merges the local and
 * remote wrappers from every context into a map keyed by item id. A place seen from several
 * contexts therefore appears once, and the last wrapper put wins. The model listener is registered
 * in allocate and removed in deallocate. Any model event re-runs the query through update, and so
 * does a repository change made through setRepository.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.ui.changes.actions.OpenTeamPlaceAction;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContextWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.viewers.Query;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class LoadedPlacesQuery extends Query<ContextWrapper> {

	/**
	 * Ignores the event contents and recomputes the whole list.
	 */
	private IListener listener = new IListener() {
		public void handleEvents(List events) {
			update();
		}
	};
	
	private IComponentSyncModel model;
	private ITeamRepository repository;
	private boolean includeWorkspaces;
	private boolean includeCollaborations;
	
	public LoadedPlacesQuery(IOperationRunner runner, boolean includeWorkspaces, boolean includeCollaborations, ITeamRepository repository) {
		super(runner);
		model = FileSystemResourcesPlugin.getComponentSyncModel();
		this.includeCollaborations = includeCollaborations;
		this.includeWorkspaces = includeWorkspaces;
		this.repository = repository;
	}
	
	/**
	 * Setting the same repository instance again does not recompute anything; a null repository
	 * removes the repository filter.
	 */
	public void setRepository(ITeamRepository repository) {
		if (this.repository == repository)
			return;
		this.repository = repository;
		update();
	}
	
	@Override
	public List<ContextWrapper> computeResult(IProgressMonitor monitor) throws InvocationTargetException {
		IComponentSyncContext[] contexts = model.getComponentSyncContexts();
		Map<UUID, ContextWrapper> result = NewCollection.hashMap();
		for (int idx = 0; idx < contexts.length; idx++) {
			IComponentSyncContext next = contexts[idx];
			// With a repository set, contexts from other repositories are skipped, and the
			// wrappers themselves are checked against the repository below as well.
			if (repository != null && Repositories.getRepository(next) != repository)
				continue;
			if (includeWorkspaces) {
				ContextWrapper nextWrapper = OpenTeamPlaceAction.createAbstractLocalWrapper(next);
				if (nextWrapper != null) {
	    				if (repository == null || nextWrapper.getRepository().equals(repository))
	    					result.put(nextWrapper.getItem().getItemId(), nextWrapper);
				}
			}
			if (includeCollaborations) {
				List<ContextWrapper> wrappers = OpenTeamPlaceAction.createAbstractRemoteWrapper(next);
				if (wrappers != null && !wrappers.isEmpty()) {
					for (ContextWrapper nextWrapper : wrappers) {
	    					if (repository != null && !nextWrapper.getRepository().equals(repository))
	    						continue;
	    					boolean add = true;
	    					// Without includeWorkspaces, remote wrappers for workspaces that are
	    					// not streams are left out, so only streams and places that are not
	    					// workspaces remain.
	    					if (!includeWorkspaces && nextWrapper instanceof AbstractPlaceWrapper) {
	    						AbstractPlaceWrapper placeWrapper = (AbstractPlaceWrapper)nextWrapper;
	    						IItem item = placeWrapper.getItem();
	    						if (item instanceof IWorkspace) {
	    							 IWorkspace workspace = (IWorkspace) item;
	    				             if (!workspace.isStream())
	    				            	 add = false;
	    						}
	    					}
	    					if (add)
	    						result.put(nextWrapper.getItem().getItemId(), nextWrapper);
					}
				}
			}
		}
		// Copies the map values, so the list follows hash map order rather than the order of the
		// contexts.
		return new ArrayList<ContextWrapper>(result.values());
	}

	@Override
	public String getName() {
		return Messages.LoadedPlacesQuery_0;
	}
	
	@Override
	protected void allocate() {
		model.addGenericListener(listener);
		super.allocate();
	}
	
	@Override
	protected void deallocate() {
		model.removeGenericListener(listener);
		super.deallocate();
	}
	
}
