package com.ibm.team.enterprise.packaging.internal.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.build.ui.properties.ISchedulePropertyEditor;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * A PackageWorkItemSchedulePropertyEditor manages the launching of the Package
 * Work Item schedule dialog
 *
 */
public class PackageWorkItemSchedulePropertyEditor extends AbstractBuildPropertyEditor implements ISchedulePropertyEditor {

	/**
	 * Set by resolvePropertyIDs. getPropertyValueLabel joins this job before it reads
	 * fUUIDLabelMap, so the labels are complete by then.
	 */
	private Job resolveWorkItemJob;
	private IBuildDefinition fWorkingCopy;
	/**
	 * Maps each work item UUID string to its work item id as text. It is filled either from the
	 * dialog or by the resolve job.
	 */
	private Map<String, String> fUUIDLabelMap;
	
	// the dialog used to customise the property value 
    private PackageWorkItemSchedulePropertyDialog dialog = null;
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.build.ui.properties.IBuildPropertyEditor#editProperty(com
     * .ibm.team.build.ui.properties.IBuildPropertyEditorContext)
     */
    public boolean editProperty(IBuildPropertyEditorContext context) {
        // Returns true only when the dialog was confirmed. On cancel the property value is left
        // untouched.
        String propertyValue = openPackageWorkItemScheduleDialog(
                context.getShell(), context.getTeamRepository(), context
                        .getProperty().getValue());
        if (propertyValue != null) {
            context.getProperty().setValue(propertyValue);
            return true;
        }

        return false;
    }

    private String openPackageWorkItemScheduleDialog(Shell shell,
                                             ITeamRepository repo,
                                             String initialValue) {
    	// The dialog gets whatever working copy setWorkingCopy last stored, which may be null if
    	// it was never called.
    	dialog = new PackageWorkItemSchedulePropertyDialog(shell, repo,
                fWorkingCopy, initialValue);
        if (dialog != null && dialog.open() == Window.OK) {
        	// On OK the dialog's map replaces the cache, so a later getPropertyValueLabel can
        	// build labels without resolving on the server.
        	fUUIDLabelMap = dialog.getWorkItemUUIDToLabelMap();
        	return dialog.getSchedulePropertyValue();
        }
        return null;
    }

    /*
     * Gets the label of the property value
     * 
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.ui.properties.IBuildPropertyEditor#
     * getPropertyValueLabel
     * (com.ibm.team.build.ui.properties.IBuildPropertyEditorContext,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    public String getPropertyValueLabel(IBuildPropertyEditorContext context, IProgressMonitor monitor)
	throws TeamRepositoryException {
        String propertyValue = context.getProperty().getValue();
		
		// Resolves only when nothing is cached. A non-empty map is reused as it is.
		if (fUUIDLabelMap == null || fUUIDLabelMap.isEmpty())
            resolvePropertyIDs(context);
	   
		String valueString = ""; //$NON-NLS-1$
        // The property value is a semicolon-separated list of work item UUIDs. StringTokenizer
        // skips empty tokens, so "A;;B" yields only A and B.
        StringTokenizer strTokenizer = new StringTokenizer(propertyValue, ";"); //$NON-NLS-1$

        /*
         * Wait for the job to finish resolving the work item IDs before
         * attempting to create the property value label.
         */
        if (resolveWorkItemJob != null) {
			try {
				// Blocks the calling thread until the job ends. If it is interrupted, the label is
				// built from whatever entries are already in the map.
				resolveWorkItemJob.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
                
		// For "A;B" with labels "12" and "34", the result is "12, 34". An empty property value
		// gives "".
		while (strTokenizer.hasMoreElements()) {
        	if (!valueString.equalsIgnoreCase("")) { //$NON-NLS-1$
        		valueString = valueString.concat(", "); //$NON-NLS-1$
        	}
        	String keyValue = strTokenizer.nextToken();
        	String valueValue = (String)fUUIDLabelMap.get(keyValue);
        	
        	if (valueValue != null) {
	    		valueString = valueString.concat(valueValue);
        	}
        }
		
		return valueString;
    }
    
    /**
     * Set the build definition working copy so it can be used as a context
     * in the dialog.
     * 
     * @param workingCopy
     */
    public void setWorkingCopy(IBuildDefinition workingCopy) {
    	fWorkingCopy = workingCopy;
    }

    /**
	 * Resolves the work item IDs in the property value
	 * 
	 * @param context
	 */
	private void resolvePropertyIDs(IBuildPropertyEditorContext context) {
		// The client is looked up on the calling thread; only the lookups run inside the job.
		final IWorkItemClient workItemClient = (IWorkItemClient) context.getTeamRepository()
				.getClientLibrary(IWorkItemClient.class);
		
		// resolve the work items on a separate Job thread so the UI is not blocked
		resolveWorkItemJob = new Job(Messages.PackageWorkItemWizardPage_JOBNAME_RESOLVEWORKITEM) {
			
			protected IStatus run(IProgressMonitor monitor) {
				
				// Reads the property value when the job runs, not when it is scheduled.
				StringTokenizer strTokenizer = new StringTokenizer(context.getProperty().getValue(), ";"); //$NON-NLS-1$

				while (strTokenizer.hasMoreElements()) {
					// The work item of interest from the list
					String workItemUUID = strTokenizer.nextToken();
					IWorkItemHandle itemHandle;
					
					try {
						// Find the work item associated with the UUID handle
						itemHandle = (IWorkItemHandle)
							IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemUUID), null);
						
						// One server round trip per UUID, fetching the full work item profile.
						IWorkItem workItem = (IWorkItem) workItemClient.getAuditableCommon().resolveAuditable(
								itemHandle,
								IWorkItem.FULL_PROFILE,
								null);

						// The map is created on the first resolved item, in case neither the
						// dialog nor an earlier run created it.
						if (fUUIDLabelMap == null)
							fUUIDLabelMap = new HashMap<String, String>();
						
						fUUIDLabelMap.put(workItemUUID, String.valueOf(workItem.getId()));
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
						// The first failure ends the job; entries stored before it stay in the
						// map.
						return Status.CANCEL_STATUS;
					}

				}
				return Status.OK_STATUS;
			}
		};
		
		// A system job, so no progress dialog is shown to the user.
		resolveWorkItemJob.setUser(false);
		// schedule() returns at once, so readers of fUUIDLabelMap have to join the job first.
		resolveWorkItemJob.schedule();		
	}
}
