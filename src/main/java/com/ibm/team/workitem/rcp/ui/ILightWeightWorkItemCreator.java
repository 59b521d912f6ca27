package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A light weight work item creator is used to create a work item without the full power and facilities of the 
 * work item editor. It is responsible to create the contents of the lightweight creator fly-out, initialize
 * with some input and finally to save the changes in a new work item.
 */
public interface ILightWeightWorkItemCreator {
	/**
	 * Initializes the creator.
	 * 
	 * @param context The work item creation context containing fields and defaults
	 * @param monitor A progress monitor for showing progress
	 * @return A status that indicates whether initialization succeeded or not
	 */
    public IStatus init(LightweightWorkItemCreationContext context, IProgressMonitor monitor);
    
    /**
     * Creates the content in the provided parent widget.
     * 
     * @param parent The parent widget to place any created widgets under
     * @return The top level control that represents the core contents of the creator.
     */
    public Control createContent(Composite parent);	
    
    /**
     * Saves the work item.
     * 
     * @param monitor A progress monitor for showing progress
     * @return A status that indicates whether saving succeeded or not
     */
    public IStatus save(IProgressMonitor monitor);
    
    /**
     * Returns the current work item state
     * 
     * @return The working copy of the work item being created and modified by the creator
     */
    public IWorkItem getWorkItemWorkingCopy();
    
    /**
     * Returns the created work item handle.
     * 
     * @return The created work item handle or null if no work item was created
     */
    public IWorkItemHandle getCreatedWorkItem();
    
    /**
     * Sets a listener for validation changes
     * @param listener The validation listener to be notified upon validation changes.
     */
    public void setValidationListener(IValidationListener listener);
}
