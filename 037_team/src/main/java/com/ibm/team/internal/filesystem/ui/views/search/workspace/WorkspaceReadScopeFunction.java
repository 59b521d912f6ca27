/*
 * Supplies read scopes for stream and workspace wrappers straight from the workspace items they
 * already hold. It watches each item in the domain, so a change to its read scope marks that
 * element for recomputation. Listeners are registered per item as elements are added and removed.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ReadScopeWrapper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.internal.SharedItemChangeEvent;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.ReadScopeUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class WorkspaceReadScopeFunction extends
		ReadScopeFunction<AbstractPlaceWrapper> {

	/**
	 * Shared by every watched item. It ignores events whose before or after state is missing and
	 * reacts only when ReadScopeUtils finds the two scopes different.
	 */
	private ISharedItemChangeListener fListener = new ISharedItemChangeListener(){

		public void itemsChanged(List events) {
			for (Iterator iter = events.iterator(); iter.hasNext();) {
				Object o = (Object) iter.next();
				if (o instanceof SharedItemChangeEvent) {
					SharedItemChangeEvent event = (SharedItemChangeEvent)o;
					if (event.getSharedItem() instanceof IWorkspace) {
						IWorkspace beforeState = (IWorkspace)event.getBeforeState();
						IWorkspace afterState = (IWorkspace)event.getAfterState();
						if (beforeState != null && afterState != null) {
							IReadScope beforeScope = beforeState.getReadScope();
							IReadScope afterScope = afterState.getReadScope();
							if (!ReadScopeUtils.equals(beforeScope, afterScope)) {
								AbstractPlaceWrapper changed = AbstractPlaceWrapper.newWrapper((IWorkspace)event.getSharedItem());
								markDirty(changed);
							}
						}
					}
				}
			}
		}
		
	};

	public WorkspaceReadScopeFunction(ISetWithListeners<AbstractPlaceWrapper> domain,
			IOperationRunner runner) {
		super(domain, runner);
	}

	@Override
	protected void elementAdded(AbstractPlaceWrapper wrapper) {
		IItemManager mgr = wrapper.getRepository().itemManager();
		// Subscribed before the base class handles the new element and unsubscribed in
		// elementRemoved, so each element is watched only while it is in the domain.
		mgr.addItemChangeListener(wrapper.getItem(), fListener);
		super.elementAdded(wrapper);
	}
	
	@Override
	protected void elementRemoved(AbstractPlaceWrapper wrapper) {
		IItemManager mgr = wrapper.getRepository().itemManager();
		mgr.removeItemChangeListener(wrapper.getItem(), fListener);
		super.elementRemoved(wrapper);
	}
	
	/**
	 * No server call is made here: the scope comes from the workspace item each wrapper holds, and
	 * the monitor goes unused.
	 */
	@Override
	protected Map<AbstractPlaceWrapper, IReadScope> getReadScopes(
			Collection<AbstractPlaceWrapper> toFetch, IProgressMonitor monitor) {
		Map<AbstractPlaceWrapper, IReadScope> results = NewCollection.hashMap();
		for (AbstractPlaceWrapper wrapper : toFetch) {

			results.put(wrapper, wrapper.getWorkspace().getReadScope());

		}
		return results;
	}
	
	
	@Override
	public ReadScopeWrapper doComputeResult(AbstractPlaceWrapper element) {

		IReadScope scope = element.getWorkspace().getReadScope();

		ItemLocator context = getContext(scope, element.getRepository());
		if (context != null) {
			super.doComputeResult(element);
		}
		return ReadScopeWrapper.newWrapper(scope);
	}
}
