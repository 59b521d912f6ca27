/*
 * Wizard page that embeds a lightweight work item creator form and turns its validation reports
 * into the page's completion state and error message. save stores the new work item and fills in
 * its defaults in one forked, cancelable operation, shows any failure in an error dialog and marks
 * the page incomplete, and then returns whatever work item the creator holds.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.workitems.internal.WorkItemUtils;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;
import com.ibm.team.workitem.rcp.ui.IValidationListener;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WorkItemCreationPage extends WizardPage implements IValidationListener {
    private ILightWeightWorkItemCreator creator;

    protected WorkItemCreationPage(ILightWeightWorkItemCreator creator) {
        super(Messages.WorkItemCreationPage_0);
        this.creator = creator;
        setTitle(Messages.WorkItemCreationPage_0);
        setMessage(Messages.WorkItemCreationPage_2);
        setDescription(Messages.WorkItemCreationPage_2);
    }

    public ILightWeightWorkItemCreator getLightWeightWorkItemCreator() {
        return creator;
    }

    @Override
    public void createControl(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        Label label = new Label(composite, SWT.WRAP);
        label.setText(Messages.WorkItemCreationPage_4);
        // The label gets a 90-pixel width hint and a default height, so the wrapping text does not
        // force the page wider.
        GridDataFactory.defaultsFor(label).hint(90, -1).applyTo(label);

        // The page registers as listener before the creator builds its controls, so it is
        // listening from the start.
        creator.setValidationListener(this);

        creator.createContent(composite);
        GridLayoutFactory.fillDefaults().margins(0, 0).generateLayout(composite);
        setControl(composite);
        composite.layout(true);
        // The page starts complete with no error; later validation reports change this.
        setPageComplete(true);
        setErrorMessage(null);
        // The shell is laid out again after pending events so it can size to the creator's
        // content; a disposed display is skipped.
        composite.getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (composite != null && !composite.getDisplay().isDisposed()) {
                    composite.getShell().layout(true);
                }
            }
        });
    }

    /**
     * Any non-OK status gives the same fixed error text; the status's own message is not shown.
     */
    public void validationChanged(IStatus status) {
        if (status.isOK()) {
            setPageComplete(true);
            setErrorMessage(null);
        } else {
            setPageComplete(false);
            setErrorMessage(Messages.WorkItemCreationPage_6);
        }
    }

    /**
     * Progress is split 10 units: 7 for the save and 3 for filling in defaults.
     */
    public IWorkItemHandle save() {
        try {
            // A one-element array lets the forked runnable hand a failed save status back to this
            // method.
            final IStatus[] failureReason = new IStatus[1];
            getContainer().run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    SubMonitor progress = SubMonitor.convert(monitor, 10);
                    IStatus saveStatus = creator.save(progress.newChild(7));
                    // On a failed save, defaults are not filled in; the status is reported after
                    // the operation returns.
                    if (!saveStatus.isOK()) {
                        failureReason[0] = saveStatus;
                        return;
                    }

                    try {
                        WorkItemUtils.fillInDefaults(creator.getCreatedWorkItem(), progress.newChild(3));
                    } catch (TeamRepositoryException e) {
                        // Wrapping makes the container rethrow it as InvocationTargetException,
                        // which is caught below and shown with its cause.
                        throw new InvocationTargetException(e, Messages.WorkItemCreationPage_7);
                    }
                }
            });

            // A failed save status from the creator has not been shown yet;
            // report it to the user in the UI.
            if (failureReason[0] != null) {
                ErrorDialog.openError(getShell(), Messages.WorkItemCreationPage_8, Messages.WorkItemCreationPage_9, failureReason[0]);
                setPageComplete(false);
                setErrorMessage(Messages.WorkItemCreationPage_10);
            }
        } catch (InvocationTargetException e) {
            ErrorDialog.openError(getShell(), Messages.WorkItemCreationPage_8, Messages.WorkItemCreationPage_10, StatusUtil.newStatus(this, e.getCause()));
            setPageComplete(false);
            setErrorMessage(Messages.WorkItemCreationPage_13);
        } catch (InterruptedException e) {
            setPageComplete(false);
            setErrorMessage(Messages.WorkItemCreationPage_13);
        }
        // Returned whatever the outcome, so a caller cannot tell success from this value alone and
        // should also check whether the page is complete.
        return creator.getCreatedWorkItem();
    }
}
