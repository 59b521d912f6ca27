/*
 * A UI area with a single-selection tree of the repository structure where the user picks the one
 * folder that maps to a component. Selection changes write the chosen path into a
 * FolderToComponentMapping, which getComponentMapping returns and validateState checks against the
 * tree. Calling initializeComponentMapping before createArea lets a previous mapping's folder be
 * preselected, because createArea selects whatever folder the current mapping holds. A folder
 * inside a branch or tag resolves its path through that SVNBranchOrTag.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.svn.internal.FolderToComponentMapping;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;
import com.ibm.team.scm.client.importz.svn.internal.SVNBranchOrTag;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;
import com.ibm.team.scm.client.importz.svn.internal.SVNRepositoryFolder;
import com.ibm.team.scm.client.importz.svn.internal.SVNRepositoryStructure;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SVNFolder2ComponentMappingArea {

	/**
	 * Replaced only by a previous mapping of this same class; other mapping types leave this
	 * default in place.
	 */
	private FolderToComponentMapping mapping= new FolderToComponentMapping();
	private final SVNRepositoryStructure repositoryRoot;
	private Composite composite;
	private TreeViewer folderTree;

	public SVNFolder2ComponentMappingArea(SVNRepositoryStructure repositoryRoot) {
		this.repositoryRoot= repositoryRoot;
	}

	public ISVN2ComponentPathMapping getComponentMapping() {
		return mapping;
	}

	public Control getControl() {
		return composite;
	}

	public void createArea(Composite parent) {		
		// Create root composite
		composite= new Composite(parent, SWT.NONE);
		
		GridLayout layout= new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		createRepositoryFoldersTree(composite);
		// Selecting the stored folder fires the listener, which writes its path back into the
		// mapping; when the path matches no folder, nothing is selected.
		SVNRepositoryFolder folder= repositoryRoot.getTree().getFolder(mapping.getFolderPath());
		if (folder != null) {
			folderTree.setSelection(new StructuredSelection(folder));
		}
	}

	public void initializeComponentMapping(ISVN2ComponentPathMapping previousMapping) {
		if (previousMapping instanceof FolderToComponentMapping) {
			mapping= (FolderToComponentMapping) previousMapping;
		}
	}

	private void createRepositoryFoldersTree(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));

		Label label= new Label(composite, SWT.NONE);
		label.setText(SVNImportMessages.SVNFolder2ProjectMappingPage_3);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// SWT.SINGLE keeps the selection to at most one path, which getSelectedPath requires.
		folderTree= new TreeViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData data= new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		data.widthHint= 300;
		data.heightHint= 300;
		folderTree.getTree().setLayoutData(data);
		folderTree.setContentProvider(new SVNFolder2ProjectMappingPage.SVNRepositoryContentProvider(repositoryRoot));
		folderTree.setLabelProvider(new SVNFolder2ProjectMappingPage.FolderLabelProvider());
		folderTree.setComparator(new ViewerComparator());
		folderTree.setInput(repositoryRoot);

		// make sure we hear about changes in the selection
		folderTree.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateMapping();
			}
		});
	}

	/**
	 * With no selection the last chosen path stays in the mapping, so clearing the tree does not
	 * erase it.
	 */
	protected void updateMapping() {
		String path= getSelectedPath();
		if (path != null) {
			mapping.setFolderPath(path);
		}
	}

	/**
	 * Validity depends on the tree's current selection, not on the mapping, so a path stored
	 * earlier does not pass once nothing is selected.
	 */
	public IStatus validateState() {
		/* must select a folder */
		String path= getSelectedPath();
		if (path != null) {
			return Status.OK_STATUS;
		}
		return StatusUtil.newStatus(this, SVNImportMessages.SVNFolder2ComponentMappingArea_0);
	}

	private String getSelectedPath() {
		ISelection selection= folderTree.getSelection();
		if (selection instanceof ITreeSelection) {
			ITreeSelection ts= (ITreeSelection) selection;
			TreePath[] paths= ts.getPaths();
			// Anything other than exactly one path yields null, which validateState reports as
			// missing.
			if (paths.length == 1) {
				return getPath(paths[0]);
			}
		}
		return null;
	}

	/**
	 * Outside a branch or tag the folder's own path is used; the branch or tag node itself gives
	 * its target path; a folder beneath it gives the path built by that branch or tag from the
	 * folder's path.
	 */
	private String getPath(TreePath treePath) {
		SVNBranchOrTag bot= getBranchOrTag(treePath);
		if (bot == null) {
			// choosing a folder within a sub-path
			Object element= treePath.getLastSegment();
			if (element instanceof SVNRepositoryFolder) {
				return ((SVNRepositoryFolder) element).getPath();
			}
		} else {
			Object element= treePath.getLastSegment();
			if (element == bot) {
				return bot.getTargetPath();
			} else if (element instanceof SVNRepositoryFolder) {
				String path= ((SVNRepositoryFolder) element).getPath();
				return bot.getFullBranchOrTagPath(path);
			}
		}
		return null;
	}

	/**
	 * Scans from the root segment down and returns the first branch or tag found, or null when the
	 * path has none.
	 */
	private SVNBranchOrTag getBranchOrTag(TreePath treePath) {
		int count= treePath.getSegmentCount();
		for (int i= 0; i < count; i++) {
			Object segment= treePath.getSegment(i);
			if (segment instanceof SVNBranchOrTag) {
				return (SVNBranchOrTag) segment;
			}
		}
		return null;
	}

}
