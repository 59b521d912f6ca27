/*
 * Checkbox tree viewer that keeps check marks consistent across work-breakdown elements: checking
 * a relation cascades through its subtree, checking a work item also updates its duplicates
 * elsewhere, and after each change the ancestor relations are recomputed as checked, unchecked or
 * grayed. Newly added children take the state of their first duplicate, so lazily loaded nodes
 * match copies already shown. Internal updates go through the superclass setters so they do not
 * recurse into these overrides.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.viewer.IRelation;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.WorkBreakDownStructure.Element;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Tree;

public class WorkBreakDownStructureTreeViewer extends CheckboxTreeViewer {

	public WorkBreakDownStructureTreeViewer(Tree tree) {
		super(tree);
	}
	
	/**
	 * After the superclass adds the nodes, each new element copies its duplicate's state.
	 */
	public void add(Object parentElementOrTreePath, Object[] childElements) {
		super.add(parentElementOrTreePath, childElements);
		for (Object childElement : childElements) {
			if (childElement instanceof Element<?,?>) {
				matchDuplicates((Element<?,?>)childElement);
			}
		}
	}

	/**
	 * Only relations report grayed; work items never appear grayed.
	 */
	public boolean getGrayed(Object element) {
		if (element instanceof Element<?,?>) {
			Element<?,?> elem = (Element<?,?>)element;
			if (elem.isRelation()) {
				return super.getGrayed(element);
			}
		}
		return false;
	}
	
	/**
	 * Cascades from each root element, clearing gray; the input is vetted by its first entry only,
	 * as in getElements.
	 */
	public void setAllChecked(boolean state) {
		Object input = getInput();
		if (!(input instanceof Collection<?>) || ((Collection<?>)input).isEmpty() || 
				!(((Collection<?>)input).iterator().next() instanceof Element<?,?>)) {
			return;
		}
		for (Iterator<?> iterator = ((Collection<?>)input).iterator(); iterator.hasNext();) {
			Object cur = iterator.next();
			super.setChecked(cur, state);
			super.setGrayed(cur, false);
			changeAllChildren((Element<?,?>) cur, state);
		}
	}
	
	@SuppressWarnings("unchecked")
	public boolean setChecked(Object element, boolean state) {
		if (element instanceof Element<?,?>) {
			Element<?,?> elem = (Element<?,?>)element;
			super.setChecked(elem, state);
			super.setGrayed(elem, false);
			if (elem.isRelation()) {
				changeAllChildren(elem, state);
			} else {
				// A work item does not cascade to its children, only to its copies.
				changeAllDuplicates((Element<IWorkItem, IRelation>) elem, state);
			}
			updateRelationStates(elem, state);
			return true;
		}
		return false;
	}
	
	public void setCheckedElements(Object[] elements) {
		for (Object cur : elements) {
			if (cur instanceof Element<?,?>) {
				Element<?,?> curElem = (Element<?,?>)cur;
				super.setChecked(curElem, true);
				super.setGrayed(curElem, false);
				updateRelationStates(curElem, true);
			}
		}
	}
	
	/**
	 * Unlike setChecked, a work item here does not update its duplicates.
	 */
	public boolean setSubtreeChecked(Object element, boolean state) {
		if (element instanceof Element<?,?>) {
			Element<?,?> elem = (Element<?,?>)element;
			super.setChecked(elem, state);
			super.setGrayed(elem, false);
			if (elem.isRelation()) {
				changeAllChildren(elem, state);
			}
			updateRelationStates(elem, state);
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void changeAllChildren(Element<?,?> element, boolean state) {
		for (Element<?,?> child : element.getChildren()) {
			super.setChecked(child, state);
			super.setGrayed(child, false);
			if (!child.isRelation()) {
				changeAllDuplicates((Element<IWorkItem, IRelation>) child, state);
			}
			if (child.hasChildren()) {
				changeAllChildren(child, state);
			}
		}
	}
	
	private void matchDuplicates(Element<?,?> element) {
		if (!element.getDuplicates().isEmpty()) {
			// Uses the overridden setChecked, so the new element also cascades and updates
			// ancestors.
			boolean checked = getChecked(element.getDuplicates().get(0));
			setChecked(element, checked);
		}
	}
	
	private void changeAllDuplicates(Element<IWorkItem, IRelation> element, boolean state) {
		for (Element<IWorkItem, IRelation> cur : element.getDuplicates()) {
			// The element itself is skipped; each copy's ancestors are recomputed even if its own
			// state was already equal.
			if (!cur.equals(element)) {
				if (!cur.isRelation() && super.getChecked(cur) != state) {
					super.setChecked(cur, state);
					super.setGrayed(cur, false);
				}
				updateRelationStates(cur, state);
			}
		}
	}
	
	/**
	 * Use this to update the relations state. 
	 * Call it when the state of a Relation's Work-Item children changed. 
	 */
	@SuppressWarnings("unchecked")
	public void updateRelationStates(Element<?,?> element, boolean state) {
		// Walks all ancestors. Once one relation is grayed, every higher relation is grayed
		// without rechecking. Example: checking A while sibling B is unchecked makes the relation
		// checked and grayed. If all direct children match state, the whole subtree decides: state
		// false with a checked grandchild gives false ^ true, so grayed; state true with a checked
		// child gives true ^ true, so plainly checked.
		Element<?,?> parent = element.getParent(); 
		boolean isGrayed = false;
		while (parent != null) {
			if (parent.isRelation()) {
				Element<IRelation, IWorkItem> relation = (Element<IRelation, IWorkItem>) parent;
				if (!isGrayed) {
					for (Element<IWorkItem, IRelation> child : relation.getChildren()) {
						if (super.getChecked(child) != state) {
							isGrayed = true;
							break;
						}
					}
					if (!isGrayed) {
						isGrayed = state ^ findCheckedChild(parent);
					}
				}
				// A grayed relation is also checked; otherwise it takes the state.
				super.setChecked(parent, isGrayed ? isGrayed : state);
				super.setGrayed(parent, isGrayed);
			}
			parent = parent.getParent();
		}
	}
	
	private boolean findCheckedChild(Element<?,?> element) {
		for (Element<?,?> child : element.getChildren()) {
			// Depth-first, stopping at the first checked descendant at any depth.
			if (super.getChecked(child) || findCheckedChild(child)) {
				return true;
			}
		}
		return false;
	}

}
