package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetEntry;

/**
 * Content provider for the table viewer for search targets part of 
 * {@link LocateChangeSetsPage}.
 */
public class SearchTargetsTableContentProvider implements
		IStructuredContentProvider{

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// Any input that is not a SearchTargetsControlInput gives null rather than an empty array.
		Object[] elements = null;
		if (inputElement instanceof SearchTargetsControlInput) {
			// Get sets so duplicates are filtered
			SearchTargetsControlInput input = (SearchTargetsControlInput)inputElement;
			// Entries that are equal by their equals and hashCode appear once, even when they come
			// from more than one list. The set gives no order, so the viewer's comparator decides
			// the displayed order.
			Set<SearchTargetEntry> tableElements = new HashSet<SearchTargetEntry>();

			// Add streams, repo workspaces, snapshots, baselines
			tableElements.addAll(input.getStreams());
			tableElements.addAll(input.getRepositoryWorkspaces());
			tableElements.addAll(input.getSnapshots());
			tableElements.addAll(input.getBaselines());
			
			elements = tableElements.toArray();
		}


		return elements;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
		// NOP
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// NOP
		
	}

}
