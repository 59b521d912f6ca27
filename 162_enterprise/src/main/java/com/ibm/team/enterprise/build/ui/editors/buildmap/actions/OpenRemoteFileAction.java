/*
 * Opens one version of a repository file in an editor, the file given by an item UUID string and a
 * state UUID string. run schedules a UIUpdaterJob: its background step builds a
 * RemoteFileEditorInput and stores it in the job's own field, and its UI step reads that field to
 * open the editor in the given part's context, or disables the action when no input was built.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap.actions;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.ui.editor.PartUtil;
import com.ibm.team.filesystem.ui.editor.RemoteFileEditorInput;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPart;

public class OpenRemoteFileAction extends Action {

	private ITeamRepository fTeamRepository;
	private String remoteFileUUID;
	private String remoteFileStatusID;
	private IWorkbenchPart part;

	public OpenRemoteFileAction(ITeamRepository teamRepository, String remoteFileUUID, String remoteFileStatusID, IWorkbenchPart part) {
		this.fTeamRepository = teamRepository;
		this.remoteFileUUID = remoteFileUUID;
		this.remoteFileStatusID = remoteFileStatusID;
		this.part = part;
	}

	public void run() {

		UIUpdaterJob job = new UIUpdaterJob("") { //$NON-NLS-1$

			RemoteFileEditorInput remoteFile = null;
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
		    		try {
						// The StateId pairs the file item type with both parsed UUIDs; a
						// TeamRepositoryException is only logged, which leaves remoteFile null for
						// the UI step.
						remoteFile = RemoteFileEditorInput.createInput(fTeamRepository,
					    		  new StateId(IFileItem.ITEM_TYPE, UUID.valueOf(remoteFileUUID), UUID.valueOf(remoteFileStatusID)),
					    		  null, new NullProgressMonitor());
					} catch (TeamRepositoryException e) {
						Activator.log(e);
					}
					return super.runInBackground(monitor);
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				if (remoteFile == null) {
					// A null input means the lookup failed, so the action is switched off instead
					// of staying active for another attempt.
					OpenRemoteFileAction.this.setEnabled(false);
				} else {
					UIContext context = UIContext.createPartContext(part);
					PartUtil.openEditor(context, remoteFile, null, true); 
				}
				return super.runInUI(monitor);
			}
		};
		job.schedule();
		
	}
	
	@Override
	public String getText() {
		// The label always comes from the message bundle, whatever text setText was given.
		return Messages.OpenRemoteFileAction_Open_Action_Label;
	}

}
