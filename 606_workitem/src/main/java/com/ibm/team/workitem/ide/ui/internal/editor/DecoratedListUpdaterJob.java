package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.ValueSetProvider;
import com.ibm.team.workitem.common.internal.ValueSetProviderRegistry;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Background Job that updates the value-set of a decorated list control.
 */
public abstract class DecoratedListUpdaterJob extends UIUpdaterJob {
    
    /** Number of milliseconds to delay update of the value set. */
    public static final long  DELAY = 500L;
    
    //The decorated list to update.
    private DecoratedList   fDecoratedList;
    //The name of the property (attribute identifier).
    protected String                     fProperty;
    //The null value to update.
    protected Object                     fNullValue;
    //The current value set.
    protected Object []                  fValueSet;
    //The enumeration type identifier.
    protected String                     fEnumTypeId;
    // used to determine null value and list of values
    private ValueSetProvider fValueSetProvider;
    
    /**
     * Constructor.
     */
    public DecoratedListUpdaterJob ( String name, DecoratedList decoratedList, String property, String enumTypeId, String valueSetProviderId )
    {
        super(name);
        //Remember the decorated list.
        fDecoratedList = decoratedList;
        //Remember the property.
        fProperty = property;
        //Remember the enum type id.
        fEnumTypeId = enumTypeId;
        // Without a provider id, the value set comes from the enumeration named by fEnumTypeId.
        if (valueSetProviderId != null) {
        	fValueSetProvider = ValueSetProviderRegistry.getValueSetProvider(valueSetProviderId);
        }
    }

    @Override
	public IStatus runInBackground ( IProgressMonitor monitor )
    {
        try
        {
            //Get the working copy if possible.
            WorkItemWorkingCopy workingCopy = getWorkingCopy();
            if ( null != workingCopy )
            {
                ITeamRepository teamRepository = workingCopy.getTeamRepository();
                //Obtain the required client libraries.
                IAuditableClient    auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
                // Cast to WorkItemCommon to reach findAttribute and internalResolveEnumeration.
                WorkItemCommon      workItemClient  = (WorkItemCommon)teamRepository.getClientLibrary(IWorkItemClient.class);
                //Get the current work item (or subset).
                IWorkItem          workItem = workingCopy.getWorkItem();
                //Resolve the attribute.
                IAttribute          attribute = workItemClient.findAttribute(workItem.getProjectArea(), fProperty, monitor);
                // use the value set provider from the registry if available
                if (fValueSetProvider != null) {
                	// A registered provider supplies both the null value and the value set.
                	fNullValue = fValueSetProvider.getNullValue(attribute, workItem, workItemClient, monitor);
                	List valueSetObjects = fValueSetProvider.getValueSet(attribute, workItem, workItemClient, monitor);
                	fValueSet = valueSetObjects.toArray();
                }
                else {
	                //Resolve the enumeration value set.
	                Object [] valueSet = null;
	                // With no work item, no enumeration is resolved and the value set ends up
	                // empty.
	                if ( null != workItem )
	                {
	                    IEnumeration enumeration = workItemClient.internalResolveEnumeration(workItem.getProjectArea(), fEnumTypeId, monitor);
	                    if ( null != enumeration )
	                    {
	                        List enumerationLiterals = enumeration.getEnumerationLiterals();
	                        valueSet = new Object[enumerationLiterals.size()];
	                        int i = 0;
	                        for ( Iterator iter = enumerationLiterals.iterator(); iter.hasNext(); )
	                        {
	                            // Literals are kept in enumeration order. The list sorts them only
	                            // if it has a sorter.
	                            valueSet[i++] = (ILiteral) iter.next();
	                        }
	                    }
	                }
	                //Obtain the null value.
	                fNullValue = resolve(attribute.getNullValue(auditableClient, monitor), monitor);
	                //Obtain the value set from the enumeration.
	                if ( null != valueSet )
	                {
	                    //Obtain the resolved value set.
	                    fValueSet = valueSet;
	                }
	                else
	                {
	                    // An empty array rather than null, because setValueSet asserts a non-null
	                    // argument.
	                    fValueSet = new Object [0];
	                }
                }
            }
            else
            {
                // With no working copy, the list is cleared and has no null value.
                fNullValue = null;
                fValueSet = new Object [0];
            }
            // The flag is cleared here, before runInUI calls setValueSet, so that call builds the
            // real rows instead of the placeholder. The flag is already set at this point, so only
            // the field changes and no widget is touched.
            setRetrieving(false);
        }
        catch (TeamRepositoryException x) {
            // On failure the retrieving flag stays set and this job's UI update does not run.
            return new Status(IStatus.ERROR,"com.ibm.team.workitem.rcp.ui",IStatus.ERROR,Messages2.DecoratedRadioGroupUpdaterJob_EXCEPTION_UPDATING_VALUESET,x); //$NON-NLS-1$
        }
        return super.runInBackground(monitor);
    }

    private void setRetrieving(boolean retrieving) {
    	fDecoratedList.setRetrieving(retrieving);
	}

	/**
     * Resolves the given object.  Clients should override if the object is to be resolved.  This implementation does nothing except return the value.
     * 
     * @param value The object to be resolved.
     * @param monitor The progress monitor to use.
     * @return The resolved object.
     * @throws TeamRepositoryException
     */
    protected Object resolve ( Object value, IProgressMonitor monitor )
        throws TeamRepositoryException
    {
        return value;
    }
    
    @Override
	public IStatus runInUI ( IProgressMonitor monitor )
    {
        //Ignore update if disposed.
        if ( fDecoratedList.getDecoratedControl().isDisposed() )
        {
            // A disposed list is left untouched and the update is cancelled.
            return Status.CANCEL_STATUS;
        }
        // The null value is set first, because the value set rebuild relies on the current state
        // for decoration.
        fDecoratedList.setNullValue(fNullValue);
        fDecoratedList.setValueSet(fValueSet);
        return super.runInUI(monitor);
    }
    
 
    /**
     * Schedules the updating of the value-set.
     */
    public void scheduleJob ( )
    {
        // The placeholder is shown before scheduling. This rebuilds the list, so it must run on
        // the SWT UI thread.
        setRetrieving(true);
    	schedule();
    }
    
    /**
     * Schedules a defered update of the value-set.
     */
    public void scheduleDefered ( )
    {
        // The job runs after DELAY, 500 ms, and the placeholder is not shown for this path.
        schedule(DELAY);
    }

    /**
     * Obtains the working copy currently representing the work item (or subset).
     * @return The work item working copy if valid, and can be used; otherwise null.
     */
    protected abstract WorkItemWorkingCopy getWorkingCopy ( );
}
