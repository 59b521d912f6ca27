package com.ibm.team.build.internal.ui.properties;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.repository.common.ItemNotFoundException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Helpful class to wrap the logic for getting a property editor's label in the
 * background. The method {@link BuildPropertyLabelHelper#labelAvailable(String, IBuildProperty)}
 * is notified when the label is retrieved. This class will do the job of marshalling
 * the notification onto the SWT UI thread.
 */
public class BuildPropertyLabelHelper {

    /**
     * An asynchronous method to notify listeners when a property's value label has been retrieved.
     * By default, the method does nothing.
     * 
     * @param label The {@link String} label of the property's value.
     * @param buildProperty The {@link IBuildProperty} whose value just been retrieved.
     */
    public void labelAvailable(String label, IBuildProperty buildProperty) {
        //Do nothing
    }

    /**
     * Retrieve the property's value label in a background job.
     * 
     * @param propertyEditor The {@link AbstractBuildPropertyEditor} that will be used to retrieve the property's value label.
     * @param context The {@link IBuildPropertyEditorContext}
     */
    public void getPropertyValueLabelInBackground(final AbstractBuildPropertyEditor propertyEditor, final IBuildPropertyEditorContext context) {
        final Job job = new TeamBuildJob(Messages.BuildPropertyLabelHelper_JOB_LABEL, false) {
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                // Runs on the job thread, so the editor may do blocking repository work here.
                final String label = propertyEditor.getPropertyValueLabel(context, monitor);
                // Marshalled so that labelAvailable always runs on the UI thread.
                asyncLabelAvailable(label, context.getProperty());

                return Status.OK_STATUS;
            }

            @Override
            protected void jobFinished(IStatus status) {
                // Checked before the generic error case so a missing item gets its own label. OK
                // and non-error statuses send nothing from here, because success already reported
                // its label.
                if (status.getException() instanceof ItemNotFoundException) {
                    asyncLabelAvailable(Messages.BuildPropertyLabelHelper_ITEM_NOT_FOUND, context.getProperty());
                } else if (status.getSeverity() == IStatus.ERROR) {
                    asyncLabelAvailable(Messages.BuildPropertyLabelHelper_EXCEPTION_OCCURRED, context.getProperty());
                }
            };
        };
        job.schedule();
    }

    /**
     * Notify the context asynchronously that the property's value label is available.
     * 
     * @param label The {@link String} label of the property's value that was just retrieved.
     * @param buildProperty The {@link IBuildProperty} whose value just been retrieved.
     */
    protected void asyncLabelAvailable(final String label, final IBuildProperty buildProperty) {
        // Queues the call and returns at once; labelAvailable runs later on the UI thread.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                labelAvailable(label, buildProperty);
            }
        });
    }
}
