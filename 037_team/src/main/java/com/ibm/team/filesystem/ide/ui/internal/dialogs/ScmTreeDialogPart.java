/*
 * Builds a composite around a tree viewer made by the subclass, then exposes that composite and a
 * combined validation status that includes the viewer's status. Subclasses provide the viewer and
 * the result.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs;

import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class ScmTreeDialogPart implements IScmTreeDialogPart {

    protected Composite composite;
    protected CombinedStatus validationStatus;

    /**
     * Called from the constructor, before the subclass's own field initializers have run, so an
     * implementation must not rely on its instance fields.
     */
    protected abstract ScmTreeDialogViewer createDialogViewer(Composite parent, Object input);

    @Override
    public abstract Object getResult();

    public ScmTreeDialogPart(Composite parent, Object input) {
        validationStatus = new CombinedStatus();
        composite = new Composite(parent, SWT.NULL);

        ScmTreeDialogViewer viewer = createDialogViewer(composite, input);
        Composite viewerComposite = viewer.getControl();
        GridDataFactory.defaultsFor(viewerComposite).applyTo(viewerComposite);

        Dialog.applyDialogFont(composite);
        GridLayoutFactory.fillDefaults().generateLayout(composite);

        // The viewer's status is added to the combined status, so listeners on getValidationStatus
        // see the viewer's validation changes.
        validationStatus.addStatus(viewer.getValidationStatus());
    }

    @Override
    public Composite getControl() {
        return composite;
    }

    @Override
    public IObservableValue getValidationStatus() {
        return validationStatus;
    }

}
