/*
 * Shows lock search results as a table with four columns (name, owner, component and stream). Each
 * column is backed by a function that converts a LockEntry into a wrapper, three of them created
 * with the lazy flag set. All the functions share the viewer's known-element set and the site's
 * operation runner, so they resolve values for the same entries the table holds. Each column sorts
 * with a comparator taken from the base search page.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Display;

/**
 * Presentation of the Lock Search 
 */
public class LockSearchView extends AbstractSearchPage<LockEntry> {

    public LockSearchView(IControlSite site, AbstractSearchInput<LockEntry> initialInput) {
        super(site, initialInput);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewerSite#getMenuID()
     */
    @Override
    protected String getMenuID() {
        // The context menu of the results table is registered under this id.
        return "com.ibm.team.filesystem.views.search.lock";  //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewerSite#addColumns()
     */
    @Override
    protected void addColumns(WidgetFactoryContext context, SimpleTableViewer<LockEntry> viewer) {
        // Every column function watches this set, so an entry added to the table gets its cells
        // resolved by all four functions.
        ISetWithListeners<LockEntry> lockEntries = viewer.getKnownElements();
        IOperationRunner opRunner = getControlSite().getOperationRunner();
        // Display.getCurrent returns null off the UI thread, so addColumns must run on that thread
        // to give the functions a display.
        Display display = Display.getCurrent();
        
        // Name
        String nameColumnTitle = Messages.LockSearchView_3;
        LockEntryToVersionableWrapper versionableFunction = new LockEntryToVersionableWrapper(lockEntries, opRunner, display, true); 
        IViewerLabelProvider labelProvider = new BaseLabelProvider() { 
            @Override
            public void updateLabel(ViewerLabel label, Object element) {
                String text = null;
                ImageDescriptor imageDescriptor = null;
                // Files get an icon picked from their file name, folders the generic one from a
                // null name, and links a fixed image. Anything else, including a null value not
                // yet fetched, falls to the placeholder text with no image.
                if (element instanceof FileItemWrapper) {
                    FileItemWrapper wrapper = (FileItemWrapper)element;
                    text = wrapper.getFQName();
                    imageDescriptor = UiPlugin.getFileSystemImageDescriptor(wrapper.getName());
                } else if (element instanceof FolderItemWrapper) {
                    FolderItemWrapper wrapper = (FolderItemWrapper)element;
                    text = wrapper.getFQName();
                    imageDescriptor = UiPlugin.getFileSystemImageDescriptor(null);
                } else if (element instanceof SymbolicLinkItemWrapper) {
                    SymbolicLinkItemWrapper wrapper = (SymbolicLinkItemWrapper)element;
                    text = wrapper.getFQName();
                    imageDescriptor = ImagePool.SYMBOLIC_LINK;
                } else {
                    text = Messages.LockSearchView_6;
                }
                label.setText(text);
                label.setImage(getImage(imageDescriptor));
            }
        };
        // No image is set for the header, the width is 200, and false turns off autocreate for
        // this column.
        ConvertColumn<LockEntry, AbstractFileSystemItemWrapper> nameColumn = new ConvertColumn<LockEntry, AbstractFileSystemItemWrapper>(viewer, nameColumnTitle, null, 200, versionableFunction, labelProvider, false/*autocreate*/);
        nameColumn.setCellComparator(abstractFileSystemItemWrapperComparator);
        
        // Owner
        String ownerColumnTitle = Messages.ComponentSearchView_ownerColumn;
        // Unlike the other three functions, the owner function is built with no display and no
        // lazy flag.
        LockEntryToContributorWrapper lockOwnerFunction = new LockEntryToContributorWrapper(lockEntries, opRunner);
        ConvertColumn<LockEntry, AbstractWrapper> ownerColumn = new ConvertColumn<LockEntry, AbstractWrapper>(viewer, ownerColumnTitle, 200, lockOwnerFunction);
        ownerColumn.setCellComparator(ownerComparator);
        
        // Component
        String componentColumnTitle = Messages.LockSearchView_4;
        // The component column uses the per-repository batched fetch, so many rows from one
        // repository cost one item fetch.
        LockEntryToWorkspaceComponentWrapper componentFunction = new LockEntryToWorkspaceComponentWrapper(lockEntries, opRunner, display, true); 
        ConvertColumn<LockEntry, WorkspaceComponentWrapper> componentColumn = new ConvertColumn<LockEntry, WorkspaceComponentWrapper>(viewer, componentColumnTitle, 200, componentFunction);
        componentColumn.setCellComparator(workspaceComponentWrapperComparator);
        
        // Stream
        String streamColumnTitle = Messages.LockSearchView_5;
        LockEntryToAbstractPlaceWrapper streamFunction = new LockEntryToAbstractPlaceWrapper(lockEntries, opRunner, display, true);
        ConvertColumn<LockEntry, AbstractPlaceWrapper> streamColumn = new ConvertColumn<LockEntry, AbstractPlaceWrapper>(viewer, streamColumnTitle, 200, streamFunction);
        // Rows in the stream column sort by their place wrappers through the comparator from the
        // base page.
        streamColumn.setCellComparator(abstractPlaceWrapperComparator);
    }
    
}
