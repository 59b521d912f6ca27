/*
 * Shows file search results as a table page on AbstractSearchPage. addColumns builds four sortable
 * label columns (name, path, component, version) that all read from the viewer's known element
 * set. It then hooks the row context menu so that lock and unlock actions for files and symbolic
 * links are stripped each time the menu opens. The constructor passes the site and search input to
 * the base page, and getMenuID supplies the context menu identity.
 */
package com.ibm.team.internal.filesystem.ui.views.search.files;

import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.FileSearchLabelProvider;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

public class FileSearchView extends AbstractSearchPage<AbstractFileSystemItemWrapper> {

    public FileSearchView(IControlSite site, AbstractSearchInput<AbstractFileSystemItemWrapper> searchInput) {
        super(site, searchInput);
    }

    /**
     * Fixed menu ID handed to the base page for the results context menu; it does not depend on
     * the search input.
     */
    protected String getMenuID() {
        return "com.ibm.team.filesystem.views.search.files"; //$NON-NLS-1$
    }

    protected void addColumns(WidgetFactoryContext factory, final SimpleTableViewer<AbstractFileSystemItemWrapper> viewer) {
		// All four label providers share this one set of elements known to the viewer, so every
		// column labels the same rows.
		ISetWithListeners<AbstractFileSystemItemWrapper> files = viewer.getKnownElements();

    	String fileNameColumnTitle = Messages.FileSearchView_fileNameColumn;
    	// Each column gets its own provider, whose pattern picks one placeholder from {0} to {3},
    	// so one provider class yields different text per column. When reordering or adding
    	// columns, keep each column's placeholder and its comparator key ("name", "path",
    	// "component", "version") together.
    	FileSearchLabelProvider labelProvider = new FileSearchLabelProvider("{0}", files); //$NON-NLS-1$
		// Name and path columns are given width 350, component 300 and version 120.
		LabelColumn<AbstractFileSystemItemWrapper> nameColumn = new LabelColumn<AbstractFileSystemItemWrapper>(viewer, fileNameColumnTitle, 350, labelProvider);
		nameColumn.setComparator(new FileSearchComparator("name")); //$NON-NLS-1$

    	String filePathColumnTitle = Messages.FileSearchView_filePathColumn;
    	labelProvider = new FileSearchLabelProvider("{1}", files); //$NON-NLS-1$
		LabelColumn<AbstractFileSystemItemWrapper> pathColumn = new LabelColumn<AbstractFileSystemItemWrapper>(viewer, filePathColumnTitle, 350, labelProvider);
		pathColumn.setComparator(new FileSearchComparator("path")); //$NON-NLS-1$

    	String componentColumnTitle = Messages.FileSearchView_fileComponentColumn;
    	labelProvider = new FileSearchLabelProvider("{2}", files); //$NON-NLS-1$
		LabelColumn<AbstractFileSystemItemWrapper> componentColumn = new LabelColumn<AbstractFileSystemItemWrapper>(viewer, componentColumnTitle, 300, labelProvider);
		componentColumn.setComparator(new FileSearchComparator("component")); //$NON-NLS-1$

    	String versionIdCoumnTitle = Messages.FileSearchView_fileVersionColumn;
    	labelProvider = new FileSearchLabelProvider("{3}", files); //$NON-NLS-1$
		LabelColumn<AbstractFileSystemItemWrapper> versionColumn = new LabelColumn<AbstractFileSystemItemWrapper>(viewer, versionIdCoumnTitle, 120, labelProvider);
		versionColumn.setComparator(new FileSearchComparator("version")); //$NON-NLS-1$
		
		// Runs after the columns exist and only registers a listener; nothing is removed until the
		// context menu is first about to show.
		supressLockActionsFromContextMenu(viewer);
    }

    private void supressLockActionsFromContextMenu(
			final SimpleTableViewer<AbstractFileSystemItemWrapper> viewer) {
		// The listener fires every time the context menu is about to open, so the removals repeat
		// on each opening rather than happening once here.
		viewer.getContextMenu().addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {
				// Remove the lock and unlock actions for files and symbolic links
				
				viewer.getContextMenu().remove("com.ibm.team.filesystem.ui.wrapper.FileItemWrapper.actions.LockAction"); //$NON-NLS-1$
				// Four IDs in all, lock and unlock for both the file wrapper and the symbolic-link
				// wrapper; JFace's remove returns null for an ID that is not currently in the
				// menu, so no presence check is needed.
				viewer.getContextMenu().remove("com.ibm.team.filesystem.ui.wrapper.FileItemWrapper.actions.UnlockAction"); //$NON-NLS-1$
				viewer.getContextMenu().remove("com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper.actions.LockAction"); //$NON-NLS-1$
				viewer.getContextMenu().remove("com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper.actions.UnlockAction"); //$NON-NLS-1$
			}
			
		});
    }

}
