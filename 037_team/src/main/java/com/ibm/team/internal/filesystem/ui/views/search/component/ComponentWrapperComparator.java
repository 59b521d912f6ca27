package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.icu.text.Collator;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;

import java.util.Comparator;

/**
 * Component comparator use to sort component combo item with natural or language order
 */
public final class ComponentWrapperComparator implements Comparator<ComponentWrapper> {

	private Collator fCollator;
	
	public ComponentWrapperComparator() {
		// The collator follows the default locale, so component names sort by that locale's rules
		// rather than by raw character codes.
		fCollator = Collator.getInstance();
	}
	
	@Override
	public int compare(ComponentWrapper cw1, ComponentWrapper cw2) {
		return fCollator.compare(cw1.getComponent().getName(), cw2.getComponent().getName());
	}

}
