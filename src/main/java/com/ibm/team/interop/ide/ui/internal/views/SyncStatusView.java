/*
 * Shows external proxy working copies in a sortable table with their synchronization state, and
 * offers actions to retry, open, or stop synchronizing them. createPartControl connects a
 * TableViewer to a SyncStatusContentProvider, a label provider and a comparator; the comparator
 * reads the table's sort column and direction on every comparison, and clicking a column header
 * changes those and refreshes the viewer. The context menu is rebuilt from the current selection
 * each time it opens, and every action reads the selection again through getSelectedElements.
 * Retry and stop run as jobs that the user can see. One StandardLabelProvider is shared by the
 * table labels and the tooltips, and dispose releases it.
 */
package com.ibm.team.interop.ide.ui.internal.views;

import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.ide.ui.internal.TableColumnInfo;
import com.ibm.team.interop.ide.ui.internal.editors.ExternalProxyEditor;
import com.ibm.team.interop.rcp.ui.internal.ExternalProxyWorkingCopy;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

@SuppressWarnings("restriction")
public class SyncStatusView extends ViewPart {

    /**
     * Each index must match the position of its entry in COLUMN_INFO and the column numbering used
     * by the label provider. The comparator sorts index 0 by date and every other index by label
     * text.
     */
    public static final int SYNC_TIME_COLUMN_INDEX = 0;
    public static final String SYNC_TIME_COLUMN_NAME = Messages.SyncStatusView_UPDATE_TIME_COLUMN_HEADER;
    public static final int STATUS_COLUMN_INDEX = 1;
    public static final String STATUS_COLUMN_NAME = Messages.SyncStatusView_STATUS_COLUMN_HEADER;
    public static final int EXTERNAL_TYPE_COLUMN_INDEX = 2;
    public static final String EXTERNAL_TYPE_COLUMN_NAME = Messages.SyncStatusView_EXTERNAL_TYPE_COLUMN_HEADER;
    public static final int EXTERNAL_ID_COLUMN_INDEX = 3;
    public static final String EXTERNAL_ID_COLUMN_NAME = Messages.SyncStatusView_EXTERNAL_ID_COLUMN_HEADER;
    public static final int ITEM_TYPE_COLUMN_INDEX = 4;
    public static final String ITEM_TYPE_COLUMN_NAME = Messages.SyncStatusView_ITEM_TYPE_COLUMN_HEADER;
    public static final int ITEM_ID_COLUMN_INDEX = 5;
    public static final String ITEM_ID_COLUMN_NAME = Messages.SyncStatusView_ITEM_ID_COLUMN_HEADER;
    public static final int LAST_ERROR_COLUMN_INDEX = 6;
    public static final String LAST_ERROR_COLUMN_NAME = Messages.SyncStatusView_LAST_ERROR_COLUMN_HEADER;
    /**
     * The column weights add up to 100 (five columns at 12, then 15 and 25), so each weight acts
     * as a percentage share of the table width under the TableLayout. The last-error column gets
     * the widest share.
     */
    public static final TableColumnInfo COLUMN_INFO[] = new TableColumnInfo[] {
            new TableColumnInfo(SYNC_TIME_COLUMN_INDEX, SWT.LEFT, new ColumnWeightData(12, true), SYNC_TIME_COLUMN_NAME, null),
            new TableColumnInfo(STATUS_COLUMN_INDEX, SWT.LEFT, new ColumnWeightData(12, true), STATUS_COLUMN_NAME, null),
            new TableColumnInfo(EXTERNAL_TYPE_COLUMN_INDEX, SWT.LEFT, new ColumnWeightData(12, true), EXTERNAL_TYPE_COLUMN_NAME, null),
            new TableColumnInfo(EXTERNAL_ID_COLUMN_INDEX, SWT.LEFT, new ColumnWeightData(12, true), EXTERNAL_ID_COLUMN_NAME, null),
            new TableColumnInfo(ITEM_TYPE_COLUMN_INDEX, SWT.LEFT, new ColumnWeightData(12, true), ITEM_TYPE_COLUMN_NAME, null),
            new TableColumnInfo(ITEM_ID_COLUMN_INDEX, SWT.LEFT, new ColumnWeightData(15, true), ITEM_ID_COLUMN_NAME, null),
            new TableColumnInfo(LAST_ERROR_COLUMN_INDEX, SWT.LEFT, new ColumnWeightData(25, true), LAST_ERROR_COLUMN_NAME, null) };

    /**
     * Create the part controls.
     *
     * @param parent the composite to add the top level control of this part's UI
     */
    public void createPartControl(Composite parent) {

        // Create the TableViewer
        fTableViewer = new TableViewer(parent, 82690);
        // fStandardLabelProvider is set in its field initializer, which runs during construction,
        // so it already exists when the part control is created.
        fTableViewer.setLabelProvider(new SyncStatusLabelProvider(fStandardLabelProvider));
        fContentProvider = new SyncStatusContentProvider(this, fTableViewer);
        fTableViewer.setContentProvider(fContentProvider);
        // The comparator can run before the sort column is set further down, for example when
        // input is set. At that point getSortColumn returns null and the comparator falls back to
        // the sync time column.
        fTableViewer.setComparator(new SyncStatusViewerComparator());

        // Set the default input so the viewer is visible
        fTableViewer.setInput(new Object());

        // Prepare the TableViewer's table for display
        Table table = fTableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TableLayout tableLayout = new TableLayout();
        table.setLayout(tableLayout);
        TableColumnInfo.createColumns(table, COLUMN_INFO, null);
        for (TableColumn column : table.getColumns()) {
            column.addSelectionListener(fColumnSortListener);
        }
        // The initial order is by sync time, ascending. The comparator reads this state from the
        // table, so changing these two calls changes the default order.
        table.setSortColumn(table.getColumn(SYNC_TIME_COLUMN_INDEX));
        table.setSortDirection(SWT.UP);

        // Add the tooltip support
        new SyncStatusTooltipSupport(table, true, false, fStandardLabelProvider);

        // Make the table visible to the rest of the Workbench
        getSite().setSelectionProvider(fTableViewer);

        // Create menu contributions
        createContextMenu();

        // create the toolbar actions
        createToolBarActions();

        // Connect & register all of the output listeners
        hookListeners();

        // Set the initial status
        updateStatus();

        // Set the help context ID
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.interop.ide.ui.syncStatusView"); //$NON-NLS-1$
    }


    /**
     * On shut down, unregister any listeners and dispose any business objects.
     */
    public void dispose() {
        // The double-click listener is removed before the shared label provider is disposed, so
        // openSyncStatus cannot run against a part that is being torn down.
        unhookListeners();
        // The view owns this provider. The table label provider and the tooltip support both hold
        // the same instance, and neither disposes it.
        fStandardLabelProvider.dispose();
        super.dispose();
    }

    /**
     * Set the initial focus.
     */
    public void setFocus() {
        fTableViewer.getTable().setFocus();
    }

    /**
     * Show the specified sync status by replacing the viewer's input.
     *
     * @param queryInput the sync status query to display.
     */
    public void showSyncStatus(SyncStatusContentProvider.QueryInput queryInput) {
        // JFace passes the new input to the content provider, and the comparator orders the
        // resulting rows by the table's current sort state.
        fTableViewer.setInput(queryInput);
    }

    /**
     * Updates the status displayed for this view.
     */
    void updateStatus() {
        // When the content provider is null, because createPartControl has not set it yet, the
        // view shows an empty description.
        String status = ""; //$NON-NLS-1$
        if (fContentProvider != null) {
            status = fContentProvider.getContentDescription();
            // This assumes createToolBarActions has already run, because fRefreshAction is null
            // until then. createPartControl keeps that order by building the toolbar before it
            // calls updateStatus. Refresh is enabled only while the content provider reports an
            // input.
            fRefreshAction.setEnabled(fContentProvider.getInput() != null);
        }
        updateStatus(status);
    }

    /**
     * Updates the status displayed for this view.
     *
     * @param status the message to display
     */
    void updateStatus(String status) {
        // The text goes to the view's content description line, supplied by ViewPart.
        setContentDescription(status);
    }

    /**
     * A generic utility method for returning the selected elements.
     *
     * @return the list of selected external proxy working copies.
     */
    @SuppressWarnings("unchecked")
    private List<ExternalProxyWorkingCopy> getSelectedElements() {
        List<ExternalProxyWorkingCopy> elements = new ArrayList<ExternalProxyWorkingCopy>();
        // The selection comes through the site's selection provider, which createPartControl sets
        // to the table viewer. The site must be set up that way before any menu or action runs.
        ISelection selection = getSite().getSelectionProvider().getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            // The structured selection iterator is raw, which is why the unchecked warning is
            // suppressed.
            Iterator<Object> i = ss.iterator();
            while (i.hasNext()) {
                Object selected = i.next();
                // Elements of any other type are skipped. The result is an empty list, never null,
                // when nothing usable is selected.
                if (selected instanceof ExternalProxyWorkingCopy) {
                    elements.add((ExternalProxyWorkingCopy) selected);
                }
            }
        }
        return elements;
    }

    /*
     * Configure the Context Menu
     */
    private void createContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopUpMenu"); //$NON-NLS-1$
        // With remove-all-when-shown set, the menu is cleared and menuAboutToShow rebuilds it each
        // time it opens, so the offered actions always follow the current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                // The standard groups must exist before appendToGroup runs below. JFace throws an
                // exception when a named group is missing.
                ContextMenuHelper.buildStandardContextMenuGroups(manager);

                // add any existing "New X" actions to the NEW_GROUP
                ContextMenuHelper.addNewSubmenu(manager, false);

                List<ExternalProxyWorkingCopy> elements = getSelectedElements();

                // Retry Synchronization action
                if (elements.size() != 0) {
                    // Retry is offered for any non-empty selection. The open actions below appear
                    // only when exactly one row is selected.
                    manager.appendToGroup("jazz.refactoring.group", new RetrySyncActions()); //$NON-NLS-1$
                }

                // Open action
                if (elements.size() == 1) {
                    manager.appendToGroup("jazz.open.group", new OpenSyncStatusAction()); //$NON-NLS-1$
                    ExternalProxyWorkingCopy proxyWorkingCopy = elements.get(0);
                    // This is the same check openLinkedItem makes. The open-item entry appears
                    // only when the linked handle carries full state, which is needed to build its
                    // location.
                    if (proxyWorkingCopy.getLinkedItemHandle() != null && proxyWorkingCopy.getLinkedItemHandle().hasFullState()) {
                        manager.appendToGroup("jazz.open.group", new OpenLinkedItemAction()); //$NON-NLS-1$
                    }
                    if (proxyWorkingCopy.getSyncRule() != null) {
                        manager.appendToGroup("jazz.open.group", new OpenSyncRuleAction()); //$NON-NLS-1$
                    }
                }

                // Stop Synchronizing action
                if (elements.size() != 0) {
                    manager.appendToGroup("jazz.refactoring.group", new StopSynchronizingAction()); //$NON-NLS-1$
                }
            }
        });

        // The menu is attached to the table control. The registration that follows lets other
        // contributors add entries through the site.
        fTableViewer.getControl().setMenu(menuMgr.createContextMenu(fTableViewer.getControl()));
        // Registering with the site's selection provider gives contributed entries the same table
        // selection that the built-in actions use.
        getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());
    }

    /*
     * Configure the action bar
     */
    private void createToolBarActions() {
        IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();

        // the refresh action
        fRefreshAction = new Action() {
            @Override
            public void run() {
                // The guard makes the action do nothing if it runs before the content provider
                // exists.
                if (fContentProvider != null) {
                    fContentProvider.refresh();
                }
            }
        };
        fRefreshAction.setText(Messages.SyncStatusView_REFRESH_ACTION_NAME);
        fRefreshAction.setToolTipText(Messages.SyncStatusView_REFRESH_ACTION_TOOLTIP);
        fRefreshAction.setImageDescriptor(InteropIdeUIPlugin.REFRESH_ACTION_IMAGE_DESCRIPTOR);
        // The action starts disabled. updateStatus turns it on once the content provider has an
        // input.
        fRefreshAction.setEnabled(false);
        toolBarManager.add(fRefreshAction);
    }

    /*
     * Hook up any listeners
     */
    private void hookListeners() {
        // Double-click
        fTableViewer.addDoubleClickListener(fDoubleClickListener);
    }

    /*
     * Remove any listeners
     */
    private void unhookListeners() {
        // Double-click
        fTableViewer.removeDoubleClickListener(fDoubleClickListener);
    }

    /*
     * Handle the open SyncStatus action
     */
    private class OpenSyncStatusAction extends Action {
        public OpenSyncStatusAction() {
            super(Messages.SyncStatusView_OPEN_STATUS_ACTION_NAME);
        }

        @Override
        public void run() {
            openSyncStatus();
        }
    }

    /*
     * Handle the Retry Sync action
     */
    private class RetrySyncActions extends Action {
        public RetrySyncActions() {
            super(Messages.SyncStatusView_RETRY_SYNCHRONIZATION_ACTION_NAME);
        }

        @Override
        public void run() {
            retrySyncAction();
        }
    }

    private void retrySyncAction() {
        // Each selected working copy is replaced by a new one built from the proxy's origin
        // repository and item id. The job therefore works on new copies rather than on the objects
        // the table currently shows.
        List<ExternalProxyWorkingCopy> elements = resolveWorkingCopies(getSelectedElements());
        Job aJob = new ResyncMultipleItemsJob(elements);
        // A non-system job appears in the progress UI. Unlike stopSynchronizing, there is no
        // emptiness check here, but the menu only offers retry for a non-empty selection.
        aJob.setSystem(false);
        aJob.schedule();
    }

    private List<ExternalProxyWorkingCopy> resolveWorkingCopies(List<ExternalProxyWorkingCopy> in) {
        List<ExternalProxyWorkingCopy> out = new ArrayList<ExternalProxyWorkingCopy>(in.size());
        for (ExternalProxyWorkingCopy each : in) {
            IExternalProxy aProxy = each.getExternalProxy();
            // The proxy's origin is cast to ITeamRepository, so an origin of any other type raises
            // a ClassCastException.
            out.add(new ExternalProxyWorkingCopy((ITeamRepository)aProxy.getOrigin(), aProxy.getItemId(), true)); 
        }
        return out;
    }

    private void openSyncStatus() {
        List<ExternalProxyWorkingCopy> elements = getSelectedElements();
        // Both the menu action and a double-click land here. A double-click with two or more rows
        // selected does nothing.
        if (elements.size() == 1) {
            ExternalProxyEditor.openEditor(getSite().getPage(), elements.get(0).getExternalProxy());
        }
    }

    /*
     * Handle the open linked item action
     */
    private class OpenLinkedItemAction extends Action {
        public OpenLinkedItemAction() {
            super(Messages.SyncStatusView_OPEN_ITEM_ACTION_NAME);
        }

        @Override
        public void run() {
            openLinkedItem();
        }
    }

    private void openLinkedItem() {
        List<ExternalProxyWorkingCopy> elements = getSelectedElements();
        if (elements.size() == 1) {
            ExternalProxyWorkingCopy proxyWorkingCopy = elements.get(0);
            if (proxyWorkingCopy.getLinkedItemHandle() != null && proxyWorkingCopy.getLinkedItemHandle().hasFullState()) {
                // The location is built from the linked handle and the repository URI, then opened
                // as an absolute URI through Hyperlinks. Both conditions above must hold first, or
                // no location can be formed.
                Location location = Location.itemLocation(proxyWorkingCopy.getLinkedItemHandle(), proxyWorkingCopy.getRepository().getRepositoryURI());
                Hyperlinks.open(location.toAbsoluteUri(), null);
            }
        }
    }

    /*
     * Handle the open sync rule action
     */
    private class OpenSyncRuleAction extends Action {
        public OpenSyncRuleAction() {
            super(Messages.SyncStatusView_OPEN_SYNCRULE_ACTION_NAME);
        }

        @Override
        public void run() {
            openSyncRule();
        }
    }

    private void openSyncRule() {
        List<ExternalProxyWorkingCopy> elements = getSelectedElements();
        if (elements.size() == 1) {
            ExternalProxyWorkingCopy proxyWorkingCopy = elements.get(0);
            if (proxyWorkingCopy.getSyncRule() != null) {
                // OpenAction decides which editor or view opens the sync rule object, using this
                // part's shell and page.
                OpenAction.openObject(proxyWorkingCopy.getSyncRule(), getSite().getShell(), getSite().getPage());
            }
        }
    }

    /*
     * Handle the Stop Synchronizing action
     */
    private class StopSynchronizingAction extends Action {
        public StopSynchronizingAction() {
            super(Messages.SyncStatusView_STOP_SYNCING_ACTION_NAME);
        }

        @Override
        public void run() {
            // Confirmation dialog
            boolean ok = MessageDialog
                    .openConfirm(getSite().getShell(), Messages.SyncStatusView_STOP_SYNCING_CONFIRM_TITLE, Messages.SyncStatusView_STOP_SYNCING_CONFIRM_PROMPT);
            // If the user cancels the confirmation, nothing runs and no job is created.
            if (!ok) {
                return;
            }

            stopSynchronizing();
        }
    }

    private void stopSynchronizing() {
        // The selection is captured once, in a final list, so the job deletes exactly the rows
        // selected when the user confirmed, even if the selection changes while it runs.
        final List<ExternalProxyWorkingCopy> elements = getSelectedElements();
        Job job = new Job(Messages.SyncStatusView_STOP_SYNCHRONIZING_JOB_NAME) {
            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                // The monitor is given one unit of work per element, and each deletion takes its
                // own one-unit child. For example, three elements give three units.
                SubMonitor progress = SubMonitor.convert(monitor, elements.size());
                for (ExternalProxyWorkingCopy externalProxyWorkingCopy : elements) {
                    // Cancellation is checked only between deletions. Proxies already deleted stay
                    // deleted, and the job reports CANCEL_STATUS for the rest.
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    externalProxyWorkingCopy.deleteExternalProxy(progress.newChild(1));
                }
                return Status.OK_STATUS;
            }
        };
        // With an empty selection the job is built but never scheduled.
        if (elements.size() != 0) {
            job.setSystem(false);
            job.schedule();
        }
    }

    /*
     * Sort the viewer
     */
    private static class SyncStatusViewerComparator extends ViewerComparator {
        /**
         * Compare the sync status item for the given model objects
         */
        public int compare(Viewer viewer, Object e1, Object e2) {
            int result;
            Table table = ((TableViewer) viewer).getTable();
            TableColumn sortColumn = table.getSortColumn();
            // A null sort column means sync time. Otherwise the column's position in the table
            // gives the index the label provider uses.
            int columnIndex = (sortColumn == null) ? SYNC_TIME_COLUMN_INDEX : table.indexOf(sortColumn);
            int direction = table.getSortDirection();

            // compare the content of the two elements on the specified
            // column index
            if (columnIndex == SYNC_TIME_COLUMN_INDEX) {
                ExternalProxyWorkingCopy wc1 = (ExternalProxyWorkingCopy) e1;
                ExternalProxyWorkingCopy wc2 = (ExternalProxyWorkingCopy) e2;
                Date d1 = wc1.getExternalProxy().modified();
                Date d2 = wc2.getExternalProxy().modified();
                // The null checks come before compareTo. If d1 is null the result is -1 whatever
                // d2 is, so a null first date sorts before any other date in ascending order.
                if (d1 == null) {
                    result = -1;
                } else if (d2 == null) {
                    result = 1;
                } else {
                    result = d1.compareTo(d2);
                }
            } else {
                // Every other column compares the text the label provider shows, so the sort
                // matches what the user sees.
                ITableLabelProvider labelProvider = (ITableLabelProvider) ((TableViewer) viewer).getLabelProvider();
                String s1 = labelProvider.getColumnText(e1, columnIndex);
                String s2 = labelProvider.getColumnText(e2, columnIndex);
                // The comparison ignores case. For example, "abc" against "ABD" gives a negative
                // result, so "abc" comes first.
                result = s1.compareToIgnoreCase(s2);
            }
            // Adjust ordering based on sort direction
            return (direction == SWT.UP) ? result : -result;
        }
    }

    /*
     * A SelectionListener that will sort the viewer when the column header is selected
     */
    private SelectionListener fColumnSortListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            Table table = fTableViewer.getTable();
            TableColumn column = (TableColumn) e.getSource();
            TableColumn sortColumn = table.getSortColumn();
            // Clicking the current sort column flips the direction, for example from SWT.UP to
            // SWT.DOWN. Clicking a different column changes the column but keeps the current
            // direction.
            if (column == sortColumn) {
                int currentDirection = table.getSortDirection();
                table.setSortDirection((currentDirection == SWT.UP) ? SWT.DOWN : SWT.UP);
            } else {
                // Set the new sort column
                table.setSortColumn(column);
            }
            // A refresh is needed because the comparator reads the new column and direction from
            // the table only when the viewer sorts again.
            fTableViewer.refresh();
        }
    };

    /*
     * The double-click listener
     */
    private IDoubleClickListener fDoubleClickListener = new IDoubleClickListener() {
        @Override
        public void doubleClick(DoubleClickEvent event) {
            // A double-click opens the proxy editor through the same single-selection rule as the
            // Open action.
            openSyncStatus();
        }
    };

    /*
     * The table viewer
     */
    private TableViewer fTableViewer;

    /*
     * The content provider
     */
    private SyncStatusContentProvider fContentProvider;

    /*
     * The tooltip support
     */
    private static class SyncStatusTooltipSupport extends TooltipSupport {
        private final StandardLabelProvider fStandardLabelProvider;

        public SyncStatusTooltipSupport(Control control, boolean isFocusable, boolean isOpenable, StandardLabelProvider standardLabelProvider) {
            super(control, isFocusable, isOpenable);
            fStandardLabelProvider = standardLabelProvider;
            // These set separate preferred sizes for the focused tooltip and the hover tooltip.
            setPreferredFocusSize(new Point(480, 140));
            setPreferredHoverSize(new Point(360, 105));
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String getMarkup(Object element, boolean isFocus) {
            StringBuilder body = new StringBuilder();
            // Every table element is assumed to be an ExternalProxyWorkingCopy. Any other element
            // would fail this cast.
            ExternalProxyWorkingCopy proxyWorkingCopy = (ExternalProxyWorkingCopy) element;
            IExternalProxy proxy = proxyWorkingCopy.getExternalProxy();
            IItemHandle itemHandle = proxyWorkingCopy.getLinkedItemHandle();
            // The external id hint is preferred. The external URI is shown only when the hint is
            // null or empty, so at most one of the two appears.
            if (proxy.getExternalIdHint() != null && proxy.getExternalIdHint().length() != 0) {
                body.append(NLS.bind(Messages.SyncStatusView_EXTERNAL_ID_TOOLTIP_SECTION, proxy.getExternalIdHint()));
            } else if (proxyWorkingCopy.getExternalUri() != null && proxyWorkingCopy.getExternalUri().length() != 0) {
                body.append(NLS.bind(Messages.SyncStatusView_EXTERNAL_URI_TOOLTIP_SECTION, proxyWorkingCopy.getExternalUri()));
            }
            if (itemHandle != null) {
                // The item id section needs the full state of the item. The item type section
                // below is added for any non-null handle, even without full state.
                if (itemHandle.hasFullState()) {
                    IItem item = itemHandle.getFullState();
                    String itemId = null;
                    try {
                        // The label text is tried first, and any Throwable from it is swallowed,
                        // leaving itemId null so the property fallback is used.
                        itemId = fStandardLabelProvider.getText(item);
                    } catch (Throwable e) {
                        // ignored; the id property is used below instead
                    }
                    if (itemId == null) {
                        // fall back to the item's id property
                        String itemNameProperty = ((ItemType) item.getItemType()).idPropertyName();
                        if (itemNameProperty != null && itemNameProperty.length() != 0) {
                            Object value = ((Item) item).getPropertyValue(itemNameProperty);
                            if (value != null) {
                                itemId = value.toString();
                            }
                        }
                    }
                    if (itemId == null) {
                        // When neither the label nor the id property gives a value, the tooltip
                        // still shows an id section, using the unknown-item message.
                        itemId = Messages.SyncStatusView_UNKNOWN_ITEM_ID;
                    }
                    body.append(NLS.bind(Messages.SyncStatusView_ITEM_ID_TOOLTIP_SECTION, itemId));
                }
                body.append(NLS.bind(Messages.SyncStatusView_ITEM_TYPE_TOOLTIP_SECTION, itemHandle.getItemType().getName()));
            }
            body.append(NLS.bind(Messages.SyncStatusView_SYNC_STATUS_TOOLTIP_SECTION, proxyWorkingCopy.getSyncStatusText()));
            if (proxy.getLastErrorString() != null && proxy.getLastErrorString().length() != 0) {
                // Newlines are replaced with <br> so a multi-line error keeps its line breaks in
                // the markup. For example, "a\nb" becomes "a<br>b".
                body.append(NLS.bind(Messages.SyncStatusView_LAST_ERROR_TOOLTIP_SECTION, proxy.getLastErrorString().replaceAll("\n", "<br>"))); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return body.toString();
        }
    }

    /**
     * The provider is created with the view and shared by the table labels and the tooltips.
     * dispose releases it once, after the double-click listener is removed.
     */
    private StandardLabelProvider fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());

    // Actions
    private IAction fRefreshAction;
}
