/*
 * Opens one server-side version of a file in an editor. The version is named by a repository, a
 * file item UUID and a state UUID. run schedules a UI updater job whose background step builds the
 * editor input from the repository and whose UI step opens it, which keeps the repository fetch
 * off the UI thread. The two steps share the job's remoteFile field, which stays null if the fetch
 * failed.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.build.ui.editors.EditorUtil;
import com.ibm.team.enterprise.build.ui.editors.RemoteFileEditorInput;
import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPart;

public class OpenRemoteFileAction extends Action {

	private ITeamRepository fTeamRepository;
	/**
	 * The item UUID and the state UUID together name one version; they are combined into a file
	 * StateId when the input is built.
	 */
	private UUID remoteFileUUID;
	private UUID remoteFileStateUUID;
	private IWorkbenchPart part;
	private String scmLocation;

	public OpenRemoteFileAction(ITeamRepository teamRepository, UUID uuid, UUID stateUUID, IWorkbenchPart workbenchPart, String scmLocation) {
		this.fTeamRepository = teamRepository;
		this.remoteFileUUID = uuid;
		this.remoteFileStateUUID = stateUUID;
		this.part = workbenchPart;
		this.scmLocation = scmLocation;
	}

	public void run() {
		UIUpdaterJob job = new UIUpdaterJob("") { //$NON-NLS-1$

			RemoteFileEditorInput remoteFile = null;

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					remoteFile = RemoteFileEditorInput
							.createInput(fTeamRepository,
									new StateId(IFileItem.ITEM_TYPE, remoteFileUUID, remoteFileStateUUID),
					                                scmLocation, monitor);						
				} catch (TeamRepositoryException e) {
					// A repository failure is only logged; remoteFile stays null, so the UI step
					// takes the setEnabled(false) branch instead of opening an editor.
					Activator.log(e);
				}
				return super.runInBackground(monitor);
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				if (remoteFile == null) {
					setEnabled(false);
				} else {
					UIContext context = UIContext.createPartContext(part);
					EditorUtil.openEditor(context, remoteFile, true);
				}
				return super.runInUI(monitor);
			}

		};

		job.schedule();
	}

	public String getText() {
		return Messages.OpenRemoteFileAction_Open_Action_Label;
	}
}
