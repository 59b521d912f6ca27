/*
 * Lists places for the component sync model's contexts as ContextWrappers: a local workspace
 * wrapper, remote wrappers, or both, depending on two flags and an optional repository filter. Any
 * model event recomputes the list while the query is allocated.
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
import com.ibm.team.repository.rcp.ui.internal.viewers.Query;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class LoadedPlacesQuery extends Query<ContextWrapper> {

    /**
     * With both flags false, computeResult always returns an empty list.
     */
    public LoadedPlacesQuery(IOperationRunner runner, boolean includeWorkspaces, boolean includeCollaborations, ITeamRepository repository) {
		super(runner);
		this.includeCollaborations = includeCollaborations;
		this.includeWorkspaces = includeWorkspaces;
		this.repository = repository;
	}

	/**
	 * Compares by identity; the same repository causes no update, and null removes the filter.
	 */
	public void setRepository(ITeamRepository repository) {
		if (this.repository == repository) {
			return;
		}
    	this.repository = repository;
		update();
	}

    /**
     * For each context, the local wrapper is added first, then its remote wrappers, so the result
     * keeps that grouping.
     */
    public List<ContextWrapper> computeResult(IProgressMonitor monitor) throws InvocationTargetException {
    	IComponentSyncContext[] contexts = model.getComponentSyncContexts();
    	List<ContextWrapper> result = NewCollection.arrayList();
    	for (int idx = 0; idx < contexts.length; idx++) {
			IComponentSyncContext next = contexts[idx];
			// Filters the context as a whole before any wrappers are built.
			if (repository != null && Repositories.getRepository(next) != repository) {
				continue;
			}
			if (includeWorkspaces) {
				// A context with no local wrapper adds nothing here.
				ContextWrapper nextWrapper = OpenTeamPlaceAction.createAbstractLocalWrapper(next);
				if (nextWrapper != null) {
					result.add(nextWrapper);
				}
			}
			if (includeCollaborations) {
				List<ContextWrapper> wrappers = OpenTeamPlaceAction.createAbstractRemoteWrapper(next);
				if (wrappers != null && !wrappers.isEmpty()) {
					for (ContextWrapper nextWrapper : wrappers) {
						// Each remote wrapper is also checked against the filter using its own
						// repository.
						if (repository != null && nextWrapper.getRepository() != repository) {
							continue;
						}
						boolean add = true;
						// When workspaces are excluded, remote wrappers for non-stream workspaces
						// are dropped, while streams and wrappers of other items are kept. For
						// example, with includeWorkspaces false and includeCollaborations true, a
						// remote stream is listed and a remote workspace is not.
						if (!includeWorkspaces && nextWrapper instanceof AbstractPlaceWrapper) {
							AbstractPlaceWrapper placeWrapper = (AbstractPlaceWrapper)nextWrapper;
							IItem item = placeWrapper.getItem();
							if (item instanceof IWorkspace) {
								IWorkspace workspace = (IWorkspace)item;
								if (!workspace.isStream()) {
									add = false;
								}
							}
						}
						if (add) {
							result.add(nextWrapper);
						}
					}
				}
			}
		}
		return result;
    }

    public String getName() {
    	return Messages.LoadedPlacesQuery_0;
	}

    /**
     * The listener is added before super.allocate and removed before super.deallocate.
     */
    protected void allocate() {
        model.addGenericListener(listener);
    	super.allocate();
    }

    protected void deallocate() {
        model.removeGenericListener(listener);
    	super.deallocate();
    }

    private IListener listener = new IListener() {
		// Any event batch triggers a recompute, whatever its contents.
		public void handleEvents(List events) {
	        update();
		}
	};

	/**
	 * Both flags are set only in the constructor.
	 */
	private boolean includeCollaborations;

	private boolean includeWorkspaces;

	/**
	 * Taken from the plugin once, when the query is created.
	 */
	private IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
	/**
	 * Null means every repository is included.
	 */
	private ITeamRepository repository;

}
