package com.ibm.team.filesystem.ui.changes.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ide.ui.internal.compare.DelegatingSaveableCompareEditorInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.actions.CompareWithAction;
import com.ibm.team.internal.filesystem.ui.util.EditorUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.OperationManager;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Open the shareable corresponding to an {@link ILocalChange} in a
 * compare editor.
 */
public class OpenShareableInCompareAction extends Action {

	private IWorkbenchPage workbenchPage;
	private ISelection selection;
	private ICompareEditorListener listener;
	/**
	 * Editor to reuse, or null to always open a new one.
	 */
	private IReusableEditor editor;

	/**
	 * Create the compare action
	 * @param workbenchPage the workbench page into which to open the editor
	 * @param selection the selection to compare
	 * @param editor the editor to reuse or <code>null</code> to create a new one
	 * @param listener a listener that will be notified when the editor is created
	 */
	public OpenShareableInCompareAction(IWorkbenchPage workbenchPage, ISelection selection, IReusableEditor editor, ICompareEditorListener listener) {
		super();
		this.workbenchPage = workbenchPage;
		this.selection = selection;
		this.editor = editor;
		this.listener = listener;
	}
	
	/**
	 * Create the compare action
	 * @param page the workbench page into which to open the editor
	 * @param selection the selection to compare
	 */
	public OpenShareableInCompareAction(IWorkbenchPage page, ISelection selection) {
		this(page, selection, null, null);
	}

	/**
	 * Only the first element of a StructuredSelection is used. Other selection types and other
	 * first elements are ignored.
	 */
	public void run() {
		if (selection instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection) selection;
			Object firstElement = ss.getFirstElement();
			if (firstElement instanceof ILocalChange) {
				ILocalChange change = (ILocalChange) firstElement;
				if (!isOpenable(change)) {
					return;
				}
				openInEditor(UIContext.createPageContext(workbenchPage.getWorkbenchWindow().getShell(), workbenchPage), change, editor, listener);
			}
		}
	}
	
	/**
	 * Open a compare editor for the given local change in the page of the given context.
	 * No editor and listener are passed, which means that an existing editor is not
	 * necessarily reused.
	 * @param context the UI context for running the operations that compute the compare input
	 * @param change the local change to compare
	 */
	public static void openInEditor(final UIContext context, final ILocalChange change) {
		openInEditor(context, change, null, null);
	}
	
	/**
	 * Open a compare editor for the given local change in the page of the given context,
	 * reusing the given editor when it is neither dirty nor pinned and notifying the
	 * listener of the opened editor.
	 * @param context the UI context for running the operations that compute the compare input
	 * @param change the local change to compare
	 * @param editor the editor to reuse or <code>null</code>
	 * @param listener an optional listener for new editors
	 */
	public static void openInEditor(final UIContext context, final ILocalChange change, final IReusableEditor editor, final ICompareEditorListener listener) {
		// Must be called on the UI thread. Display.getCurrent() returns null elsewhere, and the
		// display is needed to post the editor opening.
		final Display display = Display.getCurrent();
		OperationManager.runOperation(Messages.OpenShareableInCompareAction_0, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// Budget of 100: 85 for building the change, 5 for the resource type and 10 for
				// the share lookup.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				List<IStatus> problemsFound = new ArrayList<IStatus>();
				ConfigurationChange configChange = ConfigurationChangeFactory.createChange(Collections.singletonList(change), true, problemsFound, progress.newChild(85));
				// Problems are forwarded to the operation's collector before the empty-change
				// check, so they are reported even when no editor opens.
				if (!problemsFound.isEmpty()) {
					for (IStatus toReport : problemsFound) {
						problems.reportProblem(toReport);
					}
				}
				if (configChange.getChanges().isEmpty()) {
					return;
				}
				// Only the first change is compared, and it is expected to be a FileChange. Its
				// initial state is the left side.
				final FileChange diff = (FileChange)configChange.getChanges().iterator().next();
				final FileState before = diff.getInitial();
				IShareable after = null;
				String customLabel = null;
				IShareable shareable = change.getShareable();
				// With no shareable, both the right side and its label stay null.
				if (shareable != null) {
					ResourceType resourceType = shareable.getResourceType(progress.newChild(5));
					// isOpenable also admits property changes and creations or deletions of other
					// item kinds, so those still compare against the local shareable.
					if (resourceType == ResourceType.FILE || resourceType == ResourceType.SYMBOLIC_LINK || isOpenable(change)) {
						after = shareable;
						customLabel = CompareWithAction.computeRemoteFilename(after.getLocalPath().getName(), shareable.getShare(progress.newChild(10)).getSharingDescriptor().getConnectionName());
					} else {
						// For any other resource type the right side stays null, and the label is
						// taken from the change's path instead.
						customLabel = CompareWithAction.computeRemoteFilename(change.getPath().getName(), shareable.getShare(progress.newChild(10)).getSharingDescriptor().getConnectionName());
					}
				}
				final IShareable finalShareable = after;
				final String customRightLabel = customLabel;
				// The editor input is built and opened on the UI thread after this operation
				// returns.
				display.asyncExec(new Runnable() {
					public void run() {
						IWorkbenchPage page = context.getPage();
						CompareEditorInput editorInput = DelegatingSaveableCompareEditorInput.createInput(page, finalShareable, before, customRightLabel, false);
						if (editor != null) {
							IEditorReference editorReference = EditorUtils.getEditorReference(editor, page);
							// A dirty or pinned editor is never replaced. A new editor opens
							// beside it.
							if (editorReference.isDirty() || editorReference.isPinned()) {
								OpenInCompareAction.openCompareEditor(editorInput, page);
							} else {
								OpenInCompareAction.openCompareEditor(editorInput, page, editor);
							}
						} else {
							OpenInCompareAction.openCompareEditor(editorInput, page);
						}
						// The listener hears about every opened editor, reused or new. The editor
						// is looked up again by its input.
						if (listener != null) {
							listener.created(editorInput);
							IReusableEditor editor = (IReusableEditor)page.findEditor(editorInput);
							listener.setEditor(editor);
						}
					}
				});

			}

		});
	}
	
	/**
	 * Return whether the local change has a shareable and is a file or symbolic link
	 * change, a property change, a creation or a deletion
	 * @param change the change to check
	 * @return whether the local change can be opened in a compare editor
	 */
	public static boolean isOpenable(ILocalChange change) {
		IShareable shareable = change.getShareable();
		if (shareable == null) {
			return false;
		}
		if (!(change.getTarget() instanceof IFileItemHandle)
				&& !(change.getTarget() instanceof ISymbolicLinkHandle)
				&& !hasPropertyChange(change)
				&& !isCreationOrDeletion(change)) {
			return false;
		}
		return true;
	}

	private static boolean isCreationOrDeletion(ILocalChange change) {
    	// Bit tests on the type flags, so a combined type such as 6 also matches.
    	if ((change.getType() & 4) > 0 ) {
    		return true;
    	} else {
    		if ((change.getType() & 2) > 0 ) {
        		return true;
        	}
    	}
		return false;
	}

	private static boolean hasPropertyChange(ILocalChange change) {
    	// True when bit 0x20 is set, whatever other bits the type carries.
    	if ((change.getType() & 0x20) > 0) {
    		return true;
    	}
		return false;
	}

}
