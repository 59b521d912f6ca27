package com.ibm.team.workitem.client;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;

/**
 * An operation on work items: connects working copies of them (with the properties of the operation's
 * profile) in the shared working copy manager of their repository, lets execute change them, has
 * commit save them, and disconnects them again. Subclasses override execute, and commit where saving
 * is to be done otherwise.
 */
public abstract class WorkItemOperation {

	private static final String PLUGIN_ID= "com.ibm.team.workitem.client"; //$NON-NLS-1$

	private final String fName;

	private final ItemProfile<IWorkItem> fProfile;

	/**
	 * An operation that asks for no attributes of the work items beyond those of the working copy.
	 * 
	 * @param name the name of the operation, shown in progress and jobs
	 */
	public WorkItemOperation(String name) {
		this(name, ItemProfile.<IWorkItem> createProfile(IWorkItem.ITEM_TYPE, new String[0]));
	}

	/**
	 * @param name the name of the operation, shown in progress and jobs
	 * @param profile the properties of the work items the operation works with
	 */
	public WorkItemOperation(String name, ItemProfile<IWorkItem> profile) {
		fName= name;
		fProfile= profile;
	}

	/**
	 * @return the name of the operation
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Runs the operation on one work item.
	 */
	public void run(IWorkItemHandle workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		run(new IWorkItemHandle[] { workItem }, monitor);
	}

	/**
	 * Runs the operation on the work items, which are all of one repository.
	 */
	public void run(IWorkItemHandle[] workItems, IProgressMonitor monitor) throws TeamRepositoryException {
		if (workItems.length == 0)
			return;
		SubMonitor progress= SubMonitor.convert(monitor, fName, 3 * workItems.length + 2);
		IWorkItemWorkingCopyManager manager= getWorkingCopyManager(workItems[0]);
		List<IWorkItemHandle> connected= new ArrayList<IWorkItemHandle>(workItems.length);
		try {
			for (IWorkItemHandle workItem : workItems) {
				manager.connect(workItem, fProfile, progress.newChild(1));
				connected.add(workItem);
			}
			runConnected(manager, connected, progress.newChild(2 * workItems.length + 2));
		} finally {
			for (IWorkItemHandle workItem : connected)
				manager.disconnect(workItem);
			if (monitor != null)
				monitor.done();
		}
	}

	/**
	 * Creates a new work item of the type (in the repository of the type's project area) and runs the
	 * operation on it.
	 * 
	 * @return the handle of the new work item
	 */
	public IWorkItemHandle run(IWorkItemType workItemType, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress= SubMonitor.convert(monitor, fName, 3);
		IWorkItemWorkingCopyManager manager= getWorkingCopyManager(workItemType.getProjectArea());
		IWorkItemHandle workItem= manager.connectNew(workItemType, progress.newChild(1));
		try {
			List<IWorkItemHandle> connected= new ArrayList<IWorkItemHandle>(1);
			connected.add(workItem);
			runConnected(manager, connected, progress.newChild(2));
		} finally {
			manager.disconnect(workItem);
			if (monitor != null)
				monitor.done();
		}
		return workItem;
	}

	/**
	 * Runs the operation on the work items in a job named after the operation.
	 */
	public void runInJob(IWorkItemHandle[] workItems) {
		createJob(workItems).schedule();
	}

	/**
	 * Runs the operation on the work item in a system job (one not shown to users).
	 */
	public void runInSystemJob(IWorkItemHandle workItem) {
		Job job= createJob(new IWorkItemHandle[] { workItem });
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Changes the working copies; by default, each one with execute(WorkItemWorkingCopy, ...).
	 */
	protected void execute(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress= SubMonitor.convert(monitor, workingCopies.length);
		for (WorkItemWorkingCopy workingCopy : workingCopies)
			execute(workingCopy, progress.newChild(1));
	}

	/**
	 * Changes one working copy. Operations that work on all copies at once override
	 * execute(WorkItemWorkingCopy[], ...) instead; this one leaves the copy as it is.
	 */
	protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		// the operations that change work items one by one override this
	}

	/**
	 * Saves the working copies together.
	 * 
	 * @throws TeamRepositoryException when the save does not succeed
	 */
	protected void commit(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
		if (workingCopies.length == 0)
			return;
		IWorkItemClient client= (IWorkItemClient) workingCopies[0].getTeamRepository().getClientLibrary(IWorkItemClient.class);
		IDetailedStatus status= client.getWorkItemWorkingCopyManager().save(workingCopies, monitor);
		if (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.CANCEL)
			throw new TeamRepositoryException(status.getMessage(), status.getException());
	}

	private void runConnected(IWorkItemWorkingCopyManager manager, List<IWorkItemHandle> workItems, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress= SubMonitor.convert(monitor, 2);
		WorkItemWorkingCopy[] workingCopies= new WorkItemWorkingCopy[workItems.size()];
		for (int i= 0; i < workingCopies.length; i++)
			workingCopies[i]= manager.getWorkingCopy(workItems.get(i));
		execute(workingCopies, progress.newChild(1));
		commit(workingCopies, progress.newChild(1));
	}

	private static IWorkItemWorkingCopyManager getWorkingCopyManager(IItemHandle item) {
		IWorkItemClient client= (IWorkItemClient) ClientUtils.getClientLibrary(item, IWorkItemClient.class);
		return client.getWorkItemWorkingCopyManager();
	}

	private Job createJob(final IWorkItemHandle[] workItems) {
		return new Job(fName) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					WorkItemOperation.this.run(workItems, monitor != null ? monitor : new NullProgressMonitor());
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
				}
			}
		};
	}
}
