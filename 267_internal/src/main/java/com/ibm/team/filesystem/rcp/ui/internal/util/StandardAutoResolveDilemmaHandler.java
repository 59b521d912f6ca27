/*
 * Answers the dilemmas raised while auto-resolving conflicts. Most of them go to warning handlers
 * built once in the constructor around the context's shell. The out-of-sync handler also supplies
 * the backup handler. Requests of unknown type are shown in a dialog run on the UI thread.
 * Inconsistent line delimiters are answered with 0.
 */
package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.ApplyAcceptedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesRequest;
import com.ibm.team.filesystem.client.operations.IFailedAutoResolveRequest;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Dilemma handler for auto-resolving conflicts that warns the user through dialogs.
 */
public class StandardAutoResolveDilemmaHandler extends AutoResolveConflictsDilemmaHandler {

	/**
	 * Supplies the shell for every handler and the display used to run the merger dialog.
	 */
	private UIContext context;
	private OutOfSyncDilemmaHandler outOfSyncProblemHandler;
	private ApplyAcceptedDilemmaHandler applyAcceptedProblemHandler;
	private MarkAsMergedDilemmaHandler markAsMergedProblemHandler;
	
	/**
	 * StandardAutoResolveDilemmaHandler
	 * 
	 * @param context
	 * @param verifyOutOfSync Force operation to verify out of sync. This is usually passed in as an UI argument in the preferences page.
	 */
	public StandardAutoResolveDilemmaHandler(UIContext context, boolean verifyOutOfSync) {
		
		this.context = context;
		// With verification off, the handler is subclassed so willIgnoreAllSharesOutOfSync always
		// returns true; each branch passes its own title message.
		if (verifyOutOfSync) {
			outOfSyncProblemHandler = new WarnOutOfSync(context.getShell(),Messages.StandardAutoResolveDilemmaHandler_0);
		} else {
			outOfSyncProblemHandler = new WarnOutOfSync(context.getShell(),Messages.StandardAutoResolveDilemmaHandler_1) {
				@Override
				public boolean willIgnoreAllSharesOutOfSync() {
					return true;
				}
			};
		}
		// Both handlers share the context's shell but get different title messages.
		applyAcceptedProblemHandler = new WarnApplyAcceptedUser(context.getShell(),Messages.StandardAutoResolveDilemmaHandler_2);
		markAsMergedProblemHandler = new WarnResolveAsMergedUser(context.getShell(),
				Messages.StandardAutoResolveDilemmaHandler_3);
	}
	
	/**
	 * @return the outOfSyncProblemHandler
	 */
	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler(){
		return outOfSyncProblemHandler; 
	}

	@Override
	public BackupDilemmaHandler getBackupDilemmaHandler() {
		// Delegates, so backups follow whichever out-of-sync variant the constructor chose.
		return this.outOfSyncProblemHandler.getBackupDilemmaHandler();
	}
	
	@Override
	public ApplyAcceptedDilemmaHandler getApplyAcceptedDilemmaHandler() {
		return this.applyAcceptedProblemHandler;
	}
	
	@Override
	public int missingStorageMerger(
			final Collection<IFailedAutoResolveRequest> unknownTypes,
			Collection<IFailedAutoResolveRequest> itemsWithNoHandlers,
			IProgressMonitor monitor) throws FileSystemException {
		// With no unknown types no dialog opens and 0 is returned.
		if(unknownTypes.size() == 0){
			return 0;
		}
		else {
	        // The one-element array lets the Runnable hand back the return code; syncExec blocks
	        // this thread until run finishes, so result[0] is set before it is compared.
	        final int[] result = new int[1];
	        context.getDisplay().syncExec(
	            new Runnable() {
	                @Override
					public void run() {
	                	// The dialog is created and opened on the UI thread and lists the
	                	// unknown-type requests.
	                	AutoResolveMergerSelectionDialog dialog = new AutoResolveMergerSelectionDialog(context.getShell(),unknownTypes);
	                	dialog.open();
	                	result[0] = dialog.getReturnCode();
	                }
	            }
	        );
	        // a cancelled dialog cancels the operation
	        if (result[0]==IDialogConstants.CANCEL_ID) {
	        	return 1;
	        } else {
	        	return 0;
	        }
		}
	}

	@Override
	public ChangePropertiesDilemmaHandler getChangePropertiesDilemmaHandler() {
		// Each call returns a new handler that answers 0 for inconsistent line delimiters and
		// keeps the base behaviour for everything else.
		return new ChangePropertiesDilemmaHandler() {
			@Override
			public int inconsistentLineDelimiters(List<? extends IChangePropertiesRequest> inconsistentDelimiters, IProgressMonitor monitor) {
				// inconsistent line delimiters are not reported
				return 0;
			}
		};					
	}
	
	@Override
	public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
		return markAsMergedProblemHandler;
	}
}
