/*
 * Chooses a creator for the element inside a view entry and lets it build the outliner tree node.
 * The lookup tries the element's exact class first, then falls back to a creator whose entry type
 * the element is an instance of.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.HashMap;
import java.util.Map;

public class GadgetFactory {
	private final Map<Class<?>, IGadgetCreator<?>> fCreators;

	public GadgetFactory(IGadgetCreator[] creators) {
		fCreators = new HashMap<Class<?>, IGadgetCreator<?>>();
		for (IGadgetCreator<?> creator : creators) {
			// A later creator reporting the same entry type replaces an earlier one.
			fCreators.put(creator.getEntryType(), creator);
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> GTreeNode<?> createGadget(ContentOutlineItem outlineItem, IViewEntry<T> entry) {
		IGadgetCreator<T> creator = (IGadgetCreator<T>)fCreators.get(entry.getElement().getClass()); 
		if (creator == null) {
			// find a candidate
			for (IGadgetCreator<?> candidate : fCreators.values()) {
				if (candidate.getEntryType().isInstance(entry.getElement())) {
					creator = (IGadgetCreator<T>)candidate;
					// The match is cached under the exact subclass so that later elements of that
					// class skip the scan. If several creators accept the element, HashMap
					// iteration order decides which one wins.
					fCreators.put(entry.getElement().getClass(), creator);
					break;
				}
			}
		}
		if (creator != null) {
			return creator.createGadget(outlineItem, entry);
		}
		return null;
	}
}
