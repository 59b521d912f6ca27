/*
 * Opens the local, loaded copies of the selected buildable file descriptors in editors. The
 * workbench supplies the selection and target part through the delegate callbacks, and run does
 * the lookup in a background team build job. That job builds component and file handles from each
 * descriptor's ids and asks the SharingManager for matching shareables, opening each one it finds.
 * If any descriptors have no local copy, a separate UI job shows a warning.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.progress.UIJob;

/**
 * Opens shareables associated with buildable file descriptor UUIDs.  Uses the SharingManager to find the loaded
 * components, and for each file, may result in multiple editors being opened.
 */
public class OpenLocalFileDescAction extends ActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	private IStructuredSelection selection;
	private IWorkbenchPart targetPart;

	/**
	 * Empty because the window is not needed; the method exists to satisfy
	 * IWorkbenchWindowActionDelegate.
	 */
	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		if (selection == null || selection.isEmpty() || targetPart == null) {
			return;
		}

		// The repository comes from the target part's adapter and is given to the job.
		ITeamRepository repository = (ITeamRepository) targetPart.getAdapter(ITeamRepository.class);
		TeamBuildJob job = new TeamBuildJob(Messages.OpenLocalFileDescAction_JOB_NAME, true, repository) {
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				// Component handles are cached by component id string, so descriptors from the
				// same component share one handle.
				Map<String, IComponentHandle> components = new HashMap<String, IComponentHandle>();
				List<IBuildableFileDesc> unresolvedItems = new ArrayList<IBuildableFileDesc>();
				for (Object object : selection.toList()) {
					if (object instanceof IBuildableFileDesc) {
						IBuildableFileDesc desc = (IBuildableFileDesc) object;
						IComponentHandle component = components.get(desc.getComponentId());
						if (component == null) {
							component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(
									UUID.valueOf(desc.getComponentId()), null);
							components.put(desc.getComponentId(), component);
						}
						IFileItemHandle fileHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(
								UUID.valueOf(desc.getFileItemId()), null);

						// A file can be loaded in several places, so every shareable found is
						// opened, which may open several editors for one descriptor.
						Collection<IShareable> shareables = SharingManager.getInstance().findShareables(component,
								fileHandle, monitor);
						if (shareables.isEmpty()) {
							unresolvedItems.add(desc);
						} else {
							for (IShareable shareable : shareables) {
								new OpenLocalFileInBuildAction(shareable, targetPart.getSite()).run();
							}
						}
					}
				}

				if (!unresolvedItems.isEmpty()) {
					// The warning is shown in a UIJob because runProtected runs on a job thread,
					// and the dialog must be opened on the UI thread.
					new UIJob("") {
						public IStatus runInUIThread(IProgressMonitor monitor) {
							String message = Messages.OpenLocalFileDescAction_ERROR_MESSAGE_MULTIPLE; 
							// The wording depends on the size of the whole selection, not on the
							// number of unresolved files: selecting three files with one
							// unresolved still shows the multiple-file message.
							if (selection.size() == 1) {
								message = Messages.OpenLocalFileDescAction_ERROR_MESSAGE_SINGLE;
							}
							MessageDialog.openWarning(targetPart.getSite().getShell(),
									Messages.OpenLocalFileDescAction_ERROR_TITLE, message);
							return Status.OK_STATUS;
						}
					}.schedule();
				}

				return Status.OK_STATUS;
			}
		};
		job.schedule();

	}

	/**
	 * Stores the part whose site is later used to open editors and find the shell for the warning.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	/**
	 * A non-structured selection is stored as null, which makes run return at once.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) selection;
		} else {
			this.selection = null;
		}
	}

}
