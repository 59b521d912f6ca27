/*
 * Hosts an IScmTreeDialogPart made by the subclass inside a titled, resizable modal dialog. The OK
 * button and the title-area error message follow the part's validation status. JFace builds the
 * dialog area before the button bar, so the part exists when the OK button's first enablement is
 * read. The change listener is added only after both exist, because it calls getButton. On OK, the
 * part's result is copied into result, so it can still be read after the dialog closes.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class ScmTreeDialog extends TitleAreaDialog {

    protected IScmTreeDialogPart part;
    protected Object result;

    public ScmTreeDialog(Shell parentShell) {
        super(parentShell);
    }

    protected abstract IScmTreeDialogPart getCustomPart(Composite composite);

    protected abstract String getDialogTitle();

    protected abstract String getDialogMessage();

    protected void addChangeListener() {
        getPart().getValidationStatus().addChangeListener(new IChangeListener() {
            public void handleChange(ChangeEvent event) {
                // The status is read again from the part, so the error message and the OK state
                // always reflect the latest value.
                IStatus status = (IStatus) part.getValidationStatus().getValue();
                boolean ok = status.isOK();
                if (ok) {
                    setErrorMessage(null);
                } else {
                    setErrorMessage(status.getMessage());
                }
                getButton(IDialogConstants.OK_ID).setEnabled(ok);
            }
        });
    }

    public IScmTreeDialogPart getPart() {
        return part;
    }

    protected boolean shouldEnableButton() {
        IStatus status = (IStatus) part.getValidationStatus().getValue();
        return status.isOK();
    }

    public Object getResult() {
        return result;
    }

    @Override
    protected void okPressed() {
        // The result is taken before super.okPressed() closes the dialog and disposes the part's
        // widgets.
        result = part.getResult();
        super.okPressed();
    }

    @Override
    protected Control createDialogArea(Composite oldParent) {
        Composite dialogArea = (Composite) super.createDialogArea(oldParent);
        Composite parent = new Composite(dialogArea, SWT.NULL);

        part = getCustomPart(parent);
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(parent);
        // The size hint gives the part an initial size of 300 by 225 while still letting it grow
        // with the shell.
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 225).applyTo(parent);
        return dialogArea;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control c = super.createButtonBar(parent);
        // Sets the first OK state from the part's current status, since the change listener is not
        // yet attached.
        getButton(IDialogConstants.OK_ID).setEnabled(shouldEnableButton());
        return c;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(getDialogTitle());
    }

    @Override
    protected void setShellStyle(int newShellStyle) {
        // The style passed in is ignored and replaced by a fixed style: resizable, minimizable,
        // maximizable and application-modal.
        super.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.MIN | SWT.MAX | SWT.APPLICATION_MODAL | getDefaultOrientation());
    }

    @Override
    public void create() {
        super.create();
        // The title and message are set after super.create(), once the title area exists.
        setTitle(getDialogTitle());
        setMessage(getDialogMessage());
    }

    @Override
    protected Control createContents(Composite parent) {
        Control content = super.createContents(parent);
        // The listener is added only after the dialog area and the button bar both exist, because
        // its handler uses the part and the OK button.
        addChangeListener();
        return content;
    }

}
