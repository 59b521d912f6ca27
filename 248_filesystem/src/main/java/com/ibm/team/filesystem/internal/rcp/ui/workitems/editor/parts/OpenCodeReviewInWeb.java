/*
 * Opens a work item's code review with the system's default program for its URI, or tells the user
 * there is none. The URI comes from the code review client library on the calling thread, using 25
 * of a 100-unit progress budget. The dialog or launch then runs asynchronously on the shell's
 * display thread.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.editor.parts;

import com.ibm.team.filesystem.client.workitems.ICodeReviewClient;
import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.rcp.ui.workitems.codereview.AbstractOpenCodeReviewHandler;
import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

public class OpenCodeReviewInWeb extends AbstractOpenCodeReviewHandler {

	@Override
	public boolean isEnabled() {
		// Always enabled, yet OpenCodeReviewJob uses it only when no other enabled handler is
		// registered.
		return true;
	}

	@Override
	public void openCodeReview(final Shell shell, ITeamRepository repo, final IWorkItem workItem,
			ICodeReview codeReview, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ICodeReviewClient crClient = (ICodeReviewClient) repo.getClientLibrary(ICodeReviewClient.class);
		final String uri = crClient.makeCodeReviewUri(workItem, progress.newChild(25));
		DisplayHelper.asyncExec(shell, new Runnable() {
			public void run() {
				// A null URI gets an information dialog instead of a launch.
				if (uri == null) {
					String title = Messages.CodeReviewPresentationPart_NO_CODE_REVIEW_TITLE;
					String message = Messages.CodeReviewPresentationPart_NO_CODE_REVIEW_MESSAGE;
					MessageDialog.openInformation(shell, title, message);
				} else {
					Program.launch(uri);
				}
			}
		});
	}

}
