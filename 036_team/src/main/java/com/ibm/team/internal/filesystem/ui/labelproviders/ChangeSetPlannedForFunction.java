/*
 * Planned-for function whose view objects are the change set wrappers themselves, with a map keyed
 * by change set item id for the reverse lookup.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

public class ChangeSetPlannedForFunction extends AbstractPlannedForFunction<ChangeSetWrapper> {

	/**
	 * Filled by each fetch and never emptied, so lookups keep finding wrappers from earlier
	 * fetches, including wrappers that have since left the set.
	 */
	Map<ItemId<IChangeSet>,ChangeSetWrapper> changeSetIdToChangeSetWrapperMap = new HashMap<ItemId<IChangeSet>,ChangeSetWrapper>();
	
	public ChangeSetPlannedForFunction(ISetWithListeners<ChangeSetWrapper> domain,
			IOperationRunner runner, Display display, boolean isLazy) {
		super(domain, runner, display, isLazy);
	}

	@Override
	protected ChangeSetWrapper getViewObjectForChangeSet(IChangeSetHandle changeSetHandle) {
		// Returns null for a change set that no fetch has registered, and callers skip those.
		return changeSetIdToChangeSetWrapperMap.get(ItemId.create(changeSetHandle));
	}

	@Override
	protected ITeamRepository getRepository(ChangeSetWrapper changeSetWrapper) {
		return changeSetWrapper.getRepository();
	}

	@Override
	protected Collection<ChangeSetWrapper> getChangeSetsForViewObjects(Collection<ChangeSetWrapper> toFetch) {
		// A later wrapper for the same change set id replaces the earlier one.
		for (ChangeSetWrapper changeSetWrapper : toFetch) {
			changeSetIdToChangeSetWrapperMap.put(ItemId.forItem(changeSetWrapper.getChangeSet()), changeSetWrapper);
		}
		// The input is returned unchanged, because each view object already is a change set
		// wrapper.
		return toFetch;
	}
	
}
