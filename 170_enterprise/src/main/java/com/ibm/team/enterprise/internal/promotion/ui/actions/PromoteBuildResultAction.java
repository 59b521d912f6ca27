/*
 * Promotes the build result picked in a structured selection. A dialog chooses which of three
 * steps to run, and the chosen operations then run in order under the workbench progress service.
 * If a step fails, an error dialog names the step that was running, using the currentOp field that
 * the background runnable sets before each step. The shared publishing logger records the choices
 * and any error, and is published to the build result at the end. selectionChanged disables the
 * action for builds that completed with an error status.
 */
package com.ibm.team.enterprise.internal.promotion.ui.actions;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.model.dto.BuildResultRecord;
import com.ibm.team.enterprise.internal.promotion.ui.dialogs.AbstractPromoteOperation;
import com.ibm.team.enterprise.internal.promotion.ui.dialogs.PromoteBuildResultDialog;
import com.ibm.team.enterprise.internal.promotion.ui.dialogs.PromoteMetadataOperation;
import com.ibm.team.enterprise.internal.promotion.ui.dialogs.PromoteSourceFilesOperation;
import com.ibm.team.enterprise.internal.promotion.ui.dialogs.RequestTargetBuildOperation;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.ui.utils.PublishingLogger;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class PromoteBuildResultAction extends AbstractActionDelegate {

	/**
	 * Written by the progress runnable just before each operation runs, so after a failure it
	 * names the step that threw. It is null until an operation has started and is not cleared
	 * between runs of this action.
	 */
	private AbstractPromoteOperation currentOp;
	
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Only the first selected element counts; any other kind of first element makes the action
		// do nothing.
		if (selection.getFirstElement() instanceof BuildResultRecord) {
			
			final PublishingLogger logger = PublishingLogger.getPublishingLogger();
			
			BuildResultRecord buildResultRecord = (BuildResultRecord) selection.getFirstElement();
		
			PromoteBuildResultDialog dlg = new PromoteBuildResultDialog(shell, buildResultRecord);
			// Cancelling returns before anything is logged or published.
			if (dlg.open() == Window.CANCEL) {
				return;
			}
			
			final boolean isPromotingMetadata	= dlg.isPromotingMetadata();
			final boolean isPromotingSource	    = dlg.isPromotingSource();
			final boolean isPromotingTarget	    = dlg.isPromotingTarget();
			
			// The order of the adds fixes the run order: metadata, then source files, then the
			// target build request. If nothing is chosen the list stays empty, the runnable does
			// nothing, and the log is still published.
			final List<AbstractPromoteOperation> ops = new ArrayList<AbstractPromoteOperation>(3);
			if (isPromotingMetadata) {
				ops.add(new PromoteMetadataOperation(buildResultRecord));
			}
			if (isPromotingSource) {
				ops.add(new PromoteSourceFilesOperation(buildResultRecord));
			}
			if (isPromotingTarget) {
				ops.add(new RequestTargetBuildOperation(buildResultRecord));
			}
			
			logger.log("Should run (" + Messages.PromoteMetadataOperation_Label + "): " + isPromotingMetadata); //$NON-NLS-1$ //$NON-NLS-2$
			logger.log("Should run (" + Messages.PromoteSourceFilesOperation_Label + "): " + isPromotingSource); //$NON-NLS-1$ //$NON-NLS-2$
			logger.log("Should run (" + Messages.RequestTargetBuildOperation_Label + "): " + isPromotingTarget); //$NON-NLS-1$ //$NON-NLS-2$
			logger.newLine();
			
			// Any exception from an operation leaves the loop, so the steps after a failed one
			// never run.
			final IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					for (final AbstractPromoteOperation op : ops) {
						currentOp = op;
						op.run(monitor);
					}
				}
			};
			IProgressService service = PlatformUI.getWorkbench().getProgressService();
			try {
				// fork=true runs the runnable off the UI thread, and cancelable=true lets the user
				// cancel, which surfaces here as InterruptedException.
				service.run(true, true, runnable);
			}
			catch (final InvocationTargetException e) {

				String errorMessage;
				
				// The wrapped cause's message is preferred; AbstractPromoteOperation.run wraps a
				// TeamRepositoryException in exactly this way.
				if (e.getTargetException() != null) {
					errorMessage = e.getTargetException().getLocalizedMessage();
				}
				else {
					errorMessage = e.getLocalizedMessage();
				}

				// With a known step the message names it, for example the source files operation's
				// label, followed by the error text.
				if (currentOp != null) {
					MessageDialog.openError(shell, 
							Messages.Promote_ErrorLabel,
							Messages.bind(Messages.Promote_ErrorMessage, currentOp.getOperationLabel(), errorMessage));
				}
				else {
					MessageDialog.openError(shell,
							Messages.Promote_ErrorLabel,
							Messages.bind(Messages.Promote_ErrorMessage2, errorMessage));
				}
				
				logger.log(e);
				
			}
			catch (InterruptedException e) {
				// cancelled by the user
			}
			// Reached after success, after a reported error and after a cancel, so partial logs
			// are also published to the build result.
			logger.publish(buildResultRecord);
		}
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
		// Saved so that non-error results keep whatever enabled state the action already had,
		// rather than being forced on.
		boolean originalState = action.isEnabled();
		
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ZellectoinSelection = (IStructuredSelection) selection;
			Object selectionObject = ZellectoinSelection.getFirstElement();
			if (selectionObject instanceof BuildResultRecord) {
				BuildResultRecord selectionRecord = (BuildResultRecord) selectionObject;
				IBuildResult selectionResult = selectionRecord.getBuildResult();
				BuildState resultState = selectionResult.getState();
				BuildStatus resultStatus = selectionResult.getStatus();
				
				// Only a completed result with ERROR status is disabled. For example, a completed
				// OK result or one still in progress keeps its prior state.
				if (resultState.equals(BuildState.COMPLETED) && resultStatus.equals(BuildStatus.ERROR)) {
					action.setEnabled(false);
					
				}else{
					action.setEnabled(originalState);
				}
			}
		}
		// The superclass sees every selection, after the enablement check.
		super.selectionChanged(action, selection);	
	}
	
	
}
