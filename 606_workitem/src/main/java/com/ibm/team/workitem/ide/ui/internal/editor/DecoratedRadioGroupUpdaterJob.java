package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A job that computes the null value and value set for one work item attribute, then hands both to
 * the radio group in runInUI.
 */
public abstract class DecoratedRadioGroupUpdaterJob extends UIUpdaterJob {

    /**
     * Delay in milliseconds used by scheduleDefered.
     */
    public static final long   DELAY      = 500;

    /**
     * Marker placed as the only value set element while retrieving. The radio group compares
     * against it to show a placeholder instead of buttons.
     */
    public static final String RETRIEVEENTRY= Messages2.DecoratedRadioGroupUpdaterJob_RETRIEVING;
    private String            fProperty;
    private DecoratedRadioGroup   fDecoratedRadioGroup;
    private Object            fNullValue;
    protected Object[]        fValueSet;

    public DecoratedRadioGroupUpdaterJob(String name, DecoratedRadioGroup decoratedRadioGroup, String property) {
        super(name);
        fDecoratedRadioGroup  = decoratedRadioGroup;
        fProperty  = property;
    }

    public IStatus runInBackground(IProgressMonitor monitor) {
        try {
            WorkItemWorkingCopy workingCopy = getWorkingCopy();
            if (workingCopy != null) {
                ITeamRepository teamRepository = workingCopy.getTeamRepository();
                IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
                IWorkItemClient workItemClient = (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
                IWorkItem workItem = workingCopy.getWorkItem();
                IAttribute attribute = workItemClient.findAttribute(workItem.getProjectArea(), fProperty, monitor);

                // The null value goes through resolve like each value set element, so both compare
                // alike in the radio group.
                fNullValue = resolve(attribute.getNullValue(auditableClient, monitor), monitor);

                Object[] valueSet = attribute.getValueSet(auditableClient, workItem, false, monitor);
                fValueSet = new Object[valueSet.length];
                for (int i = 0; i < valueSet.length; i++) {
                    fValueSet[i] = resolve(valueSet[i], monitor);
                }
            } else {
                // Without a working copy, the group receives an empty value set and a null null
                // value.
                fNullValue = null;
                fValueSet = new Object[0];
            }
        } catch (TeamRepositoryException x) {
            return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 4, Messages2.DecoratedRadioGroupUpdaterJob_EXCEPTION_UPDATING_VALUESET, x); //$NON-NLS-1$
        }
        return super.runInBackground(monitor);
    }

    /**
     * Returns a working copy of a work item for which the value set is to be
     * calculated.
     * <p>
     * Clients implement this method to provide value sets for the radio group
     * with respect to the supplied work item copy. To refresh the values,
     * clients call {@link #scheduleJob()} or {@link #scheduleDefered()}.
     *
     * @return a work item working copy to be used in value set retrieval or
     *         null if no work item working copy exists.
     */
    protected abstract WorkItemWorkingCopy getWorkingCopy();

    public IStatus runInUI(IProgressMonitor monitor) {
        // The group may have been disposed while the job ran, so the job cancels rather than touch
        // disposed widgets.
        if (fDecoratedRadioGroup.getRadioGroup().isDisposed())
            return Status.CANCEL_STATUS;

        fDecoratedRadioGroup.setNullValue(fNullValue);
        fDecoratedRadioGroup.setValueSet(fValueSet);
        return super.runInUI(monitor);
    }

    /**
     * Shows the retrieval placeholder at once, then computes the value set.
     */
    public void scheduleJob() {
        setRetrieving();
        schedule();
    }

    public void scheduleDefered() {
        setRetrieving();
        schedule(DELAY);
    }

    /**
     * Only implement if you want to resolve an Identifier to its corresponding real object.
     * By default it ignores the value object and returns itself.
     *
     * @param value The value to be resolved
     * @param monitor The progress monitor
     * @return Returns the resolved value (or itself).
     * @throws TeamRepositoryException
     */
    protected Object resolve(Object value, IProgressMonitor monitor) throws TeamRepositoryException {
        return value;
    }

    /**
     * Disposes the current buttons and shows the placeholder label, so it has to run on the UI
     * thread.
     */
    private void setRetrieving() {
        fDecoratedRadioGroup.setValueSet(new Object[] { RETRIEVEENTRY });
    }

}
