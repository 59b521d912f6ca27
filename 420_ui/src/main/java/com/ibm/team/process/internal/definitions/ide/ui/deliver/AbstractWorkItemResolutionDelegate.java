/*
 * Quick-fix base for problems carrying a RequireWorkItemProblemObject, where subclasses decide
 * applicability and change the work item. run connects a working copy of the first listed work
 * item, looks up the development line of the operation's team area, and lets modifyWorkItem edit
 * the item. A copy that was clean beforehand is saved at once; one with unsaved edits is opened in
 * an editor instead, so the user saves both together. Repository errors are logged and shown in an
 * error dialog, and run then returns false.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * RequireWorkItem advice delegate.
 */
public abstract class AbstractWorkItemResolutionDelegate implements IAdvisorProblemResolutionDelegate {

	/**
	 * Subclass hook deciding from the problem object whether this fix fits the problem.
	 */
	public abstract boolean mayBeApplicable (RequireWorkItemProblemObject problemObject);
	/**
	 * Subclass hook that edits the connected work item in place; saving or opening the editor is
	 * left to run.
	 */
	public abstract void modifyWorkItem (IWorkItem workItem, IDevelopmentLine developmentLine,
		ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Problems whose object is not a RequireWorkItemProblemObject are never applicable.
	 */
	public boolean mayBeApplicable(IAdvisorInfo advisorInfo) {
		Object problemObject= advisorInfo.getProblemObject();
		if (problemObject instanceof RequireWorkItemProblemObject) {
			return mayBeApplicable((RequireWorkItemProblemObject) problemObject);
		}

		return false;
	}

	/**
	 * Returns true once the work item has been modified, whether it was saved or handed to an
	 * editor, and false when nothing was done or an error occurred.
	 */
	public boolean run(IAdvisorInfo advisorInfo, IProgressMonitor monitor) {
		monitor.beginTask(Messages.AbstractWorkItemResolutionDelegate_0, 1000);

		WorkItemWorkingCopy workingCopy= null;
		Object problemObject= advisorInfo.getProblemObject();
		if (problemObject instanceof RequireWorkItemProblemObject) {
			IParticipantReport participantReport= (IParticipantReport) advisorInfo.getProcessReport();

			AdvisableOperation advisableOperation= participantReport.getOperationReport().getOperation();
			if (advisableOperation != null) {

				RequireWorkItemProblemObject objectProblem= (RequireWorkItemProblemObject) problemObject;
				ITeamRepository repository= (ITeamRepository) objectProblem.getProjectArea().getOrigin();
				List workItems= ((RequireWorkItemProblemObject) problemObject).getWorkItems();

				// Only the first work item is changed; any further items in the list stay as they
				// are.
				if (workItems.size() > 0) { // what if > 1?
					IWorkItemHandle handle= (IWorkItemHandle) workItems.get(0);

					try {
						IWorkItemClient client= (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
						IWorkItemWorkingCopyManager workingCopyManager= client.getWorkItemWorkingCopyManager();

						// The full profile loads every attribute, so the copy can be saved after
						// editing; connecting takes 125 of the 1000 progress units.
						workingCopyManager.connectCurrent(handle, ItemProfile.createFullProfile(IWorkItem.ITEM_TYPE),
							new SubProgressMonitor(monitor, 125));
						workingCopy= workingCopyManager.getWorkingCopy(handle);

						// Dirty state is captured before the edit, because after modifyWorkItem
						// the copy is always dirty.
						boolean wasDirty= workingCopy.isDirty();

						IWorkItem workItem= workingCopy.getWorkItem();

						// The operation's process area is cast to a team area, so this step
						// requires the operation to run in a team area.
						ITeamArea teamArea= (ITeamArea) advisableOperation.getProcessArea();

						IProcessItemService processService= (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);
						IDevelopmentLine developmentLine= processService.getDevelopmentLine(teamArea, new SubProgressMonitor(monitor, 25));

						modifyWorkItem(workItem, developmentLine, repository, new SubProgressMonitor(monitor, 100));

						// Saving a copy that already held the user's own unsaved edits would
						// commit those too, so in that case the editor is opened instead.
						if (!wasDirty) {
							workingCopy.save(new SubProgressMonitor(monitor, 500));
						} else {
							final WorkItemWorkingCopy finalWorkingCopy= workingCopy;
							final Display display= Display.getDefault();
							// The editor is opened later on the display thread and only if a
							// window and page are active; otherwise the edit stays unsaved in the
							// working copy.
							display.asyncExec(new Runnable() {
								public void run() {
									if (!display.isDisposed()) {
										IWorkbenchWindow workbenchWindow= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
										if (workbenchWindow != null) {
											IWorkbenchPage page= workbenchWindow.getActivePage();
											if (page != null) {
												WorkItemUI.openEditor(page, finalWorkingCopy.getWorkItem());
											}
										}
									}
								}							
							});
						}

						return true;
					} catch (TeamRepositoryException e) {
						reportException(e);
					}
				}
			}
		}

		return false;
	}

	/**
	 * Logs the exception and shows an error dialog later on the UI thread, so it can be called
	 * from a background job.
	 */
	private void reportException(TeamRepositoryException e) {
		DefinitionsIdeUIPlugin.getDefault().log(e);

		final Display display= Display.getDefault();
		final TeamRepositoryException finalException= e;

		display.asyncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					Shell activeShell= display.getActiveShell();
					// Without an active shell the first open shell is used; with no shells at all
					// the error is only logged.
					if (activeShell == null) {
						Shell[] shells= display.getShells();
						if (shells.length > 0) {
							activeShell= shells[0];
						}
					}

					if (activeShell != null) {
						ErrorDialog.openError(activeShell,
							Messages.AbstractWorkItemResolutionDelegate_1, null, new Status(IStatus.ERROR,
								"com.ibm.team.process.definitions.ide.ui", Messages.AbstractWorkItemResolutionDelegate_2, //$NON-NLS-1$
								finalException));
					}
				}
			}			
		});
	}
}
