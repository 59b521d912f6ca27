/*
 * Lets the user choose which attributes become export columns and, for each, whether its label or
 * its internal value is written. The table lists the context's selected columns; add, remove, move
 * up and move down all change the shared context, then refresh the table and reset button
 * enablement. The representation cell edits the Column object in place, and that flag decides
 * whether the wizard sends the "id" parameter for the column. The page observes the context: any
 * notification marks the table as stale, and it reloads its input the next time the page is shown.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.export;

import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.queries.QueryableAttributeContentProvider;
import com.ibm.team.workitem.rcp.ui.internal.queries.QueryableAttributeLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.queries.QueryableAttributeSelectionDialog;
import com.ibm.team.workitem.rcp.ui.internal.wizards.export.WorkItemExportWizardContext.Column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Attribute selection page of the run query export wizard. This wizard allows the user to
 * select attributes to be used as columns in the export.
 * 
 * 
 * @see WorkItemExportWizard
 */
public class WorkItemExportWizardAttributePage extends WizardPage implements Observer {

    /**
     * Name under which the page is registered with the wizard.
     */
    public static final String PAGE_NAME= "com.ibm.team.workitem.rcp.ui.ExportWizardAttributePage"; //$NON-NLS-1$
    /**
     * Index 0 is the label option and index 1 the internal value; these indices are the combo
     * selection values used by the editing support and the label provider.
     */
    private static final String[] REPRESENTATION_LITERALS= new String[] {Messages.WorkItemExportWizardAttributePage_LABEL_LITERAL,
            Messages.WorkItemExportWizardAttributePage_INETRNAL_VALUE_LITERAL };
    private WorkItemExportWizardContext fContext;
    /**
     * False until the table has been given the context's columns; reset by every context
     * notification.
     */
    private boolean fIsInitialized;
    private TableViewer fTableViewer;
    private Button fRemoveButton;
    private Button fMoveUpButton;
    private Button fMoveDownButton;
    
    /*
     * Editing support for choice of exporting labels or internal values for enumeration values
     */
    private static class RepresentationEditingSupport extends EditingSupport {
        private TableViewer fTableViewer;
        private CellEditor fCellEditor;

        public RepresentationEditingSupport(TableViewer viewer) {
            super(viewer);
            fTableViewer= viewer;
        }

        /**
         * Every row can be edited; all rows offer the same two choices.
         */
        protected boolean canEdit(Object element) {
            return true;
        }

        /**
         * One read-only combo editor is created lazily and shared by all rows, so only the two
         * listed options can be chosen.
         */
        protected CellEditor getCellEditor(Object element) {
            if (fCellEditor == null) {
                fCellEditor= new ComboBoxCellEditor(fTableViewer.getTable(), REPRESENTATION_LITERALS, SWT.READ_ONLY);
            }
            return fCellEditor;
        }

        protected Object getValue(Object element) {
            Column column= (Column) element;
            // Maps showLabel true to index 0 and false to index 1, the selection index the combo
            // editor works with.
            return column.showLabel ? 0 : 1;
        }

        protected void setValue(Object element, Object value) {
            Column column= (Column) element;
            // Index 0 means the label is exported; any other value means the internal value. The
            // row is updated so its text follows the change.
            column.showLabel= value.equals(0);
            getViewer().update(element, null);
        }
    }
    
    /*
     * Label provider for choice of exporting labels or internal values for enumeration values
     */
    private static class RepresentationLabelProvider extends CellLabelProvider {
        public void update(ViewerCell cell) {
            Column column= (Column) cell.getElement();
            // Shows the same text the combo offers, so the cell and the editor agree.
            cell.setText(column.showLabel ? REPRESENTATION_LITERALS[0] : REPRESENTATION_LITERALS[1]);
        }
    }

    /**
     * Create the export page for the run query wizard
     */
    public WorkItemExportWizardAttributePage(WorkItemExportWizardContext context) {
        super(PAGE_NAME,
                Messages.WorkItemExportWizardAttributePage_PAGE_TITLE,
                ImagePool.WORKITEM_EXPORT_WIZARD);
        setDescription(Messages.WorkItemExportWizardAttributePage_PAGE_DESCRIPTION);
        fContext= context;
        // Registered so context changes mark the table for reloading.
        fContext.addObserver(this);
        fIsInitialized= false;
    }

    /*
     * Create the controls of the page.
     */
    public void createControl(final Composite parent) {
        // create the layout
        initializeDialogUnits(parent);
        Composite composite= new Composite(parent, SWT.NONE);
        // Two grid columns: the table on the left and the button stack on the right.
        GridLayoutFactory.fillDefaults().numColumns(2).margins(7, 7).applyTo(composite);

        createAttributeTable(composite);
        createButtons(composite);
        
        setControl(composite);
        Dialog.applyDialogFont(composite);
        HelpContextIds.hookHelpListener(composite, "com.ibm.team.workitem.rcp.ui.work_item_export_wizard_attribute_page"); //$NON-NLS-1$
    }

    /*
     * Create buttons for managing the columns
     */
    private void createButtons(Composite composite) {
        Composite buttonComposite= new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(buttonComposite);
        GridDataFactory.fillDefaults().applyTo(buttonComposite);

        Button addAttributeButton= new Button(buttonComposite, SWT.NONE);
        addAttributeButton.setText(Messages.WorkItemExportWizardAttributePage_ADD_COLUMNS_BUTTON);
        addAttributeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addColumns();
            }
        });
        GridDataFactory.fillDefaults().grab(true, false).applyTo(addAttributeButton);

        Button removeButton= new Button(buttonComposite, SWT.NONE);
        removeButton.setText(Messages.WorkItemExportWizardAttributePage_REMOVE_COLUMNS_BUTTON);
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeSelectedColumns();
            }
        });
        GridDataFactory.fillDefaults().grab(true, false).applyTo(removeButton);

        Button moveUpButton= new Button(buttonComposite, SWT.NONE);
        moveUpButton.setText(Messages.WorkItemExportWizardAttributePage_MOVE_UP_BUTTON);
        moveUpButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                moveSelectedColumns(-1);
            }
        });
        GridDataFactory.fillDefaults().grab(true, false).applyTo(moveUpButton);

        Button moveDownButton= new Button(buttonComposite, SWT.NONE);
        moveDownButton.setText(Messages.WorkItemExportWizardAttributePage_MOVE_DOWN_BUTTON);
        moveDownButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                moveSelectedColumns(1);
            }
        });
        GridDataFactory.fillDefaults().grab(true, false).applyTo(moveDownButton);

        // Kept so updateButtonEnablement can toggle them; the add button is not stored and never
        // disabled.
        fRemoveButton= removeButton;
        fMoveUpButton= moveUpButton;
        fMoveDownButton= moveDownButton;
    }

    /*
     * Create the table showing what attributes are selected.
     */
    private void createAttributeTable(Composite composite) {
        // MULTI selection lets remove and move act on several columns at once.
        TableViewer viewer= new TableViewer(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new ArrayContentProvider());
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Keeps remove and move in step with the current selection.
                updateButtonEnablement();
            }
        });

        Table table= viewer.getTable();
        
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        TableLayout selectedTableLayout= new TableLayout();
        table.setLayout(selectedTableLayout);

        TableViewerColumn attributeColumn= new TableViewerColumn(viewer, SWT.LEFT);
        attributeColumn.getColumn().setText(Messages.WorkItemExportWizardAttributePage_COLUMN_ATTRIBUTE);
        attributeColumn.setLabelProvider(QueryableAttributeLabelProvider.createCellLabelProvider());
        // The attribute column gets 65 and the option column 35 of the table width.
        selectedTableLayout.addColumnData(new ColumnWeightData(65));

        TableViewerColumn optionColumn= new TableViewerColumn(viewer, SWT.LEFT);
        optionColumn.getColumn().setText(Messages.WorkItemExportWizardAttributePage_COLUMN_SHOW);
        optionColumn.setLabelProvider(new RepresentationLabelProvider());
        // Only the representation column is editable; the attribute name is read-only.
        optionColumn.setEditingSupport(new RepresentationEditingSupport(viewer));
        selectedTableLayout.addColumnData(new ColumnWeightData(35));
        
        GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
        fTableViewer= viewer;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        // The input is read on the first show, and again after any context notification, rather
        // than at page creation.
        if (!fIsInitialized) {
            fTableViewer.setInput(fContext.getSelectedColumns());
            fIsInitialized= true;
        }
        super.setVisible(visible);
    }

    /**
     * Open dialog used to add attribute columns to the export.
     */
    private void addColumns() {
        // Keying the dialog settings by this class name keeps the dialog's stored settings
        // separate for this page.
        String settingsKey= WorkItemExportWizardAttributePage.class.getName();
        QueryableAttributeSelectionDialog dialog= new QueryableAttributeSelectionDialog(getShell(),
                new QueryableAttributeLabelProvider(), new QueryableAttributeContentProvider(false),
                settingsKey);
        dialog.setTitle(Messages.WorkItemExportWizardAttributePage_ADD_COLUMNS_DIALOG_TITLE);
        // Attributes already chosen, plus the "all" entry, are passed so the dialog leaves them
        // out.
        dialog.setFilteredAttributes(getCurrentAttributeIdentifiers());
        dialog.setInput(fContext.getAllAttributes());
        dialog.configureButtons(14);
        // Columns change only when the dialog is confirmed; cancelling leaves the context and
        // table as they were.
        if (dialog.open() == Window.OK) {
            fContext.addColumns(dialog.getSelectedAttributes());
            fTableViewer.refresh();
            updateButtonEnablement();
        }
    }
    
    /**
     * Remove selected columns from export.
     */
    private void removeSelectedColumns() {
        fContext.removeColumns(getSelectedColumns());
        fTableViewer.refresh();
        updateButtonEnablement();
    }
    
    /**
     * Move selected columns to N positions down/up.
     * 
     * @param offset negative values up, positive values down
     */
    private void moveSelectedColumns(int offset) {
        // The context moves the selected columns by the offset, -1 up or +1 down, then the table
        // and buttons are refreshed.
        fContext.moveColumns(getSelectedColumns(), offset);
        fTableViewer.refresh();
        updateButtonEnablement();
    }

    /*
     * Update the button enablement based on the current state. 
     */
    private void updateButtonEnablement() {
        int[] selectionIndices= fTableViewer.getTable().getSelectionIndices();
        int tableSize= fTableViewer.getTable().getItemCount();
        if (selectionIndices.length > 0) {
            // Sorting makes the first and last entries the lowest and highest selected rows.
            // Example: 5 rows with rows 4 and 1 selected gives [1, 4], so up is enabled and down
            // is disabled because row 4 is the last row.
            Arrays.sort(selectionIndices);
            fRemoveButton.setEnabled(true);
            fMoveUpButton.setEnabled(selectionIndices[0] != 0);
            fMoveDownButton.setEnabled(selectionIndices[selectionIndices.length - 1] != tableSize - 1);
        } else {
            // With no selection, remove and both move buttons are disabled.
            fRemoveButton.setEnabled(false);
            fMoveUpButton.setEnabled(false);
            fMoveDownButton.setEnabled(false);
        }
    }

    /*
     * @return the list of attributes the are currently selected as columns.
     */
    private List<String> getCurrentAttributeIdentifiers() {
        // Identifiers of the columns already chosen, used to filter the add dialog.
        ArrayList<String> attributes= new ArrayList<String>();
        for (Column column : fContext.getSelectedColumns()) {
            attributes.add(column.attribute.getIdentifier());
        }
        attributes.add("all"); //$NON-NLS-1$
        return attributes;
    }
    
    /*
     * @return the currently selected columns
     */
    private List<Column> getSelectedColumns() {
        IStructuredSelection selection= (IStructuredSelection) fTableViewer.getSelection();
        // Rows are the context's Column objects, so the selection list can be handed to the
        // context as columns.
        return selection.toList();
    }

    /* (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    public void update(Observable observable, Object changed) {
        // The table is not reloaded here; setVisible rereads the context's columns the next time
        // the page is shown.
        fIsInitialized= false;
    }
}
