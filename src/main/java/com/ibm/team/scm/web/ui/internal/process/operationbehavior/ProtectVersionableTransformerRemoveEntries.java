/*
 * View model update function that removes every view entry showing any of the given model
 * elements. It first collects, for each element in the list, all view entries the updater maps to
 * it, and only afterwards removes them, so every lookup runs before any removal changes the view.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableTransformer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ProtectVersionableTransformerRemoveEntries implements
IViewModelUpdateFunction<Void, RuntimeException> {
	
	final ProtectVersionableTransformer transformer;
	
	/**
	 * Raw list supplied by the creator; each item is cast to IMappable, so an item of any other
	 * type fails with a ClassCastException.
	 */
	private final List removedEntries;

	ProtectVersionableTransformerRemoveEntries(ProtectVersionableTransformer transformer,
			List removedEntriesList) {
		super();
		this.transformer = transformer;
		this.removedEntries = removedEntriesList;
	}
	
	public Void run(IViewModelUpdater updateAccessor)
			throws RuntimeException {
		
		List<IViewEntry<IMappable>> allEntriesToBeRemoved = new ArrayList<IViewEntry<IMappable>>();
		for (Iterator<?> iterator = removedEntries.iterator(); iterator
				.hasNext();) {
			IMappable entry = (IMappable) iterator.next();
			// One element may be shown by several view entries, and all of them are gathered; an
			// element with no entries adds nothing.
			List<IViewEntry<IMappable>> entriesToBeRemoved = updateAccessor.getElementEntries(entry);
			allEntriesToBeRemoved.addAll(entriesToBeRemoved);		
		}
		
		for (Iterator<IViewEntry<IMappable>> iterator = allEntriesToBeRemoved.iterator(); iterator.hasNext();) {
			IViewEntry<IMappable> viewEntry = (IViewEntry<IMappable>) iterator.next();
			updateAccessor.removeEntry(viewEntry);
		}
		
		return null;
	}

	
	
	
	
}
