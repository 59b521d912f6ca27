/*
 * Imports the selected SVN repository folders. The enablement check admits only non-overlapping
 * folders from one repository location. run then turns each selected folder into a path relative
 * to that location and hands the repository root URL and those paths to the shared SVN import
 * operation. The cast in run relies on selectionChanged having admitted only RepositoryFolder
 * elements.
 */
package com.ibm.team.scm.svn.esubversive.ui.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.svn.rcp.ui.internal.importz.SVNImportOperation;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.ui.repository.model.RepositoryFolder;
import org.eclipse.ui.IWorkbenchPage;

public class SubversiveImportAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // selectionChanged ensures every folder shares one location, so the first element's
        // location stands for the whole selection.
        final IRepositoryLocation repository = getRepository(selection);
        String repositoryUrl = repository.getRepositoryRootUrl();
        // The array is sized to the selection, so each folder fills exactly one slot, in selection
        // order.
        String[] folderPaths = new String[selection.size()];
        int i = 0;
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            final RepositoryFolder folder = (RepositoryFolder) iter.next();
            String path = getRepositoryRelativePath(repository, folder);
            folderPaths[i++] = path;
        }
        SVNImportOperation.importFromSVN(getContext(), repositoryUrl, folderPaths);
    }

    /**
     * Return the path of the folder relative to the repository's URL.
     * 
     * @param repository
     * @param folder
     * @return the path relative to the repository root
     */
    private String getRepositoryRelativePath(IRepositoryLocation repository, RepositoryFolder folder) {
        String repoUrl = repository.getUrl();
        String folderUrl = folder.getRepositoryResource().getUrl();
        // Check if the folder URL is relative to the repository URL.
        if (folderUrl.startsWith(repoUrl)) {
            return folderUrl.substring(repoUrl.length());
        }
        // The URLS are of different type, try extracting the paths
        try {
            // When the two URLs are spelled differently, only their path parts are compared.
            URI repoUri = new URI(repoUrl);
            URI folderUri = new URI(folderUrl);
            return PathUtils.getRelativePath(repoUri.getPath(), folderUri.getPath());
        } catch (URISyntaxException e) {
            // Fall back to comparing the raw URLs
            return PathUtils.getRelativePath(repoUrl, folderUrl);
        }
    }

    private IRepositoryLocation getRepository(IStructuredSelection selection) {
        // Only the first element is inspected; the cast relies on the enablement check having
        // admitted only repository folders.
        RepositoryFolder folder = (RepositoryFolder) selection.getFirstElement();
        return folder.getRepositoryResource().getRepositoryLocation();
    }

    /**
     * Enables the action if all the elements selected are non-overlapping repository folders from the same repository.
     * 
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // The superclass records the selection first; a selection that is not structured leaves
        // enablement as the superclass set it.
        super.selectionChanged(action, selection);
        if (selection instanceof IStructuredSelection) {
            Object[] elements = ((IStructuredSelection) selection).toArray();
            IRepositoryLocation repository = null;
            for (int i = 0; i < elements.length; i++) {
                if (!(elements[i] instanceof RepositoryFolder)) {
                    action.setEnabled(false);
                    return;
                }
                RepositoryFolder folder = (RepositoryFolder) elements[i];
                // The first folder fixes the location that every later folder must equal.
                if (repository == null) {
                    repository = folder.getRepositoryResource().getRepositoryLocation();
                } else if (!repository.equals(folder.getRepositoryResource().getRepositoryLocation())) {
                    action.setEnabled(false);
                    return;
                }
                // Each folder is checked only against the elements after it, so every pair is
                // compared once; for three folders that is pairs (0,1), (0,2) and (1,2).
                if (hasOverlap(folder, i + 1, elements)) {
                    action.setEnabled(false);
                    return;
                }
            }
            action.setEnabled(true);
        }
    }

    private boolean hasOverlap(RepositoryFolder folder, int offset, Object[] elements) {
        for (int i = offset; i < elements.length; i++) {
            Object object = elements[i];
            if (object instanceof RepositoryFolder) {
                RepositoryFolder other = (RepositoryFolder) object;
                // Overlap means either URL is a parent of the other, so the test runs in both
                // directions.
                if (PathUtils.isParentUrl(other.getRepositoryResource().getUrl(), folder.getRepositoryResource().getUrl())
                        || PathUtils.isParentUrl(folder.getRepositoryResource().getUrl(), other.getRepositoryResource().getUrl())) {
                    return true;
                }
            }
        }
        return false;
    }

}
