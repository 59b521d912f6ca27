/*
 * Disconnects the selected shareables from the repository. run may first ask for confirmation,
 * depending on a stored preference, and then enqueues a repository operation that calls unshare.
 * unshare keeps only the shareables that are roots of their share and unshares them together. If
 * any selected shareable was left out, it reports one error after the others are done.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.actions.teamplace.CommonAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUnShareUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class UnShareAction extends CommonAction {

    @Override
    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
    	IShareable[] shareables = extractShareables(selection.toArray());
    	// display warning prompting if they want to disconnect
    	String message;
    	// Picks the plural or singular warning text according to how many shareables the selection
    	// yields.
    	if (shareables.length > 1) {
    		message = Messages.UnShareAction_2;
    	} else {
    		message = Messages.UnShareAction_1;
    	}

    	boolean proceed = true;
    	IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
    	// When the preference is false the dialog is skipped and the disconnect goes ahead
    	// directly.
    	boolean prompt = store.getBoolean("pref_prompt_disconnect_project");
    	if (prompt) {
    		// The "don't ask again" toggle starts unchecked.
    		MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(shell, Messages.UnShareAction_0, message, Messages.UnShareAction_3, false, null, null);
    		if (dialog.getReturnCode() != IDialogConstants.OK_ID) {
    			proceed = false;
    		} else {
    			// Stored only on OK: checking the toggle writes false, so later runs skip the
    			// prompt; Cancel stops the disconnect and leaves the preference unchanged.
    			store.setValue("pref_prompt_disconnect_project", !dialog.getToggleState());
    		}
    	}

    	if (proceed) {
    		final IShareable[] finalShareables = shareables;
    		getOperationRunner().enqueue(Messages.UnShareAction_DisconnectingProjects, new RepositoryOperation() {
    			@Override
    			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
    				unshare(finalShareables, monitor, problems, shell);
    			}
    		});
    	}
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        if (selection instanceof IStructuredSelection) {
        	IShareable[] shareables = extractShareables(((IStructuredSelection) selection).toArray());
            // Enabled when at least one selected element yields a shareable; a non-structured
            // selection leaves the state as it was.
            action.setEnabled(shareables.length > 0);
        }
    }
    
	/**
	 * One progress unit covers the share lookups and 80 the unshare; the rest is never claimed.
	 */
	private void unshare(IShareable[] shareables, IProgressMonitor monitor, IStatusCollector problems, Shell shell) throws FileSystemException, TeamRepositoryException  {
		
    	List<IShare> toUnshareList = new ArrayList<IShare>();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		SubMonitor sp = progress.newChild(1).setWorkRemaining(shareables.length);
		for (IShareable shareable : shareables) {
			IShare share = shareable.getShare(sp.newChild(1));
			IRelativeLocation localPath = shareable.getLocalPath();
			// Equal segment counts mean the shareable's path is the share's own root. For example,
			// with a share at "/proj" (1 segment), the folder "/proj/src" (2 segments) is
			// excluded.
			if (share != null && share.getPath().segmentCount() == localPath.segmentCount()) {
				toUnshareList.add(share);
			}
		}
		
		boolean strict = false;
		
		// strict is false, and the unshare warnings use the unload operation's title.
		IUnshareOperation unshareOp = IOperationFactory.instance.getUnshareOperation(new WarnUnShareUser(shell, Messages.UnLoadAction_UnShareOperationTitle, strict),
		        IRepositoryResolver.EXISTING_SHARED);
		unshareOp.requestUnshareShares(toUnshareList);
		unshareOp.run(progress.newChild(80));
		
		// Every selected shareable that had no share or was not a root makes the list shorter,
		// which yields one generic error after the root shares have been unshared.
		if (toUnshareList.size() != shareables.length) {
			problems.reportProblem(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.UnShareAction_6));
		}
    }
}
