package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorWorkItemEntry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for tree objects in the Change Sets Tree.
 * 
 */
public class ChangeSetsTreeContentProvider implements ITreeContentProvider {
	
	//Content provider needs to know about whether to show child work items or not...
	private ChangeSetsControlInput fTreeInput;
	
	/**
	 * The input is cached here as well as in inputChanged. It is needed by getChildren and
	 * hasChildren, and a foreign input clears it.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ChangeSetsControlInput) {
			ChangeSetsControlInput input = (ChangeSetsControlInput)inputElement;
			
			fTreeInput = input;
			
			return input.getRootNodes().toArray();
		}
		
		fTreeInput = null;
		
		return null;
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof LcsEditorEntry) {
			LcsEditorEntry entry = (LcsEditorEntry)parentElement;
			
			//Selectively add children to the tree based on whether we should show/hide work items with parents...
			List children = new ArrayList();
			for (Object child : entry.getChildren()) {
				if (child instanceof LcsEditorWorkItemEntry) {
					// fTreeInput must already be set by getElements or inputChanged before a node
					// with work item children is expanded.
					if (fTreeInput.isShowChildWorkItems()) {
						children.add(child);
					}
					
					continue;
				} 
				
				children.add(child);
			}
			
			return children.toArray();
		}
		
		return null;
	}

	public Object getParent(Object element) {
		if (element instanceof LcsEditorEntry) {
			LcsEditorEntry entry = (LcsEditorEntry)element;
			
			return entry.getParent();
		}
		
		return null;
	}

	public boolean hasChildren(Object element) {
		boolean hasChildren = false;
		
		if (element instanceof LcsEditorEntry) {
			LcsEditorEntry entry = (LcsEditorEntry)element;
			
			// This must follow the same filter as getChildren. Otherwise a node whose only
			// children are hidden work items would show an expand arrow that opens to nothing.
			for (Object child : entry.getChildren()) {
				//Make sure the child type is checked first since there may be children for work items but these children should not be shown...
				if (child instanceof LcsEditorWorkItemEntry) {
					//If work items with parents are being shown, then mark hasChildren correctly...
					if (fTreeInput.isShowChildWorkItems()) {
						hasChildren = true;
						
						break;
					}
					
					continue;
				} else {
					hasChildren = true;
					
					break;
				}
			}
		}
		
		return hasChildren;
	}

	public void dispose() {
		fTreeInput = null;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput instanceof ChangeSetsControlInput) {
			ChangeSetsControlInput input = (ChangeSetsControlInput)newInput;
			
			fTreeInput = input;
		}
	}
	
}
