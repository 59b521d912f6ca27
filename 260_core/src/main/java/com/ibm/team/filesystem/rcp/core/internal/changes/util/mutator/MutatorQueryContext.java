/*
 * Query context for the static refresh of several mutators. It owns one ItemCache shared across
 * the batch and sends each added, removed, dirty or new-state mutate to the ModelMutator that owns
 * it, one element at a time.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MutatorQueryContext implements IQueryContext {

	/**
	 * A new cache for each context, so each batch refresh starts empty and no mutator's own cache
	 * is used.
	 */
	private ItemCache cache = new ItemCache();
	
	@Override
	public void setDirty(List elements) {
		// Elements may belong to different mutators, so each is sent alone to its owner; an owner
		// that is not a ModelMutator fails the cast.
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			IMutate element = (IMutate) iter.next();
			ModelMutator modelMutator = (ModelMutator) element.getModelMutator();
			modelMutator.setDirty(Collections.singletonList(element));
		}
	}

	@Override
	public void setRemoved(List elements) {		
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			IMutate element = (IMutate) iter.next();
			ModelMutator modelMutator = (ModelMutator) element.getModelMutator();
			modelMutator.setRemoved(Collections.singletonList(element));
		}
	}

	@Override
	public void setAdded(List elements) {		
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			IMutate element = (IMutate) iter.next();
			ModelMutator modelMutator = (ModelMutator) element.getModelMutator();
			modelMutator.setAdded(Collections.singletonList(element));
		}
	}

	@Override
	public void newState(IMutate elt) {
		// A null mutate is ignored.
		if (elt != null) {
			ModelMutator modelMutator = (ModelMutator) elt.getModelMutator();
			modelMutator.newState(elt);
		}
	}

	@Override
	public IItemCache getCache() {
		return cache;
	}

	@Override
	public IUpdateManager getUpdateManager() {
		// Takes the update manager from the ComponentSyncModel singleton rather than from a
		// mutator's event manager.
		return ComponentSyncModel.getInstance().getUpdateManager();
	}

}
