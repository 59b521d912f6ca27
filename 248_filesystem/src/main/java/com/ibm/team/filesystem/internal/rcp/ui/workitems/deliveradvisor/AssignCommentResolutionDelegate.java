/*
 * Resolves a "require work item" problem that asks for a comment by letting the user type one for
 * the problem's change set. `mayBeApplicable` checks the problem identifier, parses the advisor
 * info and tests `wantsComment`. `run` parses again, shows a comment dialog synchronously on the
 * UI thread and, for a non-blank entry, schedules a user job that sets the comment through the
 * workspace manager. `run` returns true as soon as the job is scheduled, before it finishes; a
 * repository failure comes back as the job's error status.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor;

import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemProblemObject;
import com.ibm.team.filesystem.ide.ui.process.providers.ParsedUnifiedDescriptionRegistry;
import com.ibm.team.filesystem.ui.changes.dialogs.EditCommentDialog;
import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AssignCommentResolutionDelegate implements IAdvisorProblemResolutionDelegate {

	public boolean mayBeApplicable(IAdvisorInfo info) {
		// Problems with any other identifier give false without being parsed.
		if ("com.ibm.team.process.definitions.requireWorkItemProblem".equals(info.getIdentifier())) { //$NON-NLS-1$
		    try {
		        AdvisorDataMarshaller.AdvisorData<AdvisorDataMarshaller.IScmAdvisorMarshallable> unpacked = ParsedUnifiedDescriptionRegistry.getInstance().parse(info);
		        if (unpacked == null)
		        	return false;
		        Object problem = unpacked.data;
		        if (!(problem instanceof RequireWorkItemProblemObject))
		        	return false;
		        
		        RequireWorkItemProblemObject realProblem = (RequireWorkItemProblemObject) problem;
		        
		        // Only a parsed problem that wants a comment gives true; a parse exception is
		        // swallowed and ends in false.
		        if(problem != null && realProblem.wantsComment())
		        	return true;
		    } catch (AdvisorDataMarshaller.MarshallerException e) {
		        //we can't assign a comment to something we haven't parsed.
		    }
		}
		return false;
	}

	public boolean run(IAdvisorInfo info, IProgressMonitor monitor) {
		AdvisorDataMarshaller.AdvisorData<AdvisorDataMarshaller.IScmAdvisorMarshallable> unpacked;
		try {
			unpacked = ParsedUnifiedDescriptionRegistry.getInstance().parse(info);
			if (unpacked == null)
				return false;
		} catch (AdvisorDataMarshaller.MarshallerException e2) {
			//we can't assign a comment to something we haven't parsed.
			return false;
		}
        final Object problem = unpacked.data;
        
        if (!(problem instanceof RequireWorkItemProblemObject))
        	return false;
        
        final Display display = Display.getDefault();
        final boolean result[] = new boolean[1];
        // syncExec blocks the caller until the dialog closes, so result[0] is known when it is
        // returned.
        display.syncExec(new Runnable() {
			public void run() {
				String newComment = editCommentDialog(display.getActiveShell());
				// Cancel (null) or a whitespace-only entry gives false and schedules nothing. The
				// comment is stored as typed, not trimmed.
				if ( newComment != null && !"".equals(newComment.trim())) { //$NON-NLS-1$
					scheduleAssignment((RequireWorkItemProblemObject) problem, newComment);
					result[0] = true;
				} else {
					result[0] = false;
				}
			}
		});
        
        return result[0];
	}
	
	private String editCommentDialog(Shell shell) {
		final String[] result = new String[1];
		// The dialog starts empty. saveOnOk captures the text only when the user confirms, so a
		// cancel leaves null.
		EditCommentDialog dialog = new EditCommentDialog(shell, "") { //$NON-NLS-1$
			protected void saveOnOk(String value) {
				result[0] = value;
			}
		};
		dialog.open();
		return result[0];
	}

	private void scheduleAssignment(final RequireWorkItemProblemObject problem, final String newComment) {
        Job assignment = new Job(Messages.AssociateWorkItemResolutionDelegate_0) {

			// Runs off the UI thread. The repository is found by the problem's UUID, and a failure
			// is returned as an error status rather than thrown.
			protected IStatus run(IProgressMonitor progress) {
				SubMonitor monitor = SubMonitor.convert(progress, Messages.AssignCommentResolutionDelegate_PROGRESS_MESSAGE, 1);
				try {
		            ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(problem.getRepoUuid());
		            SCMPlatform.getWorkspaceManager(repo).setComment(
		            		problem.getChangeSet(),
		            		newComment,
		            		monitor.newChild(1));
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					return StatusUtil.newStatus(this, Messages.AssignCommentResolutionDelegate_ERROR_MESSAGE, e);
				} finally {
					monitor.done();
				}
			}
        	
        };
        // Marks the job as started by the user so Eclipse shows its progress to them.
        assignment.setUser(true);
        assignment.schedule();
	}
}
