/*
 * Creates a new "task" work item for the advised operation, opens it for the user, and links it to
 * the problem's change set once it is saved. run connects a new working copy through the
 * repository's work item working-copy manager and makes the logged-in contributor its owner. It
 * then registers a listener on that working copy. On a "saved" event, the listener schedules a
 * background job that links the work item to the change set in the operation's source workspace.
 * On either "saved" or "aboutToBeDisposed", the listener removes itself and disconnects the
 * working copy, so it acts at most once. The editor, or an error dialog if no working copy was
 * created, is shown asynchronously on the UI thread. mayBeApplicable offers this only when the
 * problem has no work items and its requirement is not the comment value.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The resolution delegate to create and open a new work item and associate it to the
 * in-progress operation.
 */
public class NewWorkItemResolutionDelegate implements IAdvisorProblemResolutionDelegate {

	public boolean run(IAdvisorInfo advisorInfo, IProgressMonitor progress) {
		// Total work of 1000 is split evenly between the two 500-unit sub-monitors below.
		progress.beginTask(Messages.NewWorkItemResolutionDelegate_0, 1000);
		// Holder filled inside the try; it stays null on any failure, and that null selects the
		// error dialog later.
		final WorkItemWorkingCopy[] workingCopy = new WorkItemWorkingCopy[1];
		final boolean[] modified = new boolean[1];
		Object problemObject = advisorInfo.getProblemObject();
		if (problemObject instanceof RequireWorkItemProblemObject) {
			IParticipantReport advisorReport = (IParticipantReport)advisorInfo.getProcessReport();
			AdvisableOperation operation = advisorReport.getOperationReport().getOperation();
			if (operation != null) {
				IProcessArea processArea = operation.getProcessArea();
				// The work item type is looked up in the project area of the operation's process
				// area, while the repository is taken from the problem object's project area.
				IProjectAreaHandle handle = processArea.getProjectArea();
				final RequireWorkItemProblemObject data = (RequireWorkItemProblemObject) problemObject;
				ITeamRepository teamRepository = (ITeamRepository)data.getProjectArea().getOrigin();
				IWorkItemClient workItemClient = (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
				try {
					final IWorkItemWorkingCopyManager manager = workItemClient.getWorkItemWorkingCopyManager();
					SubProgressMonitor subMonitor = new SubProgressMonitor(progress, 500); 
					// Looks up the work item type with id "task".
					IWorkItemType type = workItemClient.findWorkItemType(handle, "task", subMonitor); //$NON-NLS-1$
					subMonitor = new SubProgressMonitor(progress, 500); 
					// Creates a new, not yet saved work item in the manager; its working copy is
					// then fetched through the returned handle.
					IWorkItemHandle workItemHandle = manager.connectNew(type, subMonitor);
					workingCopy[0] = manager.getWorkingCopy(workItemHandle);

					//Set the current user as owner
					IWorkItem workItem = workingCopy[0].getWorkItem();
					// The owner is set on the working copy before the editor opens, so it shows up
					// as the initial value.
					workItem.setOwner(teamRepository.loggedInContributor());

					final IFileSystemWorkItemManager workItemManager = (IFileSystemWorkItemManager)teamRepository.getClientLibrary(IFileSystemWorkItemManager.class);
					final WorkItemWorkingCopy finalWorkingCopy = workingCopy[0];
					// Reported as modified as soon as the working copy exists, whether or not the
					// user later saves it.
					modified[0] = true;
					workingCopy[0].addWorkingCopyListener(new IWorkingCopyListener() {
						public void workingCopyEvent(WorkingCopyEvent event) {
							// Only a save leads to linking; the work item has to exist in the
							// repository before it can be linked.
							if (event.getType().equals("saved")) { //$NON-NLS-1$
								final IChangeSet changeSet = data.getChangeSet();
								final List workItems = new ArrayList();
								workItems.add(finalWorkingCopy.getWorkItem());
								Job job = new Job(Messages.NewWorkItemResolutionDelegate_1){
									protected IStatus run(IProgressMonitor monitor) {
										try {
											// Links run in a background job, outside the listener;
											// a TeamRepositoryException is logged, and the job
											// still ends with an OK status.
											workItemManager.createLink(data.getOperationData().getSourceWorkspace(), changeSet, (IWorkItemHandle[])workItems.toArray(new IWorkItemHandle[workItems.size()]), monitor);
										} catch (TeamRepositoryException e) {
											DefinitionsIdeUIPlugin.getDefault().log(e);
										} 
										return Status.OK_STATUS;
									}
								};
								job.schedule();
								// Removing the listener and disconnecting right after scheduling
								// means that later saves of the same item do not create the link
								// again.
								finalWorkingCopy.removeWorkingCopyListener(this);
								manager.disconnect(finalWorkingCopy.getWorkItem());
							} else if (event.getType().equals("aboutToBeDisposed")) { //$NON-NLS-1$
								finalWorkingCopy.removeWorkingCopyListener(this);
								manager.disconnect(finalWorkingCopy.getWorkItem());
							}
						}
					});
				} catch (TeamRepositoryException e) {
					DefinitionsIdeUIPlugin.getDefault().log(e);
				} 
			}
		}
		
		final WorkItemWorkingCopy finalWorkingCopy = workingCopy[0];
		final Display display = Display.getDefault();
		// asyncExec lets run return without waiting for the editor or dialog to open.
		display.asyncExec(new Runnable() {
			public void run() {
				if (finalWorkingCopy != null) {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							WorkItemUI.openEditor(page, finalWorkingCopy.getWorkItem());
						}
					}
				} else {
					// Reached when the problem object is not a work item requirement, there is no
					// operation, or creating the working copy failed.
					Shell shell = display.getActiveShell();
					MessageDialog.openError(shell, Messages.NewWorkItemResolutionDelegate_2, Messages.NewWorkItemResolutionDelegate_3);
				}
			}
		});

		// Called before the queued UI work has run, because asyncExec does not wait.
		progress.done();
		return modified[0];
	}

	public boolean mayBeApplicable(IAdvisorInfo advisorInfo) {
		Object problemObject = advisorInfo.getProblemObject();
		if (problemObject instanceof RequireWorkItemProblemObject) {
			RequireWorkItemProblemObject data = (RequireWorkItemProblemObject) problemObject;
			// Both conditions must hold: no work items are associated yet, and the requirement is
			// not the comment value.
			if( (data.getWorkItems().isEmpty()) && (!data.getRequires().equals(RequireWorkItemAdvisor.VAL_COMMENT))) {
				return true;
			}
		}
		return false;
	}

}
