package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.ValueSetProvider;
import com.ibm.team.workitem.common.internal.ValueSetProviderRegistry;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This combo updater job updates a combo box with the value set of a work
 * item attribute of the work item being edited.
 * 
 */
public abstract class DecoratedComboUpdaterJob extends AbstractComboUpdaterJob
{
    private ValueSetProvider fValueSetProvider;

    private final String fProperty;

    /**
     * @param name
     *            the name of the control this updater job is responsible for
     *            updating
     * @param decoratedCombo
     *            the combo box to be updated by this job
     * @param property
     *            the name of the property corresponding to values to be
     *            provided by this combo box
     * @param valueSetProviderId
     *            the provider id for obtaining a value set
     */
    public DecoratedComboUpdaterJob(String name, DecoratedCombo decoratedCombo, String property, String valueSetProviderId)
    {
        super(name, decoratedCombo);
        fProperty = property;
        // An unknown provider id falls back to the registry's fallback provider, so
        // fValueSetProvider is used below without a null check.
        fValueSetProvider = ValueSetProviderRegistry.getValueSetProvider(valueSetProviderId);
        if (fValueSetProvider == null)
            fValueSetProvider = ValueSetProviderRegistry.getFallBackValueSetProvider();
    }

    /**
     * Computes the values and the null value for the combo.
     * 
     * @param monitor
     *            a progress monitor
     * @return the value set, empty if there is no working copy or attribute
     * @throws TeamRepositoryException
     *             if the attribute or value set can not be retrieved
     */
    @Override
    protected ComboValueSet getValueSet(IProgressMonitor monitor) throws TeamRepositoryException
    {
        WorkItemWorkingCopy workingCopy = getWorkingCopy();
        if (workingCopy != null)
        {
            ITeamRepository teamRepository = workingCopy.getTeamRepository();
            IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
            IWorkItem workItem = workingCopy.getWorkItem();
            // The attribute is looked up by fProperty in the work item's project area on every
            // run.
            IAttribute attribute = workItemClient.findAttribute(workItem.getProjectArea(), fProperty, monitor);
            if (attribute != null)
            {
                Object[] valueSet = fValueSetProvider.getValueSet(attribute, workItem, workItemClient, monitor).toArray();
                // The provider's null value travels with the value set.
                Object defVal = fValueSetProvider.getNullValue(attribute, workItem, workItemClient, monitor);
                return new ComboValueSet(valueSet, defVal);
            }
        }
        // With no working copy, or no attribute by that id, the combo gets an empty value set and
        // a null null value instead of an error.
        return new ComboValueSet(new Object[0], null);
    }

    /**
     * Returns the work item working copy against which to run this updater job.
     * 
     * @return The work item working copy.
     */
    protected abstract WorkItemWorkingCopy getWorkingCopy();
}
