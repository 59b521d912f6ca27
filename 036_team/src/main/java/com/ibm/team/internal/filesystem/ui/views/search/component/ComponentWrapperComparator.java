/*
 * Orders component wrappers by component name, comparing the names with an ICU Collator taken from
 * CollatorCache rather than by raw character codes.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.icu.text.Collator;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.repository.common.util.CollatorCache;

import java.util.Comparator;

public final class ComponentWrapperComparator implements Comparator<ComponentWrapper> {

	private Collator fCollator = CollatorCache.getInstance();
	
	public int compare(ComponentWrapper cw1, ComponentWrapper cw2) {
		return fCollator.compare(cw1.getComponent().getName(), cw2.getComponent().getName());
	}

}
