package com.ibm.team.repository.rcp.ui.internal.viewers;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;

/**
 * A menu whose items are shown in the menu it is added to, in its place, rather than in a
 * submenu of their own. Its items are filled in again each time the enclosing menu is.
 */
public class EmbeddedMenu extends MenuManager {

	public EmbeddedMenu() {
		super();
	}

	public void fill(Menu parent, int index) {
		int position = index < 0 ? parent.getItemCount() : index;
		IContributionItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem next = items[i];
			if (!next.isVisible()) {
				continue;
			}
			int before = parent.getItemCount();
			next.fill(parent, position);
			position += parent.getItemCount() - before;
		}
	}

	public boolean isDynamic() {
		return true;
	}
}
