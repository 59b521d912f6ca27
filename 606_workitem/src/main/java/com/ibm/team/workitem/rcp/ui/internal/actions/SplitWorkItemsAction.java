/*
 * Splits the first selected work item and gives the new part to a contributor picked from a
 * dialog. selectionChanged caches that item and enables the action only when there is one, and
 * setActivePart keeps the part whose progress service later runs the work. run refuses to split
 * when time spent is zero or less. Otherwise it opens a short working-copy connection to see
 * whether the item has unsaved changes; if it does, it asks to save first and then saves and
 * splits in one forked, cancelable progress run. Repository failures from the background run come
 * back wrapped in InvocationTargetException and are logged and shown in an error dialog.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyManager;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.wizards.RCPSplitWorkItemOperation;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.IProgressService;

public class SplitWorkItemsAction implements IObjectActionDelegate {


	/**
	 * Set only when run fails, and then only passed on to the plug-in log.
	 */
	private IStatus fStatus;
	
	private IWorkItem fWorkItem;
	
	private IWorkbenchPart fWorkbenchPart;	

	/**
	 * One operation is reused for every run, and the new owner is set on it just before each
	 * split, so each run replaces the previous owner.
	 */
	RCPSplitWorkItemOperation fOperation = new RCPSplitWorkItemOperation(Messages.SplitWorkItemAction_TITLE_SPLIT, IWorkItem.FULL_PROFILE);	

	private static Log log = LogFactory.getLog(SplitWorkItemsAction.class);		
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

		fWorkbenchPart = targetPart;	
		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Only the first element counts: with three work items selected, only the first one is
		// split.
		fWorkItem = getWorkItemFromSelection(selection);
		
		if (action!= null) {
			action.setEnabled(fWorkItem != null);
		}

		
	}
	
	private IWorkItem getWorkItemFromSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object selected = ((IStructuredSelection) selection).getFirstElement(); 
			if (selected instanceof IWorkItem) 
				return (IWorkItem) selected;
		}
		return null;		
	}
	
	/**
	 * Relies on setActivePart having stored a part, because the progress service is reached
	 * through that part's site.
	 */
	private static IProgressService getProgressService(IWorkbenchPart part) {
		return part.getSite().getWorkbenchWindow().getWorkbench().getProgressService();
	}	
	
	@Override
	public void run(IAction action) {

		try {
			// Casts to the WorkItem model class to read time spent; a value of 0 shows the
			// information dialog and nothing else happens.
			if (((WorkItem) fWorkItem).getTimeSpent() <= 0){
				showTimeSpentDialog();
			}
			else if (isWorkItemDirty(fWorkItem)){
				if (confirmSave()){
					// The owner dialog opens before the progress run so that it stays on the UI
					// thread; a cancelled dialog gives null, and then the save still runs but the
					// split is skipped.
					final IContributorHandle newOwner = getNewOwner();
					getProgressService(fWorkbenchPart).run(true, true, new IRunnableWithProgress() {
						public void run(final IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
							// Saving comes before splitting so the split starts from the stored
							// state of the item.
							saveWorkItem(monitor);
							if (newOwner != null) {
								splitWorkItem(monitor, newOwner);
							}
						}
					});
				}
			}else {
				// In the clean case a cancelled owner dialog means no progress run is started at
				// all.
				final IContributorHandle newOwner = getNewOwner();
				if (newOwner != null){
					getProgressService(fWorkbenchPart).run(true, true, new IRunnableWithProgress() {
						public void run(final IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
							splitWorkItem(monitor, newOwner);
						}
					});					
				}
			}
		} catch (InvocationTargetException e) {
			// The cause is the TeamRepositoryException wrapped by saveWorkItem, splitWorkItem or
			// isWorkItemDirty, so its message is what the user sees.
			Throwable cause = e.getCause();
			String message = cause.getLocalizedMessage();
			fStatus = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", message, cause);
			WorkItemRCPUIPlugin.getDefault().log(fStatus);
			org.eclipse.jface.dialogs.MessageDialog.openError(getWindow().getShell(),
					Messages.SplitWorkItemAction_TITLE_SPLIT, message);	
			log.error(message, e);
		}
		catch (InterruptedException e) {
			// A cancel or interrupt is only logged; no dialog is shown.
			String message = e.getLocalizedMessage();
			fStatus = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", message, e);
			WorkItemRCPUIPlugin.getDefault().log(fStatus);
		}

	}

	/**
	 * Connects the working copy with the full profile, saves it, and disconnects in finally, so
	 * the connection is released even when the save fails.
	 */
	private void saveWorkItem(IProgressMonitor monitor) throws InvocationTargetException {
		ITeamRepository teamRepository = (ITeamRepository) fWorkItem.getOrigin();
		IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
		IWorkItemWorkingCopyManager workingCopyManager = workItemClient.getWorkItemWorkingCopyManager();
		try {
			((WorkItemWorkingCopyManager) workingCopyManager).connect(fWorkItem, IWorkItem.FULL_PROFILE,
					monitor);			
			WorkItemWorkingCopy workingCopyOriginal = (WorkItemWorkingCopy) ((WorkItemWorkingCopyManager) workingCopyManager)
					.getWorkingCopy(fWorkItem);			
			workingCopyOriginal.save(monitor);
		} catch (TeamRepositoryException ex) {
			throw new InvocationTargetException(ex, ex.getLocalizedMessage());
		} finally {
			((WorkItemWorkingCopyManager) workingCopyManager).disconnect(fWorkItem);
		}
	}
	
	/**
	 * The operation takes an array of handles, so the single cached item is wrapped in a
	 * one-element list and copied into an array.
	 */
	private void splitWorkItem(IProgressMonitor monitor, IContributorHandle newOwner) throws InvocationTargetException {
		List<IWorkItemHandle> fWorkItems = new ArrayList<IWorkItemHandle>();
		fWorkItems.add(fWorkItem);
		try {
			fOperation.setNewOwner(newOwner);
			fOperation.run(
					(IWorkItemHandle[]) fWorkItems.toArray(new IWorkItemHandle[fWorkItems.size()]),
					monitor);
		} catch (TeamRepositoryException ex) {
			throw new InvocationTargetException(ex, ex.getLocalizedMessage());
		}
	}	
	
	/**
	 * Returns null when the dialog is cancelled or when its first result is neither an
	 * IContributor nor an IContributorHandle.
	 */
	private IContributorHandle getNewOwner(){
		IContributorHandle newOwner = null;
		ITeamRepository teamRepository = (ITeamRepository) fWorkItem.getOrigin();
		TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(getWindow().getShell(),
				teamRepository, Collections.EMPTY_LIST, false);
		final int result = dialog.open();
		if (result == IDialogConstants.OK_ID) {
			final Object element = dialog.getFirstResult();
			if (element instanceof IContributor) {
				newOwner = (IContributor) element;
			} else if (element instanceof IContributorHandle) {
				newOwner = (IContributorHandle) element;
			} else {
				newOwner = null;
			}
		}
		
		return newOwner;
	}
	
	private boolean confirmSave() {

		return org.eclipse.jface.dialogs.MessageDialog.openConfirm(getWindow()
				.getShell(), Messages.SplitWorkItemAction_TITLE_SPLIT,
				Messages.SplitWorkItemAction_MSG_SAVE_BEFORE_SPLIT);
	}	
	
	/**
	 * The parameter hides the field of the same name; the working copy is connected with a
	 * NullProgressMonitor, read for isDirty, and disconnected in finally whatever the outcome.
	 */
	private boolean isWorkItemDirty(IWorkItem fWorkItem) throws InvocationTargetException, InterruptedException{
		boolean returnVal = false;
		ITeamRepository teamRepository = (ITeamRepository) fWorkItem.getOrigin();
		IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
		IWorkItemWorkingCopyManager workingCopyManager = workItemClient.getWorkItemWorkingCopyManager();
		try {
			IProgressMonitor monitor = new NullProgressMonitor();
			((WorkItemWorkingCopyManager) workingCopyManager).connect(fWorkItem, IWorkItem.FULL_PROFILE,
					monitor);			
			WorkItemWorkingCopy workingCopyOriginal = (WorkItemWorkingCopy) ((WorkItemWorkingCopyManager) workingCopyManager)
					.getWorkingCopy(fWorkItem);
			if (workingCopyOriginal.isDirty()){
				returnVal = true;
			}
			
		} catch (TeamRepositoryException ex) {
			throw new InvocationTargetException(ex, ex.getLocalizedMessage());
		} finally {
			((WorkItemWorkingCopyManager) workingCopyManager).disconnect(fWorkItem);
		}
		return returnVal;
	}
	
	private void showTimeSpentDialog(){
		org.eclipse.jface.dialogs.MessageDialog.openInformation(getWindow().getShell(),
				Messages.SplitWorkItemAction_TITLE_SPLIT,
				Messages.SplitWorkItemAction_MSG_SAVE_BEFORE_SPLIT_CHECK_TIMESPENT);		
	}
	
	/**
	 * The active window is looked up on every call, so each dialog opens over whichever window is
	 * active at that moment.
	 */
	private IWorkbenchWindow getWindow() {
		final IWorkbench workbench = WorkItemRCPUIPlugin.getDefault().getWorkbench();

		IWorkbenchWindow window= workbench.getActiveWorkbenchWindow();
		return window;
	}	

	

}
