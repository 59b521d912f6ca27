package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorter for the content of the file system view.  Places files after
 * all other elements.
 */
public final class FileSystemViewSorter extends ViewerSorter {

	/**
	 * Lower categories sort first, so files (2) follow everything else (1).
	 */
	@Override
	public int category(Object element) {
		/*
		 * Folders must appear before files.
		 */
		if (element instanceof FileItemWrapper) {
			return 2;
		}			
		return 1;
	}
}
