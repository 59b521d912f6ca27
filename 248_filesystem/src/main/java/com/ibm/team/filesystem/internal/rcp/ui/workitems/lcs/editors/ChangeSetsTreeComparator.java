package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorChangeSetEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorWorkItemEntry;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Compares tree nodes in the Change Sets tree.
 * 
 */
public class ChangeSetsTreeComparator extends ViewerSorter {

	/*
	 * Create different categories for root work items, other roots, change sets and child work items...
	 */
	@Override
	public int category(Object element) {
		// Example ordering: root work item 1, other root 2, change set child 3, other child 4,
		// non-entry 0. The base sorter compares categories before labels.
		if (element instanceof LcsEditorEntry) {
			if (((LcsEditorEntry)element).getParent() == null) {
				//Show root work items before other roots such as the unassigned change sets folder...
				if (element instanceof LcsEditorWorkItemEntry) {
					return 1;
				}
				
				return 2;
			} else {
				//Show change sets before work items...
				if (element instanceof LcsEditorChangeSetEntry) {
					return 3;
				}
				
				return 4;
			}
		}
		
		return 0;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		// compare change sets by last change date.
		if (e1 instanceof LcsEditorChangeSetEntry && e2 instanceof LcsEditorChangeSetEntry)
		{
			LcsEditorChangeSetEntry csEntry1 = (LcsEditorChangeSetEntry) e1;
			LcsEditorChangeSetEntry csEntry2 = (LcsEditorChangeSetEntry) e2;
			// Two change sets are ordered oldest first by last change date, and the category is
			// bypassed for them. Any other pair goes through the base category and label ordering.
			return csEntry1.getChangeSet().getLastChangeDate().compareTo(
					csEntry2.getChangeSet().getLastChangeDate());
		}

		// default sort for other types
		return super.compare(viewer, e1, e2);
	}
	
}
