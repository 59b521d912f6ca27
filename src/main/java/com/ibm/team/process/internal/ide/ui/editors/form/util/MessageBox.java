package com.ibm.team.process.internal.ide.ui.editors.form.util;

import com.ibm.team.process.ide.ui.ProcessAspectEditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A line in an aspect editor that shows one error or warning message with its icon, or nothing.
 */
public class MessageBox {

    private Composite fControl;
    private Label fImageLabel;
    private Label fTextLabel;
    private ProcessAspectEditor fEditor;

    /**
     * Creates the (empty) message line in the parent; the editor's form is laid out again
     * whenever the message changes.
     */
    public Composite createControl(Composite parent, FormToolkit toolkit, ProcessAspectEditor editor) {
        fEditor = editor;
        fControl = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fControl);
        fImageLabel = toolkit.createLabel(fControl, null);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(fImageLabel);
        fTextLabel = toolkit.createLabel(fControl, "", SWT.WRAP); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).hint(100, SWT.DEFAULT).applyTo(fTextLabel);
        return fControl;
    }

    public void setErrorMessage(String message) {
        showMessage(Dialog.getImage(Dialog.DLG_IMG_MESSAGE_ERROR), message);
    }

    public void setWarningMessage(String message) {
        showMessage(Dialog.getImage(Dialog.DLG_IMG_MESSAGE_WARNING), message);
    }

    public void clearMessage() {
        showMessage(null, ""); //$NON-NLS-1$
    }

    private void showMessage(Image image, String message) {
        fImageLabel.setImage(image);
        fTextLabel.setText(message == null ? "" : message); //$NON-NLS-1$
        fControl.layout(true);
        fEditor.getSite().reflow();
    }
}
