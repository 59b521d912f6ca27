/*
 * Imports the selected remote Subversion folders into the current context. selectionChanged
 * enables the action only when every selected element is a remote folder, all of them share one
 * repository location, and no selected folder's URL is a parent of another's according to
 * PathUtils.isParentUrl. run then reads the repository location URL from the first element and
 * collects each folder's repository-relative path in selection order. It passes the URL, the paths
 * and the delegate's context to SVNImportOperation.importFromSVN. The casts in run depend on the
 * filtering done in selectionChanged.
 */
package com.ibm.team.scm.svn.subclipse.ui.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.svn.rcp.ui.internal.importz.SVNImportOperation;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.tigris.subversion.subclipse.core.ISVNFolder;
import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;

public class SubclipseImportAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page,
			IStructuredSelection selection) {
		ISVNRepositoryLocation repository = getRepository(selection);
		String repositoryUrl = repository.getLocation();
		// Sized to the selection so that each folder fills one slot, in iteration order.
		String[] folderPaths = new String[selection.size()];
		int i = 0;
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			ISVNRemoteFolder folder = (ISVNRemoteFolder) iter.next();
			folderPaths[i++] = folder.getRepositoryRelativePath();
		}
		SVNImportOperation.importFromSVN(getContext(), repositoryUrl, folderPaths);
	}
	
	private ISVNRepositoryLocation getRepository(
			IStructuredSelection selection) {
		// Reading only the first element is enough because enablement requires every selected
		// folder to share one repository location.
		ISVNRemoteFolder firstElement = (ISVNRemoteFolder) selection.getFirstElement();
		return firstElement.getRepository();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
        // For a non-structured selection, enablement is left as the superclass set it.
        if (selection instanceof IStructuredSelection) {
            Object[] elements = ((IStructuredSelection)selection).toArray();
            ISVNRepositoryLocation repository = null;
    		for (int i = 0; i < elements.length; i++) {
    			if (!(elements[i] instanceof ISVNRemoteFolder)) {
    				action.setEnabled(false);
    				return;
    			}
    			ISVNRemoteFolder folder = (ISVNRemoteFolder) elements[i];
    			if (repository == null) {
    				repository = folder.getRepository();
    			} else if (!repository.equals(folder.getRepository())) {
    				action.setEnabled(false);
    				return;
    			}
    			// Each folder is compared only with the elements after it, so each pair is checked
    			// once; with three folders, 0 is checked against 1 and 2, then 1 against 2.
    			if (hasOverlap(folder, i + 1, elements)) {
    				action.setEnabled(false);
    				return;
    			}
    		}
            action.setEnabled(true);
        }
	}
	
	/**
	 * The test runs in both directions because isParentUrl takes a parent and a child, so a nested
	 * pair is rejected whichever of the two comes first.
	 */
	private boolean hasOverlap(ISVNFolder folder, int offset, Object[] elements) {
		for (int i = offset; i < elements.length; i++) {
			Object object = elements[i];
			if (object instanceof ISVNRemoteFolder) {
				ISVNRemoteFolder other = (ISVNRemoteFolder) object;
				if (PathUtils.isParentUrl(other.getUrl().toString(), folder.getUrl().toString())
						|| PathUtils.isParentUrl(folder.getUrl().toString(), other.getUrl().toString())) {
					return true;
				}
			}
		}
		return false;
	}

}
