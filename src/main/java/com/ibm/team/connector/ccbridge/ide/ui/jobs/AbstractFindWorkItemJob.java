/*
 * Serves as the base job for finding work items: subclasses fill the shared result list, and
 * callers read it either at once or after waiting for the job to finish.
 */
package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractFindWorkItemJob extends Job
{
    protected volatile List<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();

    public AbstractFindWorkItemJob(String name)
    {
        super(name);
    }
    
    public List<IWorkItemHandle> getFindResult()
    {
    	return result;
    }
    
    public IStatus getFindResult(List<IWorkItemHandle> handles)
    {
    	// Interruption is ignored; if the job has not finished, getResult then returns null, and
    	// that null is returned to the caller.
    	try {
			join();
		} catch (InterruptedException e) {
			// best effort
		}
		IStatus inputStatus = getResult();
		if (inputStatus !=null && inputStatus.isOK())
		{	
			handles.addAll(result);
			return Status.OK_STATUS;
		}
		else
			return inputStatus;
    }
}
