/*
 * Maps each change set wrapper to the contributor who authored it and keeps that mapping current.
 * While an element is in the domain, one shared item change listener is registered on its change
 * set with the repository's item manager. When the author read from an event's before state
 * differs from the author in its after state, the listener marks that element dirty so its
 * contributor is computed again. elementAdded and elementRemoved pair the registration and removal
 * of the listener.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.ContributorFunction;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.internal.SharedItemChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Iterator;
import java.util.List;

public final class ChangeSetAuthorFunction extends ContributorFunction<ChangeSetWrapper> {
	
	
	/**
	 * A single listener instance serves every change set, so the same object must be passed to
	 * both addItemChangeListener and removeItemChangeListener.
	 */
	private ISharedItemChangeListener listener = new ISharedItemChangeListener() {

		@SuppressWarnings("unchecked")
		public void itemsChanged(List events) {
			for (Iterator iterator = events.iterator(); iterator.hasNext();) {
				SharedItemChangeEvent event = (SharedItemChangeEvent) iterator.next();
				IChangeSet beforeState = (IChangeSet) event.getBeforeState();
				IChangeSet afterState = (IChangeSet) event.getAfterState();
				// An event lacking either state cannot show an author change, so it is skipped.
				if(beforeState == null || afterState == null) {
					continue;
				}
				ItemId<IContributor> beforeOwner = ChangeSetUtil.getAuthor(beforeState);
				ItemId<IContributor> afterOwner = ChangeSetUtil.getAuthor(afterState);
				// Only a change of author marks the element dirty; other edits to the change set
				// leave the cached contributor alone.
				if(!beforeOwner.equals(afterOwner)) {
					// markDirty gets a new wrapper built from the event's repository and shared
					// item, not the domain's own wrapper instance.
					ChangeSetWrapper csw = new ChangeSetWrapper(event.getItemManager().teamRepository(),
							(IChangeSet) event.getSharedItem());
					markDirty(csw);
				}
			}
		}
		
	};
	
	public ChangeSetAuthorFunction(ISetWithListeners<? extends ChangeSetWrapper> domain, IOperationRunner runner) {
		super(domain, runner);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void elementAdded(ChangeSetWrapper wrapper) {
		IItemManager mgr = wrapper.getRepository().itemManager();
		mgr.addItemChangeListener(wrapper.getChangeSet(), listener);
		super.elementAdded(wrapper);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void elementRemoved(ChangeSetWrapper wrapper) {
		IItemManager mgr = wrapper.getRepository().itemManager();
		// Mirrors elementAdded, so the change set stops reporting to this function once it leaves
		// the domain.
		mgr.removeItemChangeListener(wrapper.getChangeSet(), listener);
		super.elementRemoved(wrapper);
	}

	@Override
	protected ItemLocator getContributor(ChangeSetWrapper wrapper) {
		// The locator pairs the wrapper's repository with the change set's author id.
		return new ItemLocator(wrapper.getRepository(),
				ChangeSetUtil.getAuthor(wrapper.getChangeSet()));
	}

}
