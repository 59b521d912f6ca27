/*
 * Shows a list of SelectResult rows in a JFace table: one narrow leading column, then one column
 * for each binding of the first result. A mouse press records which column's binding name was
 * under the pointer. A double click then uses that name and the input's namespace to ask
 * BindingExtensionFactory for a default handler action and open it. setInput must run before open
 * or any label lookup, because both read selectResultInput. Header clicks change the sort column
 * and direction, and getTableData copies the rows shown for export.
 */
package com.ibm.team.enterprise.automation.internal.ui.view;

import com.ibm.team.enterprise.automation.ui.table.AutomationViewerComparator;
import com.ibm.team.enterprise.build.ui.data.export.TableData;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SelectResultTableViewer {
    
    private Table table;
    private TableViewer tableViewer;
    private Composite parent;
    /**
     * Binding name of the column under the last mouse press, or null if the press fell past the
     * last column or on a column with no data. open reads it to choose a handler for that binding.
     */
    private String currentSelectedBindingName;
    private BindingExtensionFactory bindingExtensionFactory;
    private SelectResultLabelProvider labelProvider;
    private ISelectResultInput selectResultInput;
    /**
     * Shared by createTable, resetTableColumns and the header listeners, which each set the column
     * index it sorts on.
     */
    private AutomationViewerComparator comparator;

    public SelectResultTableViewer(Composite parent) {
        this.parent = parent;
        createTable();
        bindingExtensionFactory = BindingExtensionFactory.getInstance();
    }

    private void createTable() {
        // SINGLE allows at most one selected row, which is why open only looks at getFirstElement.
        final int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
        table = new Table(parent, style);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
        
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        
       
        tableViewer = new TableViewer(table);
        tableViewer.setUseHashlookup(true);

        tableViewer.setContentProvider(new SelectResultContentProvider());
        labelProvider = new SelectResultLabelProvider(tableViewer.getTable());
        tableViewer.setLabelProvider(labelProvider);
        // A double click includes a press, so this runs before widgetDefaultSelected and open sees
        // the column that was actually clicked.
        table.addListener(SWT.MouseDown, new Listener() {

            @Override
            public void handleEvent(Event event) {
                currentSelectedBindingName = Util.getBindingAt(table, event.x);
            }
        });
        // Default selection also fires on Enter; in that case currentSelectedBindingName still
        // holds the column of the last mouse press.
        table.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

                open();
            }
        });
        
        comparator = new AutomationViewerComparator();
        // Index 1 is the first binding column, because index 0 is the narrow leading column added
        // by resetTableColumns.
        comparator.setColumn(1);
        comparator.setAscending(false); // descending order by default
        
        tableViewer.setComparator(comparator);
    }
    

    /**
     * Tries a handler registered for the namespace plus the clicked binding first, then one for
     * the namespace alone; if neither exists nothing opens. result is null when no row is
     * selected.
     */
    protected void open() {

        IStructuredSelection selection  = (IStructuredSelection) tableViewer.getSelection();
        SelectResult result = (SelectResult) selection.getFirstElement();
        IDefaultActionHandlerAction defaultHandlerAction = null;
        if (currentSelectedBindingName != null) {
            defaultHandlerAction = bindingExtensionFactory.getDefaultHandlerAction(selectResultInput.getNamespace(), currentSelectedBindingName);
        }
        if (defaultHandlerAction == null) {
            defaultHandlerAction = bindingExtensionFactory.getDefaultHandlerAction(selectResultInput.getNamespace());
        }
        
        
        if (defaultHandlerAction != null) {
            defaultHandlerAction.aboutToOpen(new BindingSelection(currentSelectedBindingName, result, selectResultInput.getRepository()));
            defaultHandlerAction.open();
        }
    }

    public void setInput(ISelectResultInput selectResultInput) {
        // Stored before resetTableColumns, because getBindingLabel reads this field while the
        // column headers are built.
        this.selectResultInput = selectResultInput;
        labelProvider.setSelectResultInput(selectResultInput);
        // Columns come only from the first result's bindings; a null or empty result list leaves
        // just the leading column.
        if (selectResultInput.getResults() != null && selectResultInput.getResults().size() > 0) {
            resetTableColumns(selectResultInput.getResults().get(0));
        } else{
            resetTableColumns(null);
        }
        tableViewer.setInput(selectResultInput.getResults());
    }


    /**
     * Keeps column 0 across inputs and disposes the rest, then inserts one column per binding from
     * index 1. For bindings a, b, c the columns are 0 (leading), 1=a, 2=b, 3=c, and each stores
     * its binding name as data for Util.getBindingAt.
     */
    private void resetTableColumns(SelectResult selectResult) {
        TableColumn[] tableColumns = table.getColumns();
        // remove old columns, keeping the leading one
        if (tableColumns.length != 0) {
            for (int i = 1; i < tableColumns.length; i++) {
                tableColumns[i].dispose();
            }
        } else {
            // narrow leading column that stays across inputs
            TableColumn tableColumn = new TableColumn(table, SWT.CENTER);
            tableColumn.setWidth(30);
        }

        if (selectResult != null) {
            // i is both the insertion index and the comparator column; the post-increment in the
            // listener call gives a the value 1, b the value 2, and so on.
            int i = 1;
            for (Binding binding : selectResult.getBindings()) {
                TableColumn tableColumn = new TableColumn(table, SWT.LEFT, i);
                tableColumn.setData(binding.getName());
                tableColumn.setText(getBindingLabel(binding.getName()));
                tableColumn.setWidth(150); 
                // Puts the header's down arrow on the first binding column, matching the
                // comparator's descending sort on column 1.
                if (i == 1) {
                    table.setSortColumn(tableColumn);
                    table.setSortDirection(SWT.DOWN);
                } 
                tableColumn.addSelectionListener(getPackageColumnSelectionListener(table, tableColumn, i++));
            }
        }
        
        // Resets the sort so each new input starts in the state the header arrow shows.
        comparator.setColumn(1);
        comparator.setAscending(false); // descending order by default
        tableViewer.refresh();

    }

    public void setFocus() {

        tableViewer.getTable().setFocus();
    }
    
    /**
     * Looks for a bundle for the namespace and binding, then one for the namespace only, and falls
     * back to the raw binding name.
     */
    private String getBindingLabel(String bindingName) {
        
        IResourceBundle resourceBundle = this.bindingExtensionFactory.getResourceBundle(this.selectResultInput.getNamespace(), bindingName);
        if (resourceBundle == null) {
            resourceBundle = this.bindingExtensionFactory.getResourceBundle(this.selectResultInput.getNamespace());
        }
        if (resourceBundle == null) {
            return bindingName;
        } 
        return resourceBundle.getLabel(new BindingSelection(bindingName));
    }


    protected ISelectionProvider getSelectionProvider() {

        return tableViewer;
    }
    
    protected void installContextMenu(MenuManager menuManager) {

        // The menu belongs to the table control; what it contains is up to the MenuManager's
        // contributions.
        Menu menu = menuManager.createContextMenu(tableViewer.getControl());
        tableViewer.getControl().setMenu(menu);
    }

    


    /**
     * A null monitor is replaced so the loop can call it freely. Rows are read in their current
     * sorted display order, and a cancel stops the loop early, returning only the rows copied so
     * far.
     */
    public TableData getTableData(IProgressMonitor monitor) {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask("", this.tableViewer.getTable().getItemCount());
        TableData data = new TableData(this.tableViewer.getTable().getColumns());
        
        for(int i = 0; i < this.tableViewer.getTable().getItemCount()&& !monitor.isCanceled(); i ++) {
            data.addRow(this.tableViewer.getTable().getItem(i));
            monitor.worked(1);
        }
        return data;
    }
    
    /**
     * Sets the comparator to this column and updates the header arrow. A click on the column
     * already sorted flips it between DOWN and UP; a click on any other column makes it the sort
     * column with UP. Example: column 1 is sorted DOWN and column 2 is clicked, giving column 2
     * UP; a second click gives column 2 DOWN.
     */
    protected SelectionListener getPackageColumnSelectionListener(final Table table, final TableColumn column, final int columnNum) {

        return new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                comparator.setColumn(columnNum);

                if (table.getSortColumn() == column) {
                    if (table.getSortDirection() == SWT.DOWN) {
                        table.setSortDirection(SWT.UP);
                    } else {
                        table.setSortDirection(SWT.DOWN);
                    }
                } else {
                    table.setSortColumn(column);
                    table.setSortDirection(SWT.UP);
                }
                tableViewer.refresh();
            }

        };
    }

}
