/*
 * Shows the change history of an auditable item as a sortable table of its states, newest first.
 * Setting or refreshing the input clears the table and schedules a background job. That job calls
 * the subclass's computeHistory, which normally uses computeAuditableHistory to load states in
 * growing chunks. Each chunk reaches the StateCollector, which republishes the growing list to the
 * viewer on the UI thread. createControl must run before any other method because they all use
 * fViewer. It also wires the context menu whose compare action calls the abstract text, label and
 * id hooks.
 */
package com.ibm.team.build.internal.ui.history;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.team.ui.history.HistoryPage;

public abstract class AuditableHistoryPage extends HistoryPage {
    /**
     * Created in createControl; StateCollector, inputSet and the menu code all assume it already
     * exists.
     */
    protected TableViewer fViewer;
    /**
     * Most recently scheduled history job, kept so that a new input cancels the previous
     * computation.
     */
    private Job fHistoryJob;

    /**
     * Gathers fetched states across chunks and, after each chunk, hands the whole list gathered so
     * far to the viewer, so rows appear progressively.
     */
    protected class StateCollector {
        private List fStates;
        
        public StateCollector() {
            fStates = new ArrayList();
        }
        
        public void addStates(List states) {
            // Called from the history job's thread; the viewer input is this same list, so each
            // setInput shows every state gathered up to now.
            fStates.addAll(states);
            final Control control = fViewer.getControl();
            if (!control.isDisposed()) {
                control.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        // Checked again because the control may be disposed between scheduling and
                        // running this runnable.
                        if (!control.isDisposed())
                            fViewer.setInput(fStates);
                    }
                });
            }
        }
    }

    /**
     * Returns true and starts a fresh computation when isValidInput accepts the input; otherwise
     * returns false with the table left empty.
     */
    public boolean inputSet() {
        // clean up from previous run
        fViewer.setInput(new ArrayList());
        final Object input = getInput();
        if (isValidInput(input)) {
            // Cancelling only asks the older job to stop; the new job gets its own collector and
            // so never adds to the older list.
            if (fHistoryJob != null)
                fHistoryJob.cancel();
            fHistoryJob = new Job(BuildUIHistoryMessages.AuditableHistoryPage_COMPUTING) {
                protected IStatus run(IProgressMonitor monitor) {
                    // The input is captured when the job is created, so the job works on that
                    // value even if the page input changes later.
                    computeHistory(input, new StateCollector(), monitor);
                    return Status.OK_STATUS;
                }
                
            };
            fHistoryJob.schedule();
            return true;
        }
        return false;
    }

    protected abstract void computeHistory(Object object, StateCollector collector, IProgressMonitor monitor);

    public void createControl(Composite parent) {
        fViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        Table table = fViewer.getTable();
        table.setLinesVisible(true);
        TableLayout layout = new TableLayout();
        table.setLayout(layout);
        table.setHeaderVisible(true);
        // Both columns get ratio 50, which is weight 5000 each, so they share the width equally;
        // the order must match column indices 0 and 1 in AuditableHistoryLabelProvider.
        createColumn(table, layout, 50, BuildUIHistoryMessages.AuditableHistoryPage_TIME);
        createColumn(table, layout, 50, BuildUIHistoryMessages.AuditableHistoryPage_MODIFIED_BY);
        table.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
        fViewer.setLabelProvider(new AuditableHistoryLabelProvider(fViewer));
        fViewer.setContentProvider(new ArrayContentProvider());
        // Newest first by modification date; when either date is null the pair compares as equal
        // and keeps no defined order.
        fViewer.setSorter(new ViewerSorter() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                IItem item1 = (IItem) e1;
                IItem item2 = (IItem) e2;
                if ((item1.modified() != null) && (item2.modified() != null))
                    return item2.modified().compareTo(item1.modified());
                return 0;
            }

        });

        // Must follow viewer creation because the menu is attached to the viewer's control.
        initContextMenuActions();
    }

    protected void createColumn(Table table, TableLayout layout, double ratio, String text) {
        // The ratio is scaled by 100 and floored, so 50 becomes weight 5000; each column has a
        // minimum width of 100 pixels and can be resized.
        layout.addColumnData(new ColumnWeightData((int) Math.floor(ratio * 100), 100, true));
        TableColumn tc = new TableColumn(table, SWT.NONE);
        tc.setAlignment(SWT.LEFT);
        tc.setText(text);
        tc.setMoveable(false);
        tc.setResizable(true);
    }

    public Control getControl() {
        return fViewer.getControl();
    }

    @Override
    public void dispose() {
        super.dispose();
        fViewer.getTable().dispose();
    }

    public void setFocus() {
        getControl().setFocus();
    }

    public String getDescription() {
        return ""; //$NON-NLS-1$
    }

    public void refresh() {
        // Refreshing reruns the whole computation, clearing the table first.
        inputSet();
    }

    public Object getAdapter(Class adapter) {
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

    /**
     * Fetches every state handle of the auditable, then loads full states chunk by chunk and
     * passes each chunk to the collector; 200 of 1000 ticks go to the handles and 800 to the
     * chunks.
     */
    protected void computeAuditableHistory(ITeamRepository repository, IAuditableHandle auditableHandle, StateCollector collector, IProgressMonitor monitor) {
        final int maxChunkSize = 20; 
        final int chunkIncrement = 5;
        monitor.beginTask("", 1000);//$NON-NLS-1$
        try {
            IItemManager itemManager = repository.itemManager();
            List allStateHandles = itemManager.fetchAllStateHandles(auditableHandle, new SubProgressMonitor(monitor, 200));

            // Rearrange handles so that the first handle remains at the top
            int n = allStateHandles.size();
            List orderedAllStateHandles = new ArrayList(n);
            if (!allStateHandles.isEmpty()) {
                // The first handle stays in front and the rest are reversed, so handles A, B, C, D
                // become A, D, C, B. An empty list leaves n at 0, and the loop below then never
                // runs.
                orderedAllStateHandles.addAll(allStateHandles.subList(1, n));
                Collections.reverse(orderedAllStateHandles);
                orderedAllStateHandles.add(0, allStateHandles.get(0));
            }

            int chunkSize = 0;
            // Chunk sizes grow 5, 10, 15, 20 and then stay at 20, so the first rows arrive
            // quickly; for n = 12 the chunks are indices 0 to 4 and 5 to 11.
            for (int i = 0; i < n; i += chunkSize) {
                if (chunkSize < maxChunkSize)
                    chunkSize += chunkIncrement;
                // Each chunk is charged 800 * chunkSize / n ticks in integer arithmetic, for
                // example 333 for a chunk of 5 when n = 12.
                List allStates = itemManager.fetchCompleteStates(orderedAllStateHandles.subList(i,Math.min(i+chunkSize, n)), new SubProgressMonitor(monitor, 800 * chunkSize / n));
                collector.addStates(allStates);
            }
        } catch (TeamRepositoryException e) {
            // An error is logged and stops further chunks; states already passed to the collector
            // stay in the table.
            BuildUIPlugin.log(e);
        } finally {
            monitor.done();
        }
    }

    /**
     * Initialize all of the menus, actions, and handlers for the widgets. 
     */
    private void initContextMenuActions()
    {        
        // Remove-all-when-shown empties the menu before each display, so the listener rebuilds it
        // from the current selection every time.
        MenuManager popupMenu = new MenuManager("#PopupMenu");
        popupMenu.setRemoveAllWhenShown(true); 
        BuildHistoryViewContextMenuListener buildHistoryViewContextMenuListener = new BuildHistoryViewContextMenuListener(this);
        popupMenu.addMenuListener(buildHistoryViewContextMenuListener);

        Menu contextMenu = popupMenu.createContextMenu(fViewer.getControl());
        fViewer.getControl().setMenu(contextMenu);
        // The same listener is also added as an SWT menu listener so that, once the menu is shown,
        // it can make the compare action the default item.
        contextMenu.addMenuListener(buildHistoryViewContextMenuListener);

        // register the context menu such that other plugins may contribute to it
        getSite().registerContextMenu("COMPARE_HISTORY", popupMenu, fViewer);
    } // end of initContextMenuActions
    
    /**
     * @return The current selection of the rows.
     */
    protected ISelection getSelectedRows() {
        // The context menu listener uses this to offer the compare action only when exactly two
        // rows are selected.
        return fViewer.getSelection();
    }

    /**
     * Hooks for the compare action: the text compared for a row, the label of each side, and the
     * id put before the editor title, where null leaves the id out.
     */
    protected abstract String getPropertiesAsText(Object element);
    protected abstract String getCompareInputItemLabel(Object element);
    protected abstract String getInputID();
}
