/*
 * Lets the user pick an existing work item or create a new one, and checks a picked item against
 * an optional query context before accepting it. Opening the dialog installs a pre-creation action
 * that sets a flag, and okPressed and getResult both read that flag to choose between the two
 * paths. On the pick path, OK runs validation as a forked, cancellable operation and closes the
 * dialog only on success. On the create path, getResult creates the work item itself, and first
 * asks for a project area if the dialog was built without one.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class TaskProviderWorkItemSelectionDialog extends WorkItemSelectionDialog 
{
    /**
     * Set when the create action fires; nothing in this class clears it again.
     */
    private boolean creatingWorkItem = false;

    public class AboutToCreateWorkItemAction extends Action
    {
        public void runWithEvent(Event event)
        {
            creatingWorkItem = true;
            
            // Lets the triggering event go on, so the base dialog continues its own create
            // handling.
            event.doit = true;
        }
    }
    
	private final String contextMsg;
	private Properties queryContext;
	private IProjectAreaHandle projectArea;
	
    public TaskProviderWorkItemSelectionDialog(Shell parent, IProjectAreaHandle projectArea, String contextMsg)
	{
		super(parent, projectArea, false);		
		this.contextMsg = contextMsg;
		this.projectArea = projectArea;
	}
    
    /**
     * Leaves projectArea null, so getResult asks the user for one when a work item is created.
     */
    public TaskProviderWorkItemSelectionDialog(Shell parent, String contextMsg)
	{
		super(parent, false);		
		this.contextMsg = contextMsg;
	}

	public void setQueryContext(Properties context)
	{
		this.queryContext = context;
	}
	
	@Override
    protected void createInputControl(Composite parent)
    {
	    // show the optional context message above the input field
        if (contextMsg != null && contextMsg.length() > 0)
        {
            Label label = new Label(parent, SWT.WRAP);
            label.setFont(parent.getFont());
            label.setText(contextMsg);
            // Spans both grid columns, and the 500-pixel width hint gives the label a width to
            // wrap at instead of widening the dialog.
            GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
            data.widthHint = 500;
            label.setLayoutData(data);
        }
        super.createInputControl(parent);
    }
	
    @Override
    protected void okPressed()
    {
    	// need to compute the result, because we need to know to see if the <Create> button was pressed or not
    	computeResult();
		final Boolean[] validationResult = new Boolean[1];
    	// Validation is skipped and OK is accepted when a new item is being created or no query
    	// context was set.
    	if (!creatingWorkItem && queryContext != null)
    	{
    		// we have a work item and a query context. Lets validate it against the query
    		validationResult[0] = Boolean.FALSE;
    		// Only the first result is checked against the query.
    		final IWorkItemHandle handle = (IWorkItemHandle) getFirstResult();
			try
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						try
						{
							validationResult[0] = WorkItemActionUtils.validateWorkItemByQuery(handle, queryContext, getShell(), false, monitor);
						}
						catch (Exception e)
						{
							StatusManager.getManager().handle(
									new Status(IStatus.ERROR,
											"com.ibm.team.connector.ccbridge.ide.ui", //$NON-NLS-1$
											Messages.TaskProviderWorkItemSelectionDialog_ERROR_DURING_VALIDATION, e));
						}
					}
				});				
			}
			catch (Exception ie)
			{
				StatusManager.getManager().handle(
						new Status(IStatus.ERROR,
								"com.ibm.team.connector.ccbridge.ide.ui", //$NON-NLS-1$
								Messages.TaskProviderWorkItemSelectionDialog_ERROR_DURING_VALIDATION, ie));
			}
    	}
    	else
    	{
    		validationResult[0] = Boolean.TRUE;
    	}
    	
    	if (validationResult[0])
    	{
    		super.okPressed();
    	}
	}

    @Override
    public int open() {
    	// A new action is installed on each open, so the flag-setting hook is in place before the
    	// user can press create.
    	setPreCreationAction(new AboutToCreateWorkItemAction());
    	
    	return super.open();
    }
    
    @Override
    public Object[] getResult() {
    	Object[] result;

        if (creatingWorkItem) {
            if (projectArea == null) {

                // The chosen area is kept in the field, so later calls reuse it without asking
                // again; if the call returns null, no work item is created.
                projectArea = WorkItemUI.selectProjectArea(getParentShell());
            }
            // When there is no project area or creation yields null, the result is an empty array
            // rather than null.
            IWorkItemHandle handle = projectArea != null ? WorkItemActionUtils.createWorkItem(projectArea, queryContext, getParentShell()) : null;
            if (handle != null) {
                result = new Object[] { handle };
            }
            else
            {
            	result = new Object[] {};
            }
        }
        else
        {
        	result = super.getResult();
        }
        
        return(result);
	}
}
