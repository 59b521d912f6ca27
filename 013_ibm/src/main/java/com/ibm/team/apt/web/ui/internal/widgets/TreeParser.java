/*
 * Builds a filtered, optionally sorted tree widget from one or more item hierarchies. The
 * constructor stores the filter and flags, then parseContent walks each hierarchy's roots and,
 * recursively, their children. It turns each kept item into a TreeNode with an id, an escaped
 * label, an icon class and a selectable flag. Top-level nodes collect in fDataStore, which
 * createTree hands to a ModeledTree as its model.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.jazz.ui.ModeledTree;
import com.ibm.jdojo.jazz.ui.tree.AbstractItem;
import com.ibm.jdojo.jazz.ui.tree.IconItem;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.web.client.internal.items.UIItemHierarchy;

public class TreeParser extends DojoObject {

	/**
	 * excludeNonDeliverable leaves iterations that have no deliverable in the tree but marks them
	 * non-selectable; sort orders every level case-insensitively by label.
	 */
	public static class TreeNodeParams {
		boolean excludeNonDeliverable;

		boolean sort;
	}

	/**
	 * Plain record pushed into the data store; children starts empty and only receives child nodes
	 * that survive the filter.
	 */
	private static class TreeNode {
		private String id;

		private String iconClass;

		private boolean selectable = true;

		private String label;

		private TreeNode[] children;
	}

	private ModeledTree fTree;

	/**
	 * Holds TreeNode objects despite its declared element type; createTree casts it through Object
	 * to hand it over as the model.
	 */
	private IconItem[] fDataStore;

	private UIItemHierarchy<IUIItem>[] fInput;

	private JSRegExp fFilterValue;

	private TreeNodeParams fTreeNodeParams;

	public TreeParser(IUIItemHierarchy<IUIItem>[] input_, final JSRegExp filterValue, TreeNodeParams treeNodeParams) {
		super();
		if (filterValue != null) {
			fFilterValue = filterValue;
		} else {
			// The pattern "^" matches every string, so with no filter each node passes the label
			// test.
			fFilterValue = new JSRegExp("^"); //$NON-NLS-1$
		}
		fTreeNodeParams = treeNodeParams;
		parseContent(input_);
	}

	public ModeledTree getModeledTree() {
		return fTree;
	}

	private void parseContent(IUIItemHierarchy<IUIItem>[] input) {
		fInput = ((UIItemHierarchy[]) input);
		fDataStore = createDataStore();
		// With null input no tree is built, so getModeledTree returns null.
		if (fInput != null) {
			for (UIItemHierarchy<IUIItem> itemHierarchy : fInput) {
				parseTreeRoots(itemHierarchy);
			}
			fTree = createTree();
		}
		return;
	}

	private void parseTreeRoots(UIItemHierarchy<IUIItem> itemHierarchy) {
		if (itemHierarchy != null) {
			IUIItem[] items = itemHierarchy.getRoots();

			if (fTreeNodeParams.sort) {
				items = sort(items);
			}

			IUIItem[] rootItems = items;
			int length = items.length;

			for (int i = 0; i < length; i++) {
				IUIItem item = rootItems[i];
				{

					if (item != null) {
						// timelines without children are left out
						if (!((item.getItemType() == ItemType.Timeline) && (itemHierarchy.getChildren(item).length == 0))) {

							TreeNode rootNode = new TreeNode();
							rootNode.children = createTreeNode();
							// Children are parsed before this node is filtered, so children.length
							// already counts only the descendants that were kept.
							parseTreeChildren(itemHierarchy, item, rootNode);
							rootNode.id = item.getItemId();
							rootNode.label = Html.escape(item.getLabel());
							if (item.getItemType() == ItemType.ProjectArea) {
								rootNode.iconClass = !item.isArchived() ? "projectImage" : "projectArchivedImage"; //$NON-NLS-1$ //$NON-NLS-2$
							} else if (item.getItemType() == ItemType.Timeline) {
								rootNode.iconClass = !item.isArchived() ? "timelineImage" : "timelineArchivedImage"; //$NON-NLS-1$ //$NON-NLS-2$
								rootNode.selectable = false;
								rootNode.label = "<span class=\"nonselectable\">" + rootNode.label + "</span>"; //$NON-NLS-1$ //$NON-NLS-2$
							}
							// A node is kept if its own label matches or any descendant was kept,
							// so ancestors of a match stay visible. The test runs on the escaped,
							// lowercased label, so a timeline's label starts with the span markup:
							// an anchored filter such as /^main/ does not match a timeline
							// labelled "Main", though a child match can still keep it.
							if (fFilterValue.test(rootNode.label.toLowerCase()) || rootNode.children.length > 0) {
								JSArrays.push(fDataStore, rootNode);
							}
						}
					}
				}
			}
		}
	}

	private void parseTreeChildren(UIItemHierarchy<IUIItem> itemHierarchy, IUIItem item, TreeNode parentNode) {
		IUIItem[] children = itemHierarchy.getChildren(item);

		if (fTreeNodeParams.sort) {
			children = sort(children);
		}

		IUIItem[] childItems = children;
		int length = children.length;

		for (int i = 0; i < length; i++) {
			IUIItem child = childItems[i];
			{
				// Archived children are dropped together with their whole subtree, whereas
				// archived roots are kept and only get the archived icon.
				if (child != null && !child.isArchived()) {
					TreeNode childNode = new TreeNode();
					childNode.children = createTreeNode();
					parseTreeChildren(itemHierarchy, child, childNode);
					childNode.id = child.getItemId();
					childNode.label = Html.escape(child.getLabel());
					if (child.getItemType() == ItemType.TeamArea) {
						childNode.iconClass = !child.isArchived() ? "teamAreaImage" : "teamAreaArchivedImage"; //$NON-NLS-1$ //$NON-NLS-2$
					} else if (child.getItemType() == ItemType.Iteration) {
						// Iterations without a deliverable are still added, only wrapped in the
						// nonselectable span and flagged non-selectable.
						if (excludeNonDeliverable(child)) {
							childNode.selectable = false;
							childNode.label = "<span class=\"nonselectable\">" + childNode.label + "</span>"; //$NON-NLS-1$ //$NON-NLS-2$
						}
						childNode.iconClass = !child.isArchived() ? "iterationImage" : "iterationArchivedImage"; //$NON-NLS-1$ //$NON-NLS-2$
					}

					if (fFilterValue.test(childNode.label.toLowerCase()) || childNode.children.length > 0) {
						JSArrays.push(parentNode.children, childNode);
					}
				}

			}
		}
	}

	private ModeledTree createTree() {
		ModeledTree.ModeledTreeParameters fTreeParams = new ModeledTree.ModeledTreeParameters();
		fTreeParams.model = (AbstractItem[]) (Object) fDataStore;
		return new ModeledTree(fTreeParams);
	}

	private IconItem[] createDataStore() {
		IconItem[] dataStore = new IconItem[0];
		return dataStore;
	}

	private TreeNode[] createTreeNode() {
		TreeNode[] newNode = new TreeNode[0];
		return newNode;
	}

	private boolean excludeNonDeliverable(IUIItem item) {
		if (fTreeNodeParams != null) {
			if (item.getItemType() == ItemType.Iteration) {
				// The cast to IIteration rests on the item-type check just above.
				if (fTreeNodeParams.excludeNonDeliverable && !((IIteration) item).hasDeliverable()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Null or empty arrays come back unchanged; otherwise items are ordered by label ignoring
	 * case, so "beta" sorts before "Gamma".
	 */
	private IUIItem[] sort(IUIItem[] items) {
		if (items != null && items.length >= 1) {

			IUIItem[] sortedItems = (IUIItem[]) JSArrays.sort(items, new JSArrays.IComparator<IUIItem>() {
				public int compare(IUIItem u1, IUIItem u2) {
					return u1.getLabel().compareToIgnoreCase(u2.getLabel());

				}
			});

			return sortedItems;
		}
		return items;
	}

}
