/*
 * Lists the components loaded from the component sync model as ComponentWrappers, optionally
 * limited to one repository. Any model event recomputes the list while the query is allocated.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.Query;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class LoadedComponentsQuery extends Query<ComponentWrapper> {

    public LoadedComponentsQuery(IOperationRunner runner) {
		super(runner);
	}

    public LoadedComponentsQuery(IOperationRunner runner, ITeamRepository repository) {
		super(runner);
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
     * Each sync context is skipped when a filter is set and its repository is a different
     * instance; the rest are kept only if loaded. For example, with no filter and two contexts of
     * which one is loaded, the result holds one wrapper.
     */
    public List<ComponentWrapper> computeResult(IProgressMonitor monitor) throws InvocationTargetException {
    	IComponentSyncContext[] contexts = model.getComponentSyncContexts();
    	List<ComponentWrapper> result = NewCollection.arrayList();
    	for (int idx = 0; idx < contexts.length; idx++) {
			IComponentSyncContext next = contexts[idx];
			if (repository != null && Repositories.getRepository(next) != repository) {
				continue;
			}
			if (PendingChangesUtil.isLoaded(next)) {
				result.add(new ComponentWrapper(next.localTeamRepository(), next.getComponent()));
			}
		}
		return result;
    }

    public String getName() {
    	return Messages.LoadedComponentsQuery_0;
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
	 * Taken from the plugin once, when the query is created.
	 */
	private IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
	/**
	 * Null means every repository is included.
	 */
	private ITeamRepository repository;
}
