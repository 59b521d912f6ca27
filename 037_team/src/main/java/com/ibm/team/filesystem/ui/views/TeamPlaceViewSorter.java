/*
 * Orders the elements of a place tree in two steps. category gives each wrapper type a numeric
 * rank, and compareSameCategory orders two elements by a key for their type: the workspace name,
 * the component name, the repository node name, the snapshot creation date or the full path. Names
 * are compared ignoring case.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.core.utils.CategoryComparator;

public final class TeamPlaceViewSorter extends CategoryComparator {

	/**
	 * Checks run in order, so an element that passes several instanceof tests gets the first
	 * matching rank. Ranks 3, 8 and 9 are never returned.
	 */
	public int category(Object element) {
		if (element instanceof TeamPlaceWrapper) {
			return 1;

		} else if (element instanceof ContributorPlaceWrapper) {
			return 2;

		} else if (element instanceof TeamPlaceFiles) {
			return 4;

		} else if (element instanceof FolderItemWrapper) {
			return 5;

		} else if (element instanceof FileItemWrapper) {
			return 6;

		} else if (element instanceof ComponentWrapper) {
			return 7;

		} else if (element instanceof RepositoryNode) {
			return 10;

		} else if (element instanceof ITeamRepository) {
			return 11;
			
		} else if (element instanceof SnapshotWrapper) {
			return 12;
			
		} else if (element instanceof WorkspaceComponentWrapper) {
			return 13;
		}

		// Unlisted types, including null, all share rank 0.
		return 0;
	}

	@Override
	public int compareSameCategory(int category, Object e1, Object e2) {
		if (e1 instanceof AbstractPlaceWrapper && e2 instanceof AbstractPlaceWrapper) {
			AbstractPlaceWrapper p1 = (AbstractPlaceWrapper) e1;
			AbstractPlaceWrapper p2 = (AbstractPlaceWrapper) e2;
			// Ignoring case, "alpha" comes before "Beta" because 'a' is less than 'b'.
			return compareStrings(p1.getWorkspace().getName(), p2.getWorkspace().getName());

		} else if (e1 instanceof WorkspaceComponentWrapper && e2 instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper p1 = (WorkspaceComponentWrapper) e1;
			WorkspaceComponentWrapper p2 = (WorkspaceComponentWrapper) e2;
			return compareStrings(p1.getComponent().getName(), p2.getComponent().getName());

		} else if (e1 instanceof ComponentWrapper && e2 instanceof ComponentWrapper) {
			ComponentWrapper c1 = (ComponentWrapper) e1;
			ComponentWrapper c2 = (ComponentWrapper) e2;
			return compareStrings(c1.getComponent().getName(), c2.getComponent().getName());

		} else if (e1 instanceof RepositoryNode && e2 instanceof RepositoryNode) {
			RepositoryNode r1 = (RepositoryNode) e1;
			RepositoryNode r2 = (RepositoryNode) e2;
			return compareStrings(r1.getName(), r2.getName());
		} else if (e1 instanceof SnapshotWrapper && e2 instanceof SnapshotWrapper) {
			SnapshotWrapper p1 = (SnapshotWrapper) e1;
			SnapshotWrapper p2 = (SnapshotWrapper) e2;
			// Snapshots are ordered by creation date, earliest first, not by name.
			return p1.getSnapshot().getCreationDate().compareTo(p2.getSnapshot().getCreationDate());
		} else if (e1 instanceof AbstractFileSystemItemWrapper && e2 instanceof AbstractFileSystemItemWrapper) {
			AbstractFileSystemItemWrapper f1 = (AbstractFileSystemItemWrapper) e1;
			AbstractFileSystemItemWrapper f2 = (AbstractFileSystemItemWrapper) e2;
			// Files and folders compare by fully qualified name ignoring case, so "/a/B.txt"
			// precedes "/a/c.txt".
			return f1.getFQName().compareToIgnoreCase(f2.getFQName());
		}

		return 0;
	}

	/**
	 * Both names must be non-null; compareToIgnoreCase throws NullPointerException if either is
	 * null.
	 */
	private int compareStrings(String name, String name2) {
		return name.compareToIgnoreCase(name2);
	}

}
