/*
 * Gives the hierarchy tree its structure. A HierarchyData input yields one root, its configuration
 * wrapper. The children and parent of each BaselineWrapper come from its BaselineHierarchyData,
 * and any other element has neither.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.baseline;

import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyData;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.HierarchyData;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class BaselineHierarchyTreeContentProvider implements ITreeContentProvider {

	/**
	 * Nothing is cached from the input, so a new input needs no work here.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
	
	/**
	 * Returns false only when the hierarchy data is present and its child list is empty. Missing
	 * data and non-empty children both return true.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof BaselineWrapper) {
			BaselineWrapper baselineWrapper = (BaselineWrapper)element;
			BaselineHierarchyData hierarchyData = baselineWrapper.getHierarchyData();
			if (hierarchyData != null && hierarchyData.getChildren().isEmpty())
				return false;
			else
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the parent held in the element's hierarchy data, or null when that data or the
	 * element type does not match.
	 */
	public Object getParent(Object element) {
		if (element instanceof BaselineWrapper) {
			BaselineWrapper baselineWrapper = (BaselineWrapper)element;
			BaselineHierarchyData hierarchyData = baselineWrapper.getHierarchyData();
			if (hierarchyData != null)
					return baselineWrapper.getHierarchyData().getParent();
		}
		return null;
	}

	/**
	 * Any input other than HierarchyData gives an empty tree.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof HierarchyData) {
			HierarchyData hierarchyData = (HierarchyData)inputElement;
			return new Object[] { hierarchyData.getConfigurationWrapper() };
		}
		
		return new Object[0];
	}

	/**
	 * Copies the child list into a new array with toArray; a wrapper without hierarchy data and
	 * any other element get an empty array.
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof BaselineWrapper) {
			BaselineWrapper baselineWrapper = (BaselineWrapper)parentElement;
			BaselineHierarchyData hierarchyData = baselineWrapper.getHierarchyData();
			if (hierarchyData != null)
				return hierarchyData.getChildren().toArray();
		}
		return new Object[0];
	}

	public void dispose() {
	}
	
}
