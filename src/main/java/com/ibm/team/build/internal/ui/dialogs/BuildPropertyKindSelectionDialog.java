/*
 * Shows a resizable single-selection list of property kind names and records the index of the
 * chosen one. fSelectedKind starts at -1, becomes 0 when the list is built with its first row
 * selected, and then follows selection changes. Double-clicking a row records it and closes the
 * dialog as if OK were pressed. Callers read getSelectedKind after the dialog returns.
 */
package com.ibm.team.build.internal.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * A project property type selection dialog.
 */
public class BuildPropertyKindSelectionDialog extends Dialog {

    protected String fTitle;
    private String[] fPropertyKinds;
    private Table fTable;
    /**
     * An index into fPropertyKinds, not a kind value; it is -1 before the list is built and also
     * whenever getSelectionIndex reports no selection.
     */
    protected int fSelectedKind;
    protected TableViewer fTableViewer;

    public BuildPropertyKindSelectionDialog(Shell parentShell, String title, String[] propertyKinds) {
        super(parentShell);
        fSelectedKind = -1;
        setShellStyle(getShellStyle() | SWT.RESIZE);
        fTitle = title;
        fPropertyKinds = propertyKinds;
    }

    public int getSelectedKind() {
        return fSelectedKind;
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        composite.setLayout(new GridLayout(1, false));
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 300;
        composite.setLayoutData(gridData);

        // header
        Label label = new Label(composite, SWT.WRAP);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        label.setLayoutData(gridData);
        label.setText(BuildUIDialogMessages.BuildPropertyKindSelectionDialog_DESCRIPTION);

        fTableViewer = new TableViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        fTable = fTableViewer.getTable();
        gridData = new GridData(GridData.FILL_BOTH);
        // Sizes the list to show eight rows before it needs to scroll.
        gridData.heightHint = 8 * fTable.getItemHeight();
        fTable.setLayoutData(gridData);

        fTableViewer.setContentProvider(new ArrayContentProvider());

        fTableViewer.addSelectionChangedListener(getSelectionListener());
        fTableViewer.addDoubleClickListener(getDoubleClickListener());

        // ArrayContentProvider turns each string of the array into one row, in array order.
        fTableViewer.setInput(fPropertyKinds);
        // The first row is preselected, so pressing OK without clicking returns index 0.
        fTable.select(0);
        fSelectedKind = 0;
        applyDialogFont(composite);
        return composite;
    }

    protected IDoubleClickListener getDoubleClickListener() {
        return new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // The index is read from the table itself before closing, so it matches the row
                // that was double-clicked.
                fSelectedKind = fTable.getSelectionIndex();
                okPressed();
            }
        };
    }

    protected ISelectionChangedListener getSelectionListener() {
        return new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                fSelectedKind = fTable.getSelectionIndex();
            }
        };
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(fTitle);
    }
}
