package com.ibm.team.workitem.rcp.ui.internal.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Handler for check state behavior for check boxes in tree that follows parent/child relationship semantics for
 * check state. When a parent is checked or unchecked, then its children are checked or unchecked. When a child is
 * checked or unchecked, then the entire tree parent chain is adjusted to correctly represent the child's state: All
 * checked indicates that all of the item's children are checked. All unchecked indicates no children are checked and
 * none of the children are in a mixed or greyed state. For everything else an item and all of the item's parents are
 * expressed in a mixed state. Entry point for modified checking behavior is the "install" method. The check states can
 * be reset by using the static "checkTree" method.
 */
public class DefaultCheckStateBehavior extends SelectionAdapter implements TreeListener {

	/**
	 * Install this behavior on a tree
	 * 
	 * @param tree
	 */
	public static void install(Tree tree) {
		DefaultCheckStateBehavior behavior = new DefaultCheckStateBehavior();
		tree.addSelectionListener(behavior);
		tree.addTreeListener(behavior);
	}

	/**
	 * Use this method to reset the check state for the tree and all tree items. Normally this is not required, but this
	 * could be useful when the same item has been placed in the tree at different locations. These "duplicates" could
	 * be in unique check states without any integrity.
	 * 
	 * @param tree
	 */
	public static void checkTree(Tree tree) {
		checkTree(tree.getItems());
	}

	public void widgetSelected(SelectionEvent event) {
		// Only check-box toggles are handled; plain selection is ignored.
		if (event.detail == SWT.CHECK) {
			handleItem(event);
		}
	}

	public void treeExpanded(TreeEvent event) {
		TreeItem item = (TreeItem) event.item;
		// Only a fully checked item pushes its state down, so children that become visible on
		// expansion get checked as well.
		if (item.getChecked() && !item.getGrayed()) {
			//expanding an item that has children checked means more children may get checked
			handleItem(event);
		}	
	}
	
	public void treeCollapsed(TreeEvent e) {
	}

	private static void handleItem(SelectionEvent event) {
		TreeItem item = (TreeItem) event.item;
		boolean checked = item.getChecked();
		checkItems(item, checked);
		checkPath(item.getParentItem(), checked, false);
	}

	/**
	 * Walks up to the root. Once an item is gray, every ancestor is set gray and checked without
	 * looking at its children. Otherwise an item takes the given state if all its children match
	 * it and none is gray, and becomes gray and checked if not.
	 */
	private static void checkPath(TreeItem item, boolean checked, boolean grayed) {
		if (item == null) {
			return;
		}
		if (grayed) {
			checked = true;
		} else {
			TreeItem[] items = item.getItems();
			for (int i = 0; i < items.length; i++) {
				TreeItem current = items[i];
				if (current.getGrayed() || checked != current.getChecked()) {
					checked = grayed = true;
					break;
				}
			}
		}
		item.setChecked(checked);
		item.setGrayed(grayed);
		checkPath(item.getParentItem(), checked, grayed);
	}

	/**
	 * Clears the gray state on the whole subtree, so every descendant ends with the same plain
	 * state.
	 */
	private static void checkItems(TreeItem item, boolean checked) {
		item.setGrayed(false);
		item.setChecked(checked);
		TreeItem[] items = item.getItems();
		for (int i = 0; i < items.length; i++) {
			checkItems(items[i], checked);
		}
	}
	
	/**
	 * Fully checked items push their state down and recompute their ancestors. Any other item is
	 * searched further down for checked descendants.
	 */
	private static void checkTree(TreeItem[] items) {
		for (TreeItem item : items) {
			if (item.getChecked() && !item.getGrayed()) {
				checkItems(item, true);
				checkPath(item.getParentItem(), true, false);
			} else {
				checkTree(item.getItems());
			}
		}
	}
}
