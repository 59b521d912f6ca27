/*
 * Filters a resource tree down to resources with ignored descendants in the assigned
 * `IgnoredItemSet`. Until a set is assigned, every element passes.
 */
package com.ibm.team.internal.filesystem.ui.ignore;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ignore.IgnoredItemSet;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IFilter;

public class ProjectTreeFilter implements IFilter {

	private IgnoredItemSet ignoredItems;
	@Override
	public boolean select(Object element) {
		if (ignoredItems == null) {
			return true;
		}
		// Elements must be `IResource` instances, or this cast throws.
		IResource resource = (IResource) element;
		IShareable shareable = ShareablesUtil.getShareableWithoutSandbox(resource);
		return ignoredItems.hasIgnoredDescendents(shareable);
	}

	public void setIgnoreItemSet(IgnoredItemSet set) {
		this.ignoredItems = set;
	}

}
