/*
 * Builds a MixedTypeComparator that holds one ordering rule per node class of the structural
 * changes view. File and symbolic link nodes share the private compare helper, which puts folders
 * before files and then orders by name ignoring case. Folder and component nodes order by path or
 * name ignoring case, and change set, baseline and equivalent-container nodes by their numeric
 * order. Placeholders order by flow type, and link wrappers and port source nodes are registered
 * with a null comparator.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetLinkWrapper;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesBaselineNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesEquivalentChangeSetsContainerNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesOriginalPortSourceNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPlaceholderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPortSourceNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFileNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewSymbolicLinkNode;
import com.ibm.team.repository.rcp.ui.internal.viewers.MixedTypeComparator;

import java.util.Comparator;

public class StructuralChangesViewComparator {

	/**
	 * Each call builds and returns a new comparator; nothing is cached, so anything a caller adds
	 * to the result does not carry over to later calls.
	 */
	public static MixedTypeComparator<Object> getComparator() {
		
		MixedTypeComparator<Object> comparer = new MixedTypeComparator<Object>();
		// Both nodes' FileChange goes to the shared helper, so a file node whose change is a
		// folder sorts among folders.
		comparer.put(StructuralChangesViewFileNode.class, new Comparator<StructuralChangesViewFileNode>() {
			@Override
			public int compare(StructuralChangesViewFileNode o1, StructuralChangesViewFileNode o2) {
				FileChange fileChange1 = o1.getChange();
				FileChange fileChange2 = o2.getChange();
				
				return StructuralChangesViewComparator.compare(fileChange1, fileChange2);
			}
		});
		comparer.put(StructuralChangesViewSymbolicLinkNode.class, new Comparator<StructuralChangesViewSymbolicLinkNode>() {
			@Override
			public int compare(StructuralChangesViewSymbolicLinkNode o1, StructuralChangesViewSymbolicLinkNode o2) {
				/// Comparison code is the same as the FileChange, just with different object types
				FileChange fileChange1 = o1.getChange();
				FileChange fileChange2 = o2.getChange();
				
				return StructuralChangesViewComparator.compare(fileChange1, fileChange2);
			}
		});
		comparer.put(StructuralChangesViewFolderNode.class, new Comparator<StructuralChangesViewFolderNode>() {
			@Override
			public int compare(StructuralChangesViewFolderNode o1, StructuralChangesViewFolderNode o2) {
				// Null paths sort first: two null paths are equal, and a null against a non-null
				// path gives -1. Otherwise the full path strings compare ignoring case, so /src/B
				// against /src/a is positive and /src/a comes first.
				if (o1.getPath() == null && o2.getPath() == null)
					return 0;
				if (o1.getPath() == null && o2.getPath() != null)
					return -1;
				if (o1.getPath() != null && o2.getPath() == null)
					return 1;
				return o1.getPath().toString().compareToIgnoreCase(o2.getPath().toString());
			}
		});
		// These four classes are put with a null comparator instead of an ordering rule of their
		// own.
		comparer.put(ChangeSetLinkWrapper.class, null);
		comparer.put(OslcLinkWrapper.class, null);
		comparer.put(StructuralChangesOriginalPortSourceNode.class, null);
		comparer.put(StructuralChangesPortSourceNode.class, null);
		comparer.put(StructuralChangesComponentNode.class, new Comparator<StructuralChangesComponentNode>() {
			@Override
			public int compare(StructuralChangesComponentNode o1, StructuralChangesComponentNode o2) {
				// Component names compare case-insensitively, so "core" and "Core" are equal here.
				return o1.getComponent().getName().compareToIgnoreCase(o2.getComponent().getName());
			}
		});
		comparer.put(StructuralChangesEquivalentChangeSetsContainerNode.class, new Comparator<StructuralChangesEquivalentChangeSetsContainerNode>() {
			@Override
			public int compare(StructuralChangesEquivalentChangeSetsContainerNode o1, StructuralChangesEquivalentChangeSetsContainerNode o2) {
				// Lower order values come first: orders 2 and 5 give 2 - 5 = -3, so the node with
				// order 2 sorts ahead. The change set and baseline comparators below use the same
				// rule.
				return o1.getOrder() - o2.getOrder();
			}
		});
		comparer.put(StructuralChangesChangeSetNode.class, new Comparator<StructuralChangesChangeSetNode>() {
			@Override
			public int compare(StructuralChangesChangeSetNode o1, StructuralChangesChangeSetNode o2) {
				return o1.getOrder() - o2.getOrder();
			}
		});
		comparer.put(StructuralChangesBaselineNode.class, new Comparator<StructuralChangesBaselineNode>() {
			@Override
			public int compare(StructuralChangesBaselineNode o1, StructuralChangesBaselineNode o2) {
				return o1.getOrder() - o2.getOrder();
			}
		});
		comparer.put(StructuralChangesPlaceholderNode.class, new Comparator<StructuralChangesPlaceholderNode>() {
			@Override
			public int compare(StructuralChangesPlaceholderNode o1, StructuralChangesPlaceholderNode o2) {
				// Placeholders order by the compareTo of their FlowType values.
				return o1.getType().compareTo(o2.getType());
			}
		});
		
		return comparer;
	}
	
	/**
	 * Folders sort before non-folders: if only the first change's getNonDeleted(true) state is a
	 * folder the result is -1, and if only the second's it is 1. When both or neither are folders,
	 * the last path segments compare ignoring case, so build.xml sorts before Readme.txt despite
	 * the capital R.
	 */
	private static int compare(FileChange fileChange1, FileChange fileChange2) {
		boolean f1 = fileChange1.getNonDeleted(true).isFolder();
		boolean f2 = fileChange2.getNonDeleted(true).isFolder();
		if (f1 != f2) {
			return f1 ? -1 : 1;
		} else {
			return fileChange1.getNonDeleted(true).getPath().getName().toString().compareToIgnoreCase(fileChange2.getNonDeleted(true).getPath().getName().toString());
		}
	}
}
