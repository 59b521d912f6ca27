package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A variation of a CheckBoxTreeViewer that interacts with a ProcessAreaSelector
 * object.  This class is used to handle the updating of checked state of elements
 * when the viewer content is deferred.
 */
public class DeferredCheckBoxTreeViewer extends CheckboxTreeViewer {

	/**
	 * The ProcessAreaSelector managing this viewer. 
	 */
	private ProcessAreaSelector fTeamAreaSelector;

	/**
	 * Constructs a new viewer with the given ProcessAreaSelector
	 * @param tree The tree control
	 * @param selector The ProcessAreaSelector
	 */
	public DeferredCheckBoxTreeViewer(Tree tree, ProcessAreaSelector selector) {
		// The selector must be non-null; both add methods and setAllChecked call it without a
		// check.
		super(tree);
		fTeamAreaSelector = selector;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.AbstractTreeViewer#add(java.lang.Object, java.lang.Object)
	 */
	public void add(Object parentElementOrTreePath, Object childElement) {
		// The child is added before the selector updates its checked state, so the element is
		// already in the viewer when that runs.
		super.add(parentElementOrTreePath, childElement);
		fTeamAreaSelector.updateCheckedState(childElement);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.AbstractTreeViewer#add(java.lang.Object, java.lang.Object[])
	 */
	public void add(Object parentElementOrTreePath, Object[] childElements) {
		super.add(parentElementOrTreePath, childElements);
		// Each child's state is updated separately. An empty array adds nothing and updates
		// nothing.
		for (int i = 0; i < childElements.length; i++) {
			fTeamAreaSelector.updateCheckedState(childElements[i]);
		}
	}

	/**
	 * Sets all the items in the viewer to be in a checked state or not checked
	 * @param state The new check state 
	 */
	public void setAllChecked(boolean state) {
		TreeItem [] items = getTree().getItems();
		// Only tree items that already exist are reached here. The selector is also told the
		// state, and add() asks it to update elements that arrive later.
		setCheckedRecursively(items, state);
		fTeamAreaSelector.setAllChecked(state);
	}

	/**
	 * Recursively set the checked state of the items
	 * @param items The items whose check state is to be set 
	 * @param state The new check state
	 */
	private void setCheckedRecursively(TreeItem[] items, boolean state) {
		// Recursion depth equals tree depth. Collapsed items are reached too if their TreeItems
		// exist.
		for (TreeItem treeItem : items) {
			treeItem.setChecked(state);
			TreeItem[] children = treeItem.getItems();
			setCheckedRecursively(children, state);
		}

	}
}
