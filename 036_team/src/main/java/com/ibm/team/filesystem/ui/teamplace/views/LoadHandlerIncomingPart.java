/*
 * Builds an SWT panel whose check-box table lists every collision and every new share the load
 * operation would bring in, so the user can pick what gets loaded. Each row wraps its item in a
 * LoadElement, which keeps no check state of its own but reads and writes it, keyed by local path,
 * in the shared PreparedLoadHandler. Check-box clicks and the group buttons update the handler,
 * then call calculateIsFinished, which recomputes the error message and sends an ERROR_MESSAGE
 * notification followed by a SELECTION notification. refresh() must be called to rebuild the rows,
 * copy the handler's state into the check boxes and enable the group buttons.
 */
package com.ibm.team.filesystem.ui.teamplace.views;

import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.PreparedLoadHandler;
import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Shows the collisions of files which load on top of existing files, along
 * with the new items to load, and lets the user choose what gets loaded.
 * 
 */
@SuppressWarnings("restriction")
public class LoadHandlerIncomingPart {

    /**
     * Source of the collisions, out-of-sync shares and new shares shown, and the input given to
     * the viewer.
     */
    private LoadOperationInput loadOp;

    /**
     * Shared store for each path's new-load flag and chosen location; every check change is
     * written here, not kept in the table.
     */
    private PreparedLoadHandler loadHandler;

    private Composite composite;

    private CheckboxTableViewer viewer;

    /**
     * Listeners get ERROR_MESSAGE notifications with the current message and SELECTION
     * notifications after every check change.
     */
    private ChangeListenerList changeListenerList = new ChangeListenerList();
    /**
     * Stays null until calculateIsFinished first runs, which happens on refresh or on a user
     * click, not in the constructor.
     */
    private String errorMessage;
    public static final String SELECTION = "LoadHandlerIncomingPart SELECTION"; //$NON-NLS-1$
    public static final String ERROR_MESSAGE = "LoadHandlerIncomingPart ERROR_MESSAGE"; //$NON-NLS-1$

    /**
     * Holds information about the loaded elements that might collide.
     * 
     */
    private class LoadElement {

        /**
         * Exactly one of toLoad and collision is set, depending on which constructor built the
         * element; the other stays null.
         */
        private IShareableToLoad toLoad;
        private ICollision collision;
        /**
         * Set only by the content provider, after construction, when a matching out-of-sync share
         * is found.
         */
        private boolean outOfSync;

        public LoadElement(IShareableToLoad toLoad) {
            super();
            this.toLoad = toLoad;
            // A new share with no recorded entry in the handler starts checked.
            isNewLoad(true);
        }

        public LoadElement(ICollision collision) {
            super();
            this.collision = collision;
            // Each time an element is built, the handler's location for this path is reset: to the
            // single candidate if there is exactly one, otherwise to null until the user checks
            // the row.
            if (collision.getLocations().size() == 1) {
                loadHandler.setLocation(getLocalPath(), collision.getLocations().iterator().next());
            } else {
                loadHandler.setLocation(getLocalPath(), null);
            }
            // Content that collided with existing files starts unchecked; other collisions start
            // checked, unless the handler already has an entry.
            isNewLoad(!collision.collidedWithExistingContent());
        }

        public IShareableToLoad getToLoad() {
            return toLoad;
        }

        public ICollision getCollision() {
            return collision;
        }

        public boolean isOutOfSync() {
            return outOfSync;
        }

        public boolean collidedWithExistingContent() {
            if (collision != null && collision.collidedWithExistingContent()) {
                return true;
            }
            return false;
        }

        /**
         * Only valid for collision elements; it reads the collision's shareable, so calling it on
         * a new-share element would dereference a null collision.
         */
        public IPath getLocalPath() {
            return collision.getShareable().getLocalFullPath();
        }

        /**
         * Gives the key under which the handler stores this element's new-load flag: the
         * collision's local path, or the new share's local path.
         */
        public String getNewLoadPath() {
            if (collision != null) {
                return getLocalPath().toPortableString();
            }

            return toLoad.getShareable().getLocalFullPath().toPortableString();
        }

        @SuppressWarnings("unchecked") //$NON-NLS-1$
        public Collection<ILoadLocation> getLoadLocations() {
            if (toLoad != null) {
                return Collections.singletonList((ILoadLocation) toLoad.getLoadLocation());
            }

            List<ILoadLocation> list = new ArrayList<ILoadLocation>();
            list.addAll(collision.getLocations());
            Collections.sort(list, LOCATION_SORTER);
            return list;
        }

        /**
         * True for new shares and for collisions that did not hit existing content; the select-new
         * and select-existing buttons split the rows on this test.
         */
        public boolean couldBeNewLoad() {
            if (toLoad != null) {
                return true;
            }

            if (!collision.collidedWithExistingContent()) {
                return true;
            }

            return false;
        }

        public boolean isNewLoad() {
            return isNewLoad(false);
        }

        /**
         * Reads the recorded flag and, if none exists, stores defaultValue in the handler, so
         * later reads with a different default still return the first recorded answer.
         */
        private boolean isNewLoad(boolean defaultValue) {
            Boolean newLoad = (Boolean) loadHandler.isNewLoad(getNewLoadPath());
            if (newLoad == null) {
                newLoad = Boolean.valueOf(defaultValue);
                loadHandler.newLoad(getNewLoadPath(), newLoad);
            }
            return newLoad.booleanValue();
        }

        public ILoadLocation getLoadLocation() {
            if (toLoad != null) {
                return toLoad.getLoadLocation();
            }

            // For collisions the location lives in the handler, so it reflects whatever the
            // constructor or setNewLoad last stored.
            return loadHandler.getLocation(getLocalPath());
        }

        public void setLocation(ILoadLocation newValue) {
            if (toLoad != null) {
                // A new share cannot be moved; any location other than its own is rejected with an
                // exception.
                if (!newValue.equals(toLoad.getLoadLocation())) {
                    throw new IllegalArgumentException(Messages.LoadHandlerIncomingPart_2);
                }
            } else {
                loadHandler.setLocation(getLocalPath(), newValue);
            }
        }

        public void setNewLoad(boolean newValue) {
            loadHandler.newLoad(getNewLoadPath(), newValue);

            if (collision != null) {
                // Checking a collision picks the first sorted candidate; unchecking clears the
                // location. For candidates "B - x" and "A - y", checking stores "A - y".
                loadHandler.setLocation(getLocalPath(), newValue ? getLoadLocations().iterator().next() : null);
            }
        }

    }

    /**
     * Orders load locations by their string representation.
     */
    private static Comparator<ILoadLocation> LOCATION_SORTER = new Comparator<ILoadLocation>() {

        @Override
        public int compare(ILoadLocation o1, ILoadLocation o2) {
            // Compares the "component - share" strings, so ordering is by component name first,
            // then share name.
            return toString(o1).compareTo(toString(o2));
        }

    };

    /**
     * Kept as fields so refresh() can enable or disable them; the select-all and deselect-all
     * buttons never change state.
     */
    private Button selectAllNewButton;

    private Button selectAllExistingButton;

    private Button selectAllOutOfSyncButton;

    /**
     * Creates an instance of this object.
     * 
     * @param parent
     *            The SWT parent composite.
     */
    public LoadHandlerIncomingPart(Composite parent, LoadOperationInput loadOperation) {
        // Builds the table, its providers and the button column; the table is filled here through
        // setInput, but no error message is computed until refresh() or a user action.
        loadOp = loadOperation;
        loadHandler = loadOp.getLoadHandler();

        composite = new Composite(parent, SWT.NONE);
        viewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.FULL_SELECTION);
        final Table table = viewer.getTable();
        viewer.setContentProvider(new IStructuredContentProvider() {

            @Override
            public void dispose() {
            }

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            @SuppressWarnings("unchecked") //$NON-NLS-1$
            @Override
            public Object[] getElements(Object inputElement) {
                // Called on setInput and on every viewer refresh, so all LoadElements are rebuilt
                // each time, reapplying the location reset in their constructor.
                Map<IPath, LoadElement> map = new HashMap<IPath, LoadElement>();
                for (ICollision collision : loadOp.getCollisions()) {
                    LoadElement loadElement = new LoadElement(collision);
                    // Each local path may appear only once among the collisions; a second
                    // collision at the same path throws IllegalStateException.
                    LoadElement old = map.put(collision.getShareable().getLocalFullPath(), loadElement);
                    if (old != null)
                        throw new IllegalStateException();
                }
                for (IShareOutOfSync outOfSync : loadOp.getSharesOutOfSync()) {
                    // Out-of-sync shares are matched to the collision element stored under the
                    // share's path and flag it.
                    IPath path = outOfSync.getShare().getPath();
                    LoadElement element = map.get(path);
                    element.outOfSync = true;
                }
                for (IShareableToLoad toLoad : loadOp.getNewSharesToLoad()) {
                    LoadElement loadElement = new LoadElement(toLoad);
                    // A new share may not share a local path with a collision or another new
                    // share; a repeat throws.
                    LoadElement previous = map.put(toLoad.getShareable().getLocalFullPath(), loadElement);
                    if (previous != null) {
                        throw new IllegalStateException();
                    }
                }
                // Row order here follows the hash map and is replaced by the viewer's sorter.
                return map.values().toArray();
            }
        });

        final ITableLabelProvider tableLabelProvider = new ITableLabelProvider() {

            private Image projectImage;
            private ResourceManager resources;

            // Created lazily on the first collision image and released in dispose(), so images
            // made through it live as long as the label provider.
            protected final ResourceManager getResources() {
                if (resources == null) {
                    resources = new LocalResourceManager(JFaceResources.getResources());
                }
                return resources;
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                // Only the first column gets an image: the workbench image of the collision's
                // resource, or the shared project image for a new share.
                if (columnIndex != 0)
                    return null;

                LoadElement loadElement = (LoadElement) element;
                ICollision collision = loadElement.getCollision();
                if (collision != null) {
                    ImageDescriptor desc = getImageDescriptor(collision);
                    return desc == null ? null : getResources().createImageWithDefault(desc);
                } else if (loadElement.getToLoad() != null) {
                    if (projectImage == null) {
                        projectImage = PlatformUI.getWorkbench().getSharedImages()
                                .getImage(IDE.SharedImages.IMG_OBJ_PROJECT);
                    }
                    return projectImage;
                }
                return null;
            }

            private ImageDescriptor getImageDescriptor(ICollision collision) {
                // Yields no image when the shareable does not adapt to a resource or the resource
                // has no workbench adapter.
                IResource resource = (IResource) collision.getShareable().getAdapter(IResource.class);
                if (resource != null) {
                    IWorkbenchAdapter wbAdapter = (IWorkbenchAdapter) resource.getAdapter(IWorkbenchAdapter.class);
                    if (wbAdapter != null) {
                        return wbAdapter.getImageDescriptor(resource);
                    }
                }
                return null;
            }

            @Override
            public String getColumnText(Object element, int columnIndex) {
                LoadElement loadElement = (LoadElement) element;
                if (loadElement.getToLoad() != null) {
                    return loadElement.getToLoad().getShareableLocalPath();
                }
                return loadElement.getCollision().getStatus().getMessage();
            }

            @Override
            public void addListener(ILabelProviderListener listener) {
            }

            @Override
            public void dispose() {
                if (resources != null) {
                    resources.dispose();
                    resources = null;
                }
            }

            @Override
            public boolean isLabelProperty(Object element, String property) {
                return true;
            }

            @Override
            public void removeListener(ILabelProviderListener listener) {
            }
        };
        table.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                final TableItem item = (TableItem) event.item;
                LoadElement loadElement = (LoadElement) item.getData();
                // Only check-box toggles are handled; plain row selection events leave the handler
                // unchanged.
                if (event.detail == SWT.CHECK) {
                    boolean checked = item.getChecked();
                    // Writes the new state to the handler before the error check, so
                    // calculateIsFinished sees this click.
                    loadElement.setNewLoad(checked);
                    calculateIsFinished();
                    changeListenerList.notifyListeners(this, SELECTION);
                }
            }
        });

        viewer.setLabelProvider(tableLabelProvider);

        viewer.setSorter(new ViewerSorter() {

            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                // Sorts rows alphabetically by the shown text; the column index passed has no
                // effect on getColumnText.
                return tableLabelProvider.getColumnText(e1, 1).compareTo(tableLabelProvider.getColumnText(e2, 1));
            }
        });

        // Set after the content, label and sorter providers, since setting the input makes the
        // viewer fetch and display the elements.
        viewer.setInput(loadOp);

        // The table fills its cell in the two-column layout, with a 150 by 150 size hint.
        GridDataFactory.fillDefaults().grab(true, true).hint(150, 150).applyTo(table);

        Composite buttons = new Composite(composite, SWT.NONE);
        Button selectAllButton = new Button(buttons, SWT.PUSH);
        selectAllButton.setText(Messages.LoadHandlerIncomingPart_3);
        selectAllButton.addSelectionListener(new SelectionAdapter() {

            @SuppressWarnings("unchecked") //$NON-NLS-1$
            @Override
            public void widgetSelected(SelectionEvent e) {
                for (TableItem item : table.getItems()) {
                    LoadElement loadElement = (LoadElement) item.getData();
                    item.setChecked(true);
                    // Checks every row and records it as a new load, so each collision also gets
                    // its first sorted location.
                    loadElement.setNewLoad(true);
                }
                calculateIsFinished();
                changeListenerList.notifyListeners(this, SELECTION);
            }
        });

        Button deselectAllButton = new Button(buttons, SWT.PUSH);
        deselectAllButton.setText(Messages.LoadHandlerIncomingPart_4);
        deselectAllButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                for (TableItem item : table.getItems()) {
                    item.setChecked(false);
                }
                // Clears all new-load entries in the handler at once instead of unchecking element
                // by element, so collision locations are not cleared as setNewLoad(false) would.
                loadHandler.clearNewLoad();
                calculateIsFinished();
                changeListenerList.notifyListeners(this, SELECTION);
            }
        });

        // An empty label separates the all/none buttons from the group buttons in the button
        // column.
        new Label(buttons, SWT.NONE);

        selectAllNewButton = new Button(buttons, SWT.PUSH);
        selectAllNewButton.setText(Messages.LoadHandlerIncomingPart_5);
        selectAllNewButton.addSelectionListener(new SelectionAdapter() {

            @SuppressWarnings("unchecked") //$NON-NLS-1$
            @Override
            public void widgetSelected(SelectionEvent e) {
                for (TableItem item : table.getItems()) {
                    LoadElement loadElement = (LoadElement) item.getData();

                    // Checks only new shares and collisions with no existing content; other rows
                    // keep their current state.
                    if (loadElement.couldBeNewLoad()) {
                        item.setChecked(true);
                        loadElement.setNewLoad(true);
                    }

                }
                calculateIsFinished();
                changeListenerList.notifyListeners(this, SELECTION);
            }
        });

        selectAllExistingButton = new Button(buttons, SWT.PUSH);
        selectAllExistingButton.setText(Messages.LoadHandlerIncomingPart_6);
        selectAllExistingButton.addSelectionListener(new SelectionAdapter() {

            @SuppressWarnings("unchecked") //$NON-NLS-1$
            @Override
            public void widgetSelected(SelectionEvent e) {
                for (TableItem item : table.getItems()) {
                    LoadElement loadElement = (LoadElement) item.getData();

                    // The inverse group: checks only collisions that hit existing content.
                    if (!loadElement.couldBeNewLoad()) {
                        item.setChecked(true);
                        loadElement.setNewLoad(true);
                    }

                }
                calculateIsFinished();
                changeListenerList.notifyListeners(this, SELECTION);
            }
        });

        selectAllOutOfSyncButton = new Button(buttons, SWT.PUSH);
        selectAllOutOfSyncButton.setText(Messages.LoadHandlerIncomingPart_7);
        selectAllOutOfSyncButton.addSelectionListener(new SelectionAdapter() {

            @SuppressWarnings("unchecked") //$NON-NLS-1$
            @Override
            public void widgetSelected(SelectionEvent e) {
                for (TableItem item : table.getItems()) {
                    LoadElement loadElement = (LoadElement) item.getData();

                    // Checks only collision rows flagged as out of sync by the content provider.
                    if (loadElement.isOutOfSync()) {
                        item.setChecked(true);
                        loadElement.setNewLoad(true);
                    }
                }
                calculateIsFinished();
                changeListenerList.notifyListeners(this, SELECTION);
            }
        });

        GridLayoutFactory.fillDefaults().generateLayout(buttons);
        // Two columns: the table on the left and the button column on the right.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
    }

    /**
     * @param location
     *            The source location
     * @return The string representation of the location
     */
    private static String toString(ILoadLocation location) {
        // Builds "component - share", for example component "Core" and share "proj" give "Core -
        // proj".
        StringBuffer sb = new StringBuffer();
        sb.append(location.getComponent().getName());
        sb.append(" - ").append(location.getShareName()); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * Checks if the destination operations has enough information to continue
     * the operation, and notifies the listeners of the resulting error
     * message, which is <code>null</code> when no more input is expected from
     * the user.
     */
    private void calculateIsFinished() {
        // Checks run in order and stop at the first problem: the handler's collision check, then
        // its new-items check, then the selection count. Only the first status of a failing check
        // is shown.
        errorMessage = null;
        List<IStatus> stats = loadHandler.isPreparedForCollisions(loadOp.getLoadOperation());
        if (stats.size() > 0) {
            errorMessage = stats.get(0).getMessage();
        }

        if (errorMessage == null) {
            stats = loadHandler.isPreparedForNewItemsToLoad(loadOp.getLoadOperation());
            if (stats.size() > 0) {
                errorMessage = stats.get(0).getMessage();
            }
        }

        if (errorMessage == null) {
            int[] selectionCount = getSelectionCount();
            // An error only when the table has rows but none is checked: [0, 3] sets the message,
            // while an empty table [0, 0] or [1, 3] does not.
            if (selectionCount[1] != 0 && selectionCount[0] == 0) {
                errorMessage = Messages.LoadHandlerIncomingPart_9;
            }
        }

        // Sent even when the message is null, so listeners can clear an earlier error.
        changeListenerList.notifyListeners(errorMessage, ERROR_MESSAGE);
    }

    /**
     * Add the listener to be notified of changes to the selection.
     * 
     * @param listener
     *            The listener to be notified of changes to the selection.
     */
    public void add(IChangeListener listener) {
        changeListenerList.add(listener);
    }

    /**
     * @return <code>String</code> The error message for the operation. If the
     *         operation is ready to finish, this is null.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return The SWT composite for GUI insertion
     */
    public Control getControl() {
        return composite;
    }

    /**
     * @return An int two element array, where array[0] is the number of
     *         selected items and array[1] is the total number of items
     */
    public int[] getSelectionCount() {
        // Counts come from the widget's check boxes, not from the handler, so they match what the
        // user sees.
        Table table = viewer.getTable();
        int[] result = new int[] { 0, table.getItemCount() };
        for (TableItem item : table.getItems()) {
            if (item.getChecked()) {
                result[0] += 1;
            }
        }

        return result;
    }

    /**
     * Refresh the viewer
     */
    public void refresh() {
        Table table = viewer.getTable();

        // Rebuilds the elements first, so the loop below reads the newly built LoadElements stored
        // in the table items.
        viewer.refresh();
        boolean enableSelectNew = false;
        boolean enableSelectExisting = false;
        boolean enableSelectOutOfSync = false;
        for (TableItem item : table.getItems()) {
            LoadElement loadElement = (LoadElement) item.getData();
            // Copies the handler's recorded flag into each check box; isNewLoad() records false
            // for any path that has no entry yet.
            item.setChecked(loadElement.isNewLoad());
            if (loadElement.couldBeNewLoad()) {
                enableSelectNew = true;
            } else {
                enableSelectExisting = true;
            }
            if (loadElement.isOutOfSync()) {
                enableSelectOutOfSync = true;
            }
        }
        // Each group button is enabled only when at least one row falls in its group; with no rows
        // all three are disabled.
        selectAllNewButton.setEnabled(enableSelectNew);
        selectAllExistingButton.setEnabled(enableSelectExisting);
        selectAllOutOfSyncButton.setEnabled(enableSelectOutOfSync);
        // Recomputed after the check boxes are synced, because the selection count reads them.
        calculateIsFinished();
        changeListenerList.notifyListeners(this, SELECTION);
    }

}
