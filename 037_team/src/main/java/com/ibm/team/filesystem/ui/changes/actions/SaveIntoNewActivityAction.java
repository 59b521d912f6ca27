/*
 * Checks local changes into a new change set in a background job, after optionally asking the user
 * for a comment. run needs a non-empty collection whose changes all belong to one component; it
 * takes the sync context from the first change, reads a preference to decide whether to show the
 * comment dialog, and then passes everything to createActivityAndSave. That static method
 * schedules a user job that first creates the activity and then refreshes the context, splitting
 * progress evenly between the two steps.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.dialogs.EditCommentDialog;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

public class SaveIntoNewActivityAction {

	public SaveIntoNewActivityAction() {
		super();
	}

	public void run(final Shell shell, Collection localChanges, final CommitDilemmaHandler problemHandler) {
		// Does nothing when there are no changes or they span several components, because a single
		// sync context is derived from one change below.
		if (localChanges.size() == 0 || !ComponentSyncUtil.sameComponent(localChanges)) {
			return;
		}


		ILocalSynchronizationManager syncManager = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
		// Any element can stand for the whole collection, since the guard above ensures that all
		// of them share a component.
		ILocalChange localChange = (ILocalChange) localChanges.iterator().next();
		final IComponentSyncContext context = ComponentSyncUtil.getContext(syncManager.getComponentSyncModel(), localChange);
		// A one-element array lets the anonymous dialog subclass write the entered text back; it
		// stays an empty string when no prompt is shown.
		final String[] comment = { "" }; //$NON-NLS-1$
		String key = "com.ibm.team.filesystem.ide.ui.prompt_comment_new_change_set"; //$NON-NLS-1$
		boolean prompt = UiPlugin.getDefault().getPreferenceStore().getBoolean(key);
		if (prompt) {
			EditCommentDialog dialog = new EditCommentDialog(shell, "") { //$NON-NLS-1$
						protected void saveOnOk(String value) {
							comment[0] = value;
						}
					};
			// Cancelling the dialog abandons the check-in, and no job is scheduled.
			if (dialog.open() != IDialogConstants.OK_ID) {
				return;
			}
		}
		createActivityAndSave(context, localChanges, Messages.SaveIntoNewActivityAction_CheckinText, problemHandler, comment[0]);
	}

	/**
	 * Returns as soon as the job is scheduled, so failures never reach the caller; they come back
	 * only as the job's returned status.
	 */
	public static void createActivityAndSave(final IComponentSyncContext context, final Collection localChanges, String description, final CommitDilemmaHandler problemHandler, final String comment) {
		final String name = Messages.SaveIntoNewActivityAction_CheckinChangesProgressName;
		Job job = new Job(description) {
			public IStatus run(IProgressMonitor monitor) {
				try {
					// The 100 units are split 50/50 between creating the activity and refreshing
					// the context.
					monitor.beginTask(name, 100);
					context.createActivityLocalChanges(localChanges, comment, true, problemHandler, new SubProgressMonitor(monitor, 50));
					// The refresh is skipped when creation throws, because the exception jumps
					// past it.
					context.refresh(false, new SubProgressMonitor(monitor, 50));
				} catch (FileSystemException e) {
					// Both exception types become an error status labelled with the progress name.
					return StatusUtil.newStatus(this, name, e);
				} catch (TeamRepositoryException e) {
					return StatusUtil.newStatus(this, name, e);
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		// Marks the job as user-initiated in the Eclipse Jobs API.
		job.setUser(true);
		job.schedule();

	}

}
