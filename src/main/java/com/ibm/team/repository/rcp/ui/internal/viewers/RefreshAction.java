/*
 * Push-button action that refreshes the sets around the current selection. setSelection must come
 * first. For each selected element, it adapts the element's children set and its parent's children
 * set (its peers) to IRefreshable and keeps each one found. It then shows the action only if
 * something was found. run calls refresh on every collected set.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.menus.AbstractActionExt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Action that refreshes the children and peer sets of the selected elements.
 */
public class RefreshAction extends AbstractActionExt {

	/**
	 * Starts empty, so run before any setSelection does nothing.
	 */
	private Collection refreshables = new ArrayList();
	private ConcurrentTreeContentProvider contentProvider;

	public RefreshAction(ConcurrentTreeContentProvider contentProvider) {
		super(null, Messages.RefreshAction_0);
		this.contentProvider = contentProvider;
	}

	public void setContentProvider(ConcurrentTreeContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	public int getStyle() {
		return AS_PUSH_BUTTON;
	}

	public void run() {
		Iterator iter = refreshables.iterator();
		while (iter.hasNext()) {
			IRefreshable next = (IRefreshable) iter.next();
			next.refresh();
		}
	}

	public void setSelection(Collection toRefresh) {
		// A set, so anything gathered twice is refreshed once, such as the peers of two selected
		// siblings when both lookups return an equal set.
		refreshables = new HashSet();
		Iterator iter = toRefresh.iterator();
		while (iter.hasNext()) {
			Object next = iter.next();
			ISetWithListeners children = contentProvider.getChildrenSet(next);

			IRefreshable refreshable = (IRefreshable) Adapters.getAdapter(children, IRefreshable.class);
			if (refreshable != null) {
				refreshables.add(refreshable);
			}
			// Elements with no parent contribute only their children set.
			Object parent = contentProvider.getParent(next);
			if (parent != null) {
				ISetWithListeners peers = contentProvider.getChildrenSet(parent);
				IRefreshable peerRefreshable = (IRefreshable) Adapters.getAdapter(peers, IRefreshable.class);
				if (peerRefreshable != null) {
					refreshables.add(peerRefreshable);
				}
			}
		}
		// The action is hidden, not just disabled, when no selected element yields a refreshable
		// set.
		setVisible(!refreshables.isEmpty());
	}
}
