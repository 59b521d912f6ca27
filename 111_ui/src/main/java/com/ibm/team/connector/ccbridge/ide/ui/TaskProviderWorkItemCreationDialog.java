/*
 * Shows the lightweight work item creation dialog and, when OK is pressed, checks the new work
 * item against an optional query context before letting the dialog close. Callers supply the
 * context and the working copy through the two setters before the dialog is confirmed, and
 * okPressed reads both. Validation runs on the active workbench window as a forked, cancellable
 * operation. Any failure is reported to the status manager, and the dialog stays open.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.LightWeightWorkItemCreationDialog;
import com.ibm.team.workitem.rcp.ui.LightweightWorkItemCreationContext;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Light weight work item creation dialog that validates the work item against the
 * query context before it is saved.
 */
public class TaskProviderWorkItemCreationDialog extends LightWeightWorkItemCreationDialog
{
	/**
	 * Null means no query check, so OK is accepted at once.
	 */
	private Properties queryContext;
	/**
	 * Must be set before OK is pressed, because okPressed reads the work item from it.
	 */
	private WorkItemWorkingCopy workingCopy;
	
    public TaskProviderWorkItemCreationDialog(Shell shell, LightweightWorkItemCreationContext context)
	{
		super(shell, context);
	}
    
	public void setQueryContext(Properties context)
	{
		queryContext = context;
	}
	
	public void setWorkingCopy(WorkItemWorkingCopy copy)
	{
		workingCopy = copy;
	}
    
    @Override
    protected int getShellStyle(){
    	// Adds one extra style bit to the inherited shell style.
    	return super.getShellStyle() | 0x10000;
    }
	
	@Override
	protected void okPressed()
	{
		// validate the work item using the specified query 
		final IWorkItem handle = workingCopy.getWorkItem();
		// A one-element array, so the anonymous runnable can write the outcome back to this
		// method.
		final Boolean[] validationResult = new Boolean[1];
		if (queryContext == null)
		{
			validationResult[0] = Boolean.TRUE;
		}
		else
		{
			// Starts as false, so an exception in either try block leaves the dialog open.
			validationResult[0] = Boolean.FALSE;
			
			try
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						try
						{
							validationResult[0] = WorkItemActionUtils.validateWorkItemByQuery((IWorkItemHandle) handle, queryContext, getShell(), true, monitor);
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
		
		// Only a true result closes the dialog; otherwise the user stays in it to edit the work
		// item.
		if (validationResult[0])
		{
			super.okPressed();
		}
	}
}
