/*
 * Collects the links to remove from selected change set link wrappers, reusing the
 * confirm-and-delete flow of its parent.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.actions;

import com.ibm.team.filesystem.ui.wrapper.ChangeSetLinkWrapper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Variant of {@link RemoveWorkItemAction} that collects the links from selected change set link wrappers.
 */
public class RemoveWorkItemChangeExplorerAction extends RemoveWorkItemAction {

	@SuppressWarnings("unchecked")
	@Override
	protected boolean extractSelection(ISelection selection) {
		List list = ((IStructuredSelection) selection).toList();
		Set filtered = filter(list);
		boolean enable = false;
		// Returns true whenever any selected element is adaptable, even if none yields a wrapper
		// and no link is added.
		if (filtered.size() != 0) {
			enable = true;
			for(Iterator<IAdaptable> i = filtered.iterator(); i.hasNext();) {
				IAdaptable item = i.next();
				// Each element is asked for its IAdaptable adapter; only change set link wrappers
				// contribute their link, filed under the wrapper's own repository.
				Object wrapper = item.getAdapter(IAdaptable.class);
				if (wrapper instanceof ChangeSetLinkWrapper) {
					addLink(((ChangeSetLinkWrapper)wrapper).getLink(), ((ChangeSetLinkWrapper)wrapper).getRepository());
				}
			}
		}
		return enable;
	}

	@SuppressWarnings("unchecked")
	private Set<IAdaptable> filter(List list) {
		// Keeps only adaptable elements; the hash set drops equal duplicates.
		Set<IAdaptable> filtered = new HashSet<IAdaptable>();
		for(Object item : list) {
			if (item instanceof IAdaptable) {
				filtered.add((IAdaptable)item);
			}
		}
		return filtered;
	}
}
