/*
 * Base for dialogs that list items in a table and return the selected ones, with the list loaded
 * in the background. createDialogArea builds the viewer and fits the label and content providers,
 * using standard ones when none were set. It then shows a loading status and schedules the loader.
 * The loader gets the input from the subclass's computeInput, then applies the status and input to
 * the dialog if the table still exists. The multi-select and provider setters only take effect if
 * called before the dialog area is created.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

public abstract class AbstractItemSelectionDialog extends SelectionStatusDialog {

    /**
     * Size hint in average characters, 40 wide and 18 tall, converted to pixels with the dialog
     * font in createViewer.
     */
    private int fWidth = 40;
    private int fHeight = 18;

    private StructuredViewer fViewer;
    private IBaseLabelProvider fLabelProvider;
    private IContentProvider fContentProvider;

    private boolean fMultiSelect;

    private static final IStatus LOADING_STATUS = new Status(IStatus.INFO, "com.ibm.team.workitem.rcp.ui", Messages.AbstractItemSelectionDialog_LOADING_MESSAGE); //$NON-NLS-1$
    /**
     * The empty OK status replaces the loading message once the input has been set.
     */
    private static final IStatus LOADED_STATUS = new Status(IStatus.OK, "com.ibm.team.workitem.rcp.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$

    private UIUpdaterJob fLoader = new UIUpdaterJob(Messages.AbstractItemSelectionDialog_LOADING_INPUT_JOB_TITLE) {

        // The job holds the computed input and status in these fields between its background and
        // UI steps.
        private Object fInput;
        private IStatus fStatus;

        public IStatus runInBackground(IProgressMonitor monitor) {
            try {
                fInput = computeInput(monitor);
                fStatus = LOADED_STATUS;
            } catch (TeamRepositoryException e) {
                // A repository failure leaves fInput null and builds an error status carrying the
                // exception's message. The job still returns OK, so the failure shows only in the
                // dialog's status area.
                fStatus = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
            }
            return Status.OK_STATUS;
        }

        public IStatus runInUI(IProgressMonitor monitor) {
            // The dialog may close while loading. Checking for a disposed control skips the update
            // rather than touching a disposed widget.
            if (!fViewer.getControl().isDisposed()) {
                updateStatus(fStatus);
                setInput(fInput);
            }
            return Status.OK_STATUS;
        }
    };

    public AbstractItemSelectionDialog(Shell parent) {
        super(parent);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        createMessageArea(composite);
        StructuredViewer viewer = createViewer(composite);
        // fViewer must be set before resolveInput schedules the loader, because the loader's UI
        // step reads it.
        fViewer = initViewer(viewer);

        applyDialogFont(composite);
        resolveInput();

        return composite;
    }

    public void setMultiSelect(boolean multiSelect) {
        fMultiSelect = multiSelect;
    }

    public void setContentProvider(IContentProvider contentProvider) {
        fContentProvider = contentProvider;
    }

    public void setLabelProvider(IBaseLabelProvider labelProvider) {
        fLabelProvider = labelProvider;
    }

    protected StructuredViewer getViewer() {
        return fViewer;
    }

    protected StructuredViewer createViewer(Composite composite) {
        int style = SWT.BORDER | SWT.V_SCROLL;
        if (fMultiSelect) {
            // Multiple selection is only used when setMultiSelect(true) was called before the
            // dialog area was built; otherwise the table allows single selection.
            style |= SWT.MULTI;
        }
        TableViewer viewer = new TableViewer(composite, style);

        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        data.widthHint = convertWidthInCharsToPixels(fWidth);
        data.heightHint = convertHeightInCharsToPixels(fHeight);
        viewer.getControl().setLayoutData(data);

        return viewer;
    }

    protected abstract Object computeInput(IProgressMonitor monitor) throws TeamRepositoryException;

    protected StructuredViewer initViewer(StructuredViewer viewer) {
        viewer.setLabelProvider(getLabelProvider());
        viewer.setContentProvider(getContentProvider());
        viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // A double-click acts like the OK button, so the current selection becomes the
                // dialog's result.
                okPressed();
            }
        });
        return viewer;
    }

    private IContentProvider getContentProvider() {
        if (fContentProvider == null) {
            // The default ArrayContentProvider expects computeInput to return an array or a
            // collection.
            return new ArrayContentProvider();
        }
        return fContentProvider;
    }

    private IBaseLabelProvider getLabelProvider() {
        if (fLabelProvider == null) {
            return new StandardLabelProvider(new ElementRemovedNotifierImpl());
        }
        return fLabelProvider;
    }

    private void resolveInput() {
        updateStatus(LOADING_STATUS);
        fLoader.schedule();
    }

    protected void setInput(Object input) {
        fViewer.setInput(input);
    }

    protected void computeResult() {
        IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
        // The result is the selected elements as a list, which is empty when nothing is selected.
        setResult(selection.toList());
    }

    public boolean close() {
        // Cancelling the loader on close stops a pending load from running after the dialog is
        // gone.
        fLoader.cancel();
        return super.close();
    }

}
