/*
 * Orders items in a picker-style list by category and then by name. Process areas get category 0
 * and everything else gets 1. Within a category, contributor wrappers compare by contributor name
 * and process areas by their own name, using a locale-aware collator. Any other pair is left to
 * the superclass comparison.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.icu.text.Collator;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.rcp.core.utils.CategoryComparator;

public class PartyHandleSorter extends CategoryComparator {
	/**
	 * The collator comes from a shared cache, so names compare by locale rules rather than by raw
	 * character codes.
	 */
	private Collator fCollator= CollatorCache.getInstance();

	protected int category(Object e1) {
		if (e1 instanceof IProcessArea) {
			return 0;
		}
		return 1;
	}

	@Override
	protected int compareSameCategory(int category, Object e1, Object e2) {
		if (e1 instanceof ContributorWrapper && e2 instanceof ContributorWrapper) {
			ContributorWrapper cs1= (ContributorWrapper)e1;
			ContributorWrapper cw2= (ContributorWrapper)e2;
			return fCollator.compare(cs1.getContributor().getName(), cw2.getContributor().getName());
		}
		if (e1 instanceof IProcessArea && e2 instanceof IProcessArea) {
			IProcessArea pa1= (IProcessArea)e1;
			IProcessArea pa2= (IProcessArea)e2;
			return fCollator.compare(pa1.getName(), pa2.getName());
		}
		// Mixed or unrecognised pairs, such as a contributor wrapper against some other object,
		// use the inherited comparison.
		return super.compareSameCategory(category, e1, e2);
	}
}
