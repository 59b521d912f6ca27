package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public abstract class GroupElement extends PlatformObject implements Comparable<GroupElement> {
	/*
	 * Get the label to display to the user for this element
	 */
	public abstract String getLabel();

	/*
	 * Get a unique id for this group element
	 */
	public abstract String getId();

	/*
	 * Determine whether this element can adopt the given element
	 */
	public boolean canAdopt(PlanElement toAdopt, IViewEntry<GroupElement> groupEntry) {
		// By default any element may be adopted; subclasses narrow this.
		return true;
	}

	/*
	 * Adopt the given element
	 */
	public abstract boolean adopt(PlanElement toAdopt, IViewEntry<? extends GroupElement> groupEntry, IProgressMonitor monitor);

	@Override
	public int compareTo(GroupElement o) {
		// Orders by label using the shared collator, so the order follows the locale rather than
		// raw character codes.
		return CollatorCache.getInstance().compare(getLabel(), o.getLabel());
	}

}
