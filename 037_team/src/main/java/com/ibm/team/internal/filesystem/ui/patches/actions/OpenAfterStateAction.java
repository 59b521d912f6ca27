/*
 * Opens an editor on the final (after) state of each selected file change. run adapts the
 * selection to FileChange objects and hands each one's final state to openEditor. openEditor
 * either shows an informational message, when that state is deleted, or queues a repository
 * operation. That operation builds a remote editor input in the background and then opens the
 * editor through context.asyncExec. openEditor is public and static and needs only a UIContext and
 * a FileState.
 */
package com.ibm.team.internal.filesystem.ui.patches.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ui.editor.PartUtil;
import com.ibm.team.filesystem.ui.editor.RemoteFileEditorInput;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenAfterStateAction extends AbstractActionDelegate {

    public OpenAfterStateAction() {
    }

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
    	List<FileChange> changes = AdapterUtil.adaptList(selection.toList(), FileChange.class);
        final UIContext context = getContext();
    	// Each change is handled on its own, so selecting three changes gives three separate
    	// messages or queued opens.
    	for (FileChange next : changes) {
    		final FileState fileState = next.getFinal();
            openEditor(context, fileState);
		}
    }
    
	public static void openEditor(final UIContext context,
			final FileState fileState) {
		// A deleted final state gets only the informational message, and nothing is queued for it.
		if (fileState.isDeleted()) {
    			MessageDialogFactory.showMessage(context.getShell(), IStatus.INFO, 
						Messages.OpenAfterStateAction_0, 
						Messages.OpenAfterStateAction_1);
		} else {
			context.getUserOperationRunner().enqueue(
					Messages.OpenAfterStateAction_2, new RepositoryOperation() {
						@Override
						public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
								throws TeamRepositoryException,
								FileSystemException, OperationFailedException {
							// Building the input takes the progress monitor and may throw
							// repository or file-system exceptions, so it runs inside the queued
							// operation and not on the UI thread.
							final RemoteFileEditorInput editorInput = RemoteFileEditorInput.createInput(fileState, monitor);
							// Opening the editor is UI work, so it is posted with asyncExec. The
							// input is final so that the runnable can capture it.
							context.asyncExec(new Runnable() {

								@Override
								public void run() {
									PartUtil.openEditor(context, editorInput, null, true);
								}});
						}
					});
		}
	}

}
