/*
 * Tree part for choosing components or folders to load. Checking or unchecking a tree item updates
 * the load input's set of selected folders through one of two updateSelectedFolders overloads, run
 * under a busy cursor. Elements newly known to the viewer are forwarded to the input's
 * updateFolderTree.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.repositoryfiles.RepositoryFilesView;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.scm.common.IFolderHandle;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

public class SelectFoldersToLoadPart extends SelectItemsToLoadPart {

    public SelectFoldersToLoadPart(Composite parent,
            LoadWizardInput loadOperation, IRunnableContext runnableContext) {
        // Passes false to the superclass, where SelectFilesToLoadPart passes true.
        super(parent, loadOperation, runnableContext, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.filesystem.ide.ui.internal.wizards.load.
     *      SelectItemsToLoadPart#createViewer(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected SimpleTreeViewer createViewer(Composite composite) {
        SimpleTreeViewer viewer = super.createViewer(composite);
        // Makes the tree expand on its own as its content is revealed, using the repository files
        // view helper.
        RepositoryFilesView.makeAutoExpandable(viewer);

        viewer.getTree().addListener(SWT.Selection, new Listener() {
            public void handleEvent(final Event event) {
                // Reacts only to checkbox toggles, not to ordinary row selection.
                if (event.detail == SWT.CHECK) {
                    BusyIndicator.showWhile(event.display, new Runnable() {
                        public void run() {
                            final TreeItem item = (TreeItem) event.item;
                            Object data = item.getData();

                            // Components and folders take different update paths; any other data
                            // is ignored.
                            if (data instanceof WorkspaceComponentWrapper) {
                                WorkspaceComponentWrapper component = (WorkspaceComponentWrapper)data;
                                updateSelectedFolders(component, item.getChecked());
                            }
                            if (data instanceof NamedSiloedItem) {
                                updateSelectedFolders((NamedSiloedItem)data, item.getChecked());
                            }
                        }
                    });
                }
            }
        });

        // Keeps the input's folder tree in step with elements the viewer has loaded, using
        // additions only.
        viewer.getKnownElements().addListener(new ISetListener<Object>() {
            public void changed(final SetDiff<Object> diff) {
                getLoadOperation().updateFolderTree(diff.getAdditions());
            }
        });
        return viewer;
    }

    /**
     * Adds or removes a single folder item according to the new check state.
     */
    void updateSelectedFolders(NamedSiloedItem item, boolean selected) {
        if (selected) {
            getLoadOperation().getSelectedFolders().add(item, true);
        } else {
            getLoadOperation().getSelectedFolders().remove(item, true);
        }
    }

    /**
     * Checking a component adds an item built from the component and its root folder. Unchecking a
     * component that was selected as a whole adds its individual folders if the input reports any,
     * or else removes the component item. If the component was not selected as a whole, every item
     * recorded for it is removed.
     */
    void updateSelectedFolders(WorkspaceComponentWrapper component, boolean selected) {
        LoadWizardInput loadOp = getLoadOperation();
        NamedSiloedItem componentItem = new NamedSiloedItem(component.getComponent(), "", component.getComponent().getRootFolder()); //$NON-NLS-1$
        if(selected){
            loadOp.getSelectedFolders().add(componentItem, true);
        }else{
            if(loadOp.getSelectedFolders().contains(componentItem)){
                Map<String, IFolderHandle> folders = loadOp.getFolders(component);
                if(!folders.isEmpty()){
                    Set<NamedSiloedItem> items = new HashSet<NamedSiloedItem>(folders.size());
                    for(Map.Entry<String, IFolderHandle> folderEntry : folders.entrySet()){
                        items.add(new NamedSiloedItem(component.getComponent(), folderEntry.getKey(), folderEntry.getValue()));
                    }
                    loadOp.getSelectedFolders().addAll(items, true);
                }else{
                    loadOp.getSelectedFolders().remove(componentItem, true);
                }
            }else{
                // getFoldersFor collects all selected items that belong to this component, so
                // unchecking clears them in a single removeAll.
                Set<NamedSiloedItem> items = loadOp.getSelectedFolders().getFoldersFor(component.getComponent());
                loadOp.getSelectedFolders().removeAll(items);
            }
        }
    }

}
