/*
 * Resolves one unresolved detail of a conflicting versionable change in a port view, either
 * automatically or by asking the user. The action is enabled only for a single unresolved detail
 * node; running it calls mergeChangeDetail, which queues a repository operation. That operation
 * finds the local shareable, reads the matching current local state (text-ness, content type,
 * encoding, line delimiter, property value or link target) from it or, when there is no local
 * copy, from the workspace's item, and dispatches on the node's type to a merge helper. Each
 * helper resolves with the proposed change when the local state already matches the before or
 * after value, and otherwise opens a blocking dialog whose choice is handed to the
 * mark-as-resolved, resolve-with-proposed, compare or set-parent actions. All members are static
 * and pass everything as parameters, so no state is shared between runs.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.LinkInfo;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentTypeChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.EncodingChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ExecutableBitChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.LineDelimiterChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.MoveChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortNodesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PropertyChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.SymbolicLinkChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnIgnorePortChangeDilemmaHandler;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableChange;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This action will try to merge individual detail of a conflicting versionable change.  In certain circumstances it will
 * be able to figure out a way to complete the merge, and in others it will ask the user how to complete.
 */
public class MergeChangeDetailAction extends AbstractPortAction {
	
	/**
	 * Calls the superclass first, then ties enablement to isValidSelection, so the action is
	 * greyed out for anything but one unresolved detail node.
	 */
	@Override
    public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		action.setEnabled(isValidSelection(selection));
    }
	
	/**
	 * The shell argument is not used; the dialogs and follow-up actions get the context's shell
	 * and user operation runner instead.
	 */
	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		mergeChangeDetail(selection, page, getContext().getShell(), getContext().getUserOperationRunner());
    }
	
	/**
	 * True only for a structured selection of exactly one AbstractChangeDetailNode whose
	 * isResolved() is false. An empty selection, two selected nodes, a node of another type or an
	 * already resolved detail all give false.
	 */
	public static boolean isValidSelection(ISelection selection) {
		boolean isValid = false;
		if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            if (ss.size() == 1) {
            	Object object = ss.getFirstElement();
            	if (object instanceof AbstractChangeDetailNode) {
	            	AbstractChangeDetailNode node = (AbstractChangeDetailNode) object;
	            	isValid = !node.isResolved();
            	}
            }
		}
		return isValid;
	}
	
	/**
	 * Entry point that other actions can call directly with their own page, shell and runner. It
	 * returns silently on an invalid selection; otherwise the actual merge runs later inside the
	 * queued repository operation, not on the calling thread.
	 */
	public static void mergeChangeDetail(IStructuredSelection selection, final IWorkbenchPage page, final Shell shell, IOperationRunner runner) {
		if (!isValidSelection(selection)) {
			return;
		}
		
		if (!(selection.getFirstElement() instanceof AbstractChangeDetailNode)) {
			return;
		}
		
		// The selection has been checked to hold exactly one detail node, so the first element is
		// the whole selection.
		final AbstractChangeDetailNode changeDetailNode = (AbstractChangeDetailNode) selection.getFirstElement();
		final VersionableChangeNode versionableChangeNode = changeDetailNode.getParentNode();
		
		// Nothing to merge without a parent versionable change
		if (versionableChangeNode == null) {
			return;
		}
		
		// Captured as finals so the anonymous operation below can use them when the runner
		// executes it later.
		final IWorkspaceConnection workspace = changeDetailNode.getWorkspaceConnection();
		final IComponent component = changeDetailNode.getComponent();
		
		// The job name is built from the detail's change type description, so each queued merge
		// shows which kind of detail it handles.
		runner.enqueue(
				NLS.bind(Messages.MergeChangeDetailAction_MERGE_JOB_NAME, changeDetailNode.getChangeType(true)),
				new RepositoryOperation(workspace.teamRepository()) {
					
					@Override
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
								throws TeamRepositoryException, FileSystemException, OperationFailedException {

						// The 100 units are split as 10 for locating the shareable, 10 for an
						// existence check where one is needed, 1 for reading the current local
						// state and 80 for the merge helper.
						final SubMonitor progress = SubMonitor.convert(monitor, 100);
						// May be null when the versionable has no local copy; every current-state
						// getter below then reads from the workspace's item in the repository
						// instead.
						final IShareable shareable = ComponentSyncUtil.findShareable(workspace.getContextHandle(), component, versionableChangeNode.getVersionable(), progress.newChild(10));
						
						if (changeDetailNode instanceof ContentChangeDetailNode) {
							// The external tool is used only when the name calls for one and a
							// local resource exists to compare against; otherwise the built-in
							// compare editor is used.
							boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(versionableChangeNode.getName());
							if (useExternalCompareTool && (shareable == null || !shareable.exists(progress.newChild(10)))) {
								useExternalCompareTool = false;
							}
							// Text content goes straight to compare, while non-text content first
							// raises a dialog inside mergeContentChange.
							boolean isText = isText(shareable, workspace, component, versionableChangeNode.getVersionableChange(), progress.newChild(1));
							mergeContentChange((ContentChangeDetailNode) changeDetailNode, versionableChangeNode, isText, useExternalCompareTool, page, shell, runner, progress.newChild(80));
						} else if (changeDetailNode instanceof ContentTypeChangeDetailNode) {
							String currentType = getContentType(shareable, workspace, component, versionableChangeNode.getVersionableChange(), progress.newChild(1));
							mergeContentTypeChange((ContentTypeChangeDetailNode) changeDetailNode, versionableChangeNode, currentType, page, shell, runner, progress.newChild(80));
						} else if (changeDetailNode instanceof EncodingChangeDetailNode) {
							String currentEncoding = getCurrentEncoding(shareable, workspace, component, versionableChangeNode.getVersionableChange(), progress.newChild(1));
							mergeEncodingChange((EncodingChangeDetailNode) changeDetailNode, versionableChangeNode, currentEncoding, page, shell, runner, progress.newChild(80));
						} else if (changeDetailNode instanceof ExecutableBitChangeDetailNode) {
							// The executable bit needs no local state, so it is always resolved
							// with the proposed value.
							mergeExecutableBitChange((ExecutableBitChangeDetailNode) changeDetailNode, page, shell, runner);
						} else if (changeDetailNode instanceof LineDelimiterChangeDetailNode) {
							FileLineDelimiter currentDelimiter = getCurrentLineDelimiter(shareable, workspace, component, versionableChangeNode.getVersionableChange(), progress.newChild(1));
							mergeLineDelimiterChange((LineDelimiterChangeDetailNode) changeDetailNode, versionableChangeNode, currentDelimiter, page, shell, runner,  progress.newChild(80));
						} else if (changeDetailNode instanceof MoveChangeDetailNode) {
							// A move cannot be merged against a resource that is not on disk, so
							// this branch hands the whole versionable change to
							// mergeMissingResource instead.
							if (shareable == null || !shareable.exists(progress.newChild(10))) {
								// Resets the budget so the missing-resource merge gets the
								// remaining 80 units, whether or not the existence check took its
								// 10.
								progress.setWorkRemaining(80);
								MergeVersionableChangeAction.mergeMissingResource(versionableChangeNode, page, shell, runner, progress.newChild(80));
								return;
							}
							mergeMoveChange((MoveChangeDetailNode) changeDetailNode, versionableChangeNode, shareable, page, shell, runner, progress.newChild(80));
						} else if (changeDetailNode instanceof PropertyChangeDetailNode) {
							// The property name picks which entry of the local or repository
							// properties is compared.
							String property = ((PropertyChangeDetailNode) changeDetailNode).getPropertyName();
							String currentValue = getCurrentPropertyValue(property, shareable, workspace, component, versionableChangeNode.getVersionableChange(), progress.newChild(1));
							mergePropertyChange((PropertyChangeDetailNode) changeDetailNode, versionableChangeNode, currentValue, page, shell, runner,  progress.newChild(80));
						} else if (changeDetailNode instanceof SymbolicLinkChangeDetailNode) {
							String currentTarget = getCurrentTarget(shareable, workspace, component, versionableChangeNode.getVersionableChange(), progress.newChild(1));
							mergeSymbolicLinkChange((SymbolicLinkChangeDetailNode) changeDetailNode, versionableChangeNode, currentTarget, page, shell, runner, progress.newChild(80));
						}
						
						progress.done();
					}
			
			});
		
	}

	/**
	 * Reads the target from the local file storage's link info when a shareable exists; otherwise
	 * fetches the full item from the workspace configuration of the component. It returns null
	 * when the fetched item is not a symbolic link. Unlike the delimiter, encoding and content
	 * type getters, repository exceptions from the fetch are not caught here and reach the
	 * operation.
	 */
	protected static String getCurrentTarget(IShareable shareable, IWorkspaceConnection workspace, IComponent component, IVersionableChange versionableChange, IProgressMonitor monitor) throws TeamRepositoryException {
		if (shareable != null) {
			LinkInfo linkInfo = CoreShareablesUtil.getFileStorage(shareable).getLinkInfo(monitor);
			return linkInfo.getTarget();
		} else {
			IVersionable item = workspace.configuration(component).fetchCompleteItem(versionableChange.getVersionable(), monitor);
			if (item instanceof ISymbolicLink) {
				ISymbolicLink file = (ISymbolicLink) item;
				return file.getTarget();
			}
		}
		
		return null;
	}

	/**
	 * Returns the named property from the local metadata when there is a shareable, else from the
	 * repository item's user properties. A missing entry comes back as null, which
	 * mergePropertyChange treats as no local value.
	 */
	protected static String getCurrentPropertyValue(String propertyName, IShareable shareable, IWorkspaceConnection workspace, IComponent component, IVersionableChange versionableChange, IProgressMonitor monitor) throws TeamRepositoryException {
		if (shareable != null) {
			IMetadataProperties metadataProperties = shareable.getMetadataProperties(monitor);
			return metadataProperties.getCurrentProperties().get(propertyName);
		} else {
			IVersionable item = workspace.configuration(component).fetchCompleteItem(versionableChange.getVersionable(), monitor);
			return item.getUserProperties().get(propertyName);
		}
	}

	/**
	 * Uses the local file's delimiter when there is a shareable. Otherwise it takes the delimiter
	 * of the repository file's content and falls back to LINE_DELIMITER_NONE when the item is not
	 * a file, is not found, or its component is not in the workspace.
	 */
	protected static FileLineDelimiter getCurrentLineDelimiter(IShareable shareable, IWorkspaceConnection workspace, IComponent component, IVersionableChange versionableChange, IProgressMonitor monitor) throws TeamRepositoryException {
		if (shareable != null) {
			return shareable.getLineDelimiter(monitor);
		} else {
			try {
				IVersionable item = workspace.configuration(component).fetchCompleteItem(versionableChange.getVersionable(), monitor);
				if (item instanceof IFileItem) {
					IFileItem file = (IFileItem) item;
					return file.getContent().getLineDelimiter();
				}
			} catch (ItemNotFoundException e) {
				// nothing to do, we will use LINE_DELIMITER_NONE
			} catch (ComponentNotInWorkspaceException e) {
				// nothing to do, we will use LINE_DELIMITER_NONE
			}
		}
		
		return FileLineDelimiter.LINE_DELIMITER_NONE;
	}
	
	/**
	 * Asks the content examiner registered for the shareable for the local encoding, else reads
	 * the repository content's encoding. Fallbacks return CHARACTER_ENCODING_UNKNOWN, the same
	 * value mergeEncodingChange puts in place of null before or after encodings, so those cases
	 * compare equal.
	 */
	protected static String getCurrentEncoding(IShareable shareable, IWorkspaceConnection workspace, IComponent component, IVersionableChange versionableChange, IProgressMonitor monitor) throws TeamRepositoryException {
		if (shareable != null) {
			IContentExaminer contentExaminer = SharingManager.getInstance().getContentExaminer(shareable);
			return contentExaminer.getEncoding(shareable, monitor);
		} else {
			try {
				IVersionable item = workspace.configuration(component).fetchCompleteItem(versionableChange.getVersionable(), monitor);
				if (item instanceof IFileItem) {
					IFileItem file = (IFileItem) item;
					return file.getContent().getCharacterEncoding();
				}
			} catch (ItemNotFoundException e) {
				// nothing to do, we will use CHARACTER_ENCODING_UNKNOWN
			} catch (ComponentNotInWorkspaceException e) {
				// nothing to do, we will use CHARACTER_ENCODING_UNKNOWN
			}
		}
		
		return IContentProperties.CHARACTER_ENCODING_UNKNOWN;
	}
	
	/**
	 * Returns the local content type when there is a shareable, else the repository file's type.
	 * Non-file items, missing items and components outside the workspace all yield
	 * "application/unknown".
	 */
	protected static String getContentType(IShareable shareable, IWorkspaceConnection workspace, IComponent component, IVersionableChange versionableChange, IProgressMonitor monitor) throws TeamRepositoryException {
		if (shareable != null) {
			return shareable.getContentType(monitor);
		} else {
			try {
				IVersionable item = workspace.configuration(component).fetchCompleteItem(versionableChange.getVersionable(), monitor);
				if (!(item instanceof IFileItem)) {
					return "application/unknown"; //$NON-NLS-1$
				}
				IFileItem file = (IFileItem) item;
				return file.getContentType();
			} catch (ItemNotFoundException e) {
				// nothing to do, we will use the unknown content type
			} catch (ComponentNotInWorkspaceException e) {
				// nothing to do, we will use the unknown content type
			}
		}
		
		return "application/unknown"; //$NON-NLS-1$
	}

	/**
	 * Locally the stored content properties decide. From the repository, a file counts as text
	 * when its content type starts with "text", so "text/plain" is text and "application/unknown"
	 * is not; non-files and fetch failures count as not text.
	 */
	protected static boolean isText(IShareable shareable, IWorkspaceConnection workspace, IComponent component, IVersionableChange versionableChange, IProgressMonitor monitor) throws TeamRepositoryException {
		if (shareable != null) {
			IContentProperties properties = SharingManager.getInstance().getContentExaminer(shareable).findStoredProperties(shareable, monitor);
			return properties.isText();
		} else {
			try {
				IVersionable item = workspace.configuration(component).fetchCompleteItem(versionableChange.getVersionable(), monitor);
				if (!(item instanceof IFileItem)) {
					return false;
				}
				IFileItem file = (IFileItem) item;
				return (file.getContentType().startsWith("text")); //$NON-NLS-1$
			} catch (ItemNotFoundException e) {
				// nothing to do, treated as not text
			} catch (ComponentNotInWorkspaceException e) {
				// nothing to do, treated as not text
			}
		}
		
		return false;
	}

	/**
	 * Shorthand for the common three-way dialog whose first two buttons are labelled ignore and
	 * accept.
	 */
	private static void openConflictDialog(AbstractChangeDetailNode changeDetailNode, final String dialogTitle, final String dialogMsg, IWorkbenchPage page, Shell shell, IOperationRunner runner) {
		openConflictDialog(
				changeDetailNode,
				dialogTitle,
				dialogMsg,
				Messages.MergeChangeDetailAction_MERGE_DIALOG_IGNORE_BUTTON,
				Messages.MergeChangeDetailAction_MERGE_DIALOG_ACCEPT_BUTTON,
				page, shell, runner);
	}

	/**
	 * Shows a blocking dialog with the two given labels plus cancel and acts on the returned
	 * index. Index 0 marks the detail resolved through a handler that warns about ignoring a port
	 * change, index 1 resolves it with the proposed value, and any other code, including closing
	 * the dialog, does nothing. Callers pass custom labels when the accept choice means
	 * overwriting.
	 */
	private static void openConflictDialog(AbstractChangeDetailNode changeDetailNode, final String dialogTitle, final String dialogMsg, 
			String markAsResolvedButton, String resolveWithProposedButton,
			IWorkbenchPage page, Shell shell, IOperationRunner runner) {
		// Called before every dialog in this class so the dialog can wait if needed before it
		// opens.
		DialogUtil.pauseIfNeededBeforeShowingDialog();
		int code = JFaceUtils.showMessageButtonsBlocking(
				dialogTitle, 
				dialogMsg,
				new String [] {
						markAsResolvedButton,
						resolveWithProposedButton,
						Messages.MergeChangeDetailAction_MERGE_DIALOG_CANCEL_BUTTON,
				},
				3, 2);
		
		switch (code) {
		case 0:
			// Mark As Resolved
			MarkChangeDetailAsResolvedAction.markChangeDetailAsResolved(new StructuredSelection(changeDetailNode), new WarnIgnorePortChangeDilemmaHandler(shell), page, shell, runner);
			break;
		case 1:
			// Resolve With Proposed
			ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(changeDetailNode), page, shell, runner);
			break;
		default:
			// Cancel
			break;
		}
	}
	
	/**
	 * Runs an action delegate on the UI thread and blocks the calling operation until it returns.
	 * Nothing happens when the display is already disposed.
	 */
	private static void runActionDelegate(final AbstractActionDelegate actionDelegate, final IStructuredSelection selection, final IWorkbenchPage page, final Shell shell) {
		Display display = shell.getDisplay();
		if (!display.isDisposed()) {
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					// The delegate is initialised and given the selection exactly as a menu would
					// do. A throwaway Action collects its enablement, so run is called only when
					// the delegate itself accepts the selection.
					actionDelegate.init(page.getWorkbenchWindow());
					Action tempAction = new Action() { };
					actionDelegate.selectionChanged(tempAction, selection);
					if (tempAction.isEnabled()) {
						actionDelegate.run(shell, page, selection);
					}
				}
			});
		}
	}
	
	/**
	 * For text content the compare view opens at once. Non-text content first shows a dialog: Open
	 * in Compare continues to the compare view, Overwrite resolves with the proposed content and
	 * returns, and any other code returns with nothing done.
	 */
	private static void mergeContentChange(ContentChangeDetailNode contentChange, VersionableChangeNode versionableChangeNode, boolean isText, boolean useExternalCompareTool, IWorkbenchPage page, Shell shell, IOperationRunner runner, IProgressMonitor monitor) throws FileSystemException {
		boolean openCompare = false;
		if (isText) {
			openCompare = true;
		} else {
			final String dialogTitle = Messages.MergeChangeDetailAction_CONTENT_NOT_TEXT_DIALOG_TITLE;
			// The message differs depending on whether the compare would open in the external
			// tool, and names the versionable either way.
			final String dialogMessage = useExternalCompareTool ? NLS.bind(Messages.MergeChangeDetailAction_CONTENT_NOT_TEXT_DIALOG_MESSAGE_EXTERNAL_COMPARE, versionableChangeNode.getName()) : NLS.bind(Messages.MergeChangeDetailAction_CONTENT_NOT_TEXT_DIALOG_MESSAGE, versionableChangeNode.getName());
			final String openInCompareButton = Messages.MergeChangeDetailAction_MERGE_DIALOG_OPEN_IN_COMPARE_BUTTON;
			final String overwriteButton = Messages.MergeChangeDetailAction_MERGE_DIALOG_OVERWRITE_BUTTON;
			DialogUtil.pauseIfNeededBeforeShowingDialog();
			int code = JFaceUtils.showMessageButtonsBlocking(
					dialogTitle, 
					dialogMessage,
					new String [] {
							openInCompareButton,
							overwriteButton,				
							Messages.MergeChangeDetailAction_MERGE_DIALOG_CANCEL_BUTTON
					},
					3, 2);
			switch(code) {
			case 0:
				// Open in Compare
				openCompare = true;
				break;
			case 1:
				// Overwrite with the proposed content
				ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(contentChange), false, page, shell, runner);
				return;
			default:
				return;
			}
		}
		if (openCompare) {
			// Picks the external or built-in compare delegate from the flag computed in the
			// operation; runActionDelegate then decides through the delegate's own enablement
			// whether it actually runs.
			AbstractActionDelegate actionDelegate = useExternalCompareTool ? new OpenVersionableChangeInExternalCompareAction() : new OpenVersionableChangeInCompareEditorAction();
			runActionDelegate(actionDelegate, new StructuredSelection(contentChange), page, shell);
			return;
		}
	}

	/**
	 * Resolves automatically when the local type already equals either side of the change. For
	 * example, with before "text/plain", after "text/xml" and local "text/xml", the change is
	 * accepted; with local "application/unknown" the conflict dialog opens.
	 */
	private static void mergeContentTypeChange(ContentTypeChangeDetailNode contentTypeChange, VersionableChangeNode versionableChangeNode, String currentType, IWorkbenchPage page, Shell shell, IOperationRunner runner, IProgressMonitor monitor) throws FileSystemException {
		String beforeType = contentTypeChange.getContentTypeChangeDetail().getBeforeType();
		String afterType = contentTypeChange.getContentTypeChangeDetail().getAfterType();
		if (beforeType.equals(currentType) || afterType.equals(currentType)) {
			ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(contentTypeChange), page, shell, runner);
			return;
		}
		
		final String dialogTitle = Messages.MergeChangeDetailAction_MERGE_CONTENT_TYPE_DIALOG_TITLE;
		// Message arguments in order: versionable type, name, before, after, then current type.
		final String dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MERGE_CONTENT_TYPE_DIALOG_MESSAGE, new String[] {
				versionableChangeNode.getVersionableType(false),
				versionableChangeNode.getName(),
				beforeType,
				afterType,
				currentType
		});
		openConflictDialog(contentTypeChange, dialogTitle, dialogMsg, page, shell, runner);
	}

	/**
	 * Same rule as content type: a local encoding equal to the before or after encoding is
	 * resolved with the proposed change, anything else asks the user.
	 */
	private static void mergeEncodingChange(EncodingChangeDetailNode encodingChange, VersionableChangeNode versionableChangeNode, String currentEncoding, IWorkbenchPage page, Shell shell, IOperationRunner runner, IProgressMonitor monitor) throws FileSystemException {
		String beforeEncoding = encodingChange.getEncodingChangeDetail().getBeforeCharacterEncoding();
		// Null encodings in the change detail become CHARACTER_ENCODING_UNKNOWN so the equals
		// checks work and the dialog shows the unknown value rather than null.
		if (beforeEncoding == null) {
			beforeEncoding = IContentProperties.CHARACTER_ENCODING_UNKNOWN;
		}
		String afterEncoding = encodingChange.getEncodingChangeDetail().getAfterCharacterEncoding();
		if (afterEncoding == null) {
			afterEncoding = IContentProperties.CHARACTER_ENCODING_UNKNOWN;
		}

		if (beforeEncoding.equals(currentEncoding) || afterEncoding.equals(currentEncoding)) {
			ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(encodingChange), page, shell, runner);
			return;
		}
		
		final String dialogTitle = Messages.MergeChangeDetailAction_MERGE_ENCODING_DIALOG_TITLE;
		final String dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MERGE_ENCODING_DIALOG_MESSAGE, new String[] {
				versionableChangeNode.getVersionableType(false),
				versionableChangeNode.getName(),
				beforeEncoding,
				afterEncoding,
				currentEncoding
		});
		openConflictDialog(encodingChange, dialogTitle, dialogMsg, page, shell, runner);
	}

	private static void mergeExecutableBitChange(ExecutableBitChangeDetailNode executableBitChange, IWorkbenchPage page, Shell shell, IOperationRunner runner) {
		ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(executableBitChange), page, shell, runner);
	}
	
	/**
	 * If the local delimiter equals either the before or after delimiter, the change is accepted.
	 * For example, a change from LF to CRLF applied to a local file that is already LF or CRLF
	 * needs no question, while a local file with another delimiter opens the dialog.
	 */
	private static void mergeLineDelimiterChange(LineDelimiterChangeDetailNode lineDelimiterChange, VersionableChangeNode versionableChangeNode, FileLineDelimiter currentLineDelimiter, IWorkbenchPage page, Shell shell, IOperationRunner runner, IProgressMonitor monitor) throws FileSystemException {
		FileLineDelimiter beforeLineDelimiter = lineDelimiterChange.getLineDelimiterChangeDetail().getBeforeLineDelimiter();
		FileLineDelimiter afterLineDelimiter = lineDelimiterChange.getLineDelimiterChangeDetail().getAfterLineDelimiter();
		if (beforeLineDelimiter.equals(currentLineDelimiter) || afterLineDelimiter.equals(currentLineDelimiter)) {
			ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(lineDelimiterChange), page, shell, runner);
			return;
		}
		
		final String dialogTitle = Messages.MergeChangeDetailAction_MERGE_LINE_DELIMITER_DIALOG_TITLE;
		// Each delimiter is shown by its toString() form in the message.
		final String dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MERGE_LINE_DELIMITER_DIALOG_MESSAGE, new String[] {
				versionableChangeNode.getVersionableType(false),
				versionableChangeNode.getName(),
				beforeLineDelimiter.toString(),
				afterLineDelimiter.toString(),
				currentLineDelimiter.toString()
		});
		openConflictDialog(lineDelimiterChange, dialogTitle, dialogMsg, page, shell, runner);
	}

	/**
	 * Splits into a rename-only path and a move path, each of which checks for a name clash at the
	 * destination, then resolves automatically or asks. The shareable must be non-null and exist
	 * locally, which the caller checks before getting here.
	 */
	private static void mergeMoveChange(final MoveChangeDetailNode moveChange, final VersionableChangeNode versionableChangeNode, final IShareable shareable, final IWorkbenchPage page, final Shell shell, final IOperationRunner runner, final IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		final IVersionableHandle versionable = versionableChangeNode.getVersionable();
		final String versionableType = versionableChangeNode.getVersionableType(false);
		// The name on disk now, which may differ from both the before and the after name of the
		// change.
		final String localName = shareable.getFullPath().getName();
		final String versionableName = versionableChangeNode.getName();
		final String beforeName = moveChange.getBeforeName();
		final String afterName = moveChange.getAfterName();
		
		// Rename without move: the item stays in its current local parent, so only the new name
		// there can clash.
		if (moveChange.isRename() && !moveChange.isMove()) {
			// Check if rename target conflicts with existing resource
			if (!afterName.equals(localName)) {
				// Builds the renamed location as a sibling of the local resource. For example,
				// renaming a.txt to b.txt when b.txt already exists in the same local folder
				// raises the rename conflict dialog with an overwrite choice.
				IRelativeLocation renamedLocation = shareable.getLocalPath().getParent().append(afterName);
				IShareable shareableAtRenameLocation = shareable.getSandbox().findShareable(renamedLocation, ResourceType.getResourceType(versionable));
				// The existence check takes the whole budget, so the work left is zeroed on the
				// conflict path.
				if (shareableAtRenameLocation != null && shareableAtRenameLocation.exists(progress.newChild(100))) {
					String dialogTitle = Messages.MergeChangeDetailAction_RENAME_CONFLICT_DIALOG_TITLE;
					String dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_RENAME_CONFLICT_DIALOG_MSG, new String[] {
							versionableChangeNode.getVersionableType(false),
							versionableName,
							afterName
					});
					
					String overwriteButton = Messages.MergeChangeDetailAction_MOVE_CONFLICT_OVERWRITE_BUTTON;
					openConflictDialog(moveChange, dialogTitle, dialogMsg, Messages.MergeChangeDetailAction_MERGE_DIALOG_IGNORE_BUTTON, overwriteButton, page, shell, runner);
					progress.setWorkRemaining(0);
					return;
				}
			}
			
			// No clash at the new name, and the local name already matches one side of the rename,
			// so the rename is applied without asking.
			if (beforeName.equals(localName) || afterName.equals(localName)) {
				ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(moveChange), page, shell, runner);
				return;
			}
			
			// The local name differs from both sides, so the user chooses between keeping it,
			// accepting the proposed name or cancelling.
			String dialogTitle = Messages.MergeChangeDetailAction_MERGE_RENAME_DIALOG_TITLE;
			String dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MERGE_RENAME_DIALOG_MESSAGE, new String[] {
					versionableType,
					versionableName,
					beforeName,
					afterName,
					localName
			});
			openConflictDialog(moveChange, dialogTitle, dialogMsg, page, shell, runner);
			progress.setWorkRemaining(0);
			return;
		}
		
		// Move path. The current parent is compared by item id with the change's before and after
		// parents.
		if (moveChange.isMove()) {
			
			IShareable currentParentShareable = CoreShareablesUtil.getParent(shareable);
			IVersionableHandle currentParent = null;
			// When the local parent shareable cannot be found, the parent is read from the
			// repository's complete state of the versionable instead.
			if (currentParentShareable == null) {
				IVersionable fullVersionable = SCMPlatform.getWorkspaceManager(versionableChangeNode.getRepository()).versionableManager().fetchCompleteState(versionable, progress.newChild(25));
				currentParent = fullVersionable.getParent();
			} else {
				currentParent = currentParentShareable.getVersionable(progress.newChild(25));
			}
			
			IFolderHandle beforeParent = moveChange.getBeforeParent();
			IFolderHandle afterParent = moveChange.getAfterParent();
	
			// Looks for the destination folder in the local sandbox; the collision and parent
			// checks below run only when it exists on disk.
			IShareable moveDestinationFolder = ComponentSyncUtil.findShareable(moveChange.getWorkspaceConnection().getContextHandle(), moveChange.getComponent(), afterParent, progress.newChild(25));
			if (moveDestinationFolder != null && moveDestinationFolder.exists(progress.newChild(25))) {
				progress.setWorkRemaining(50);
				
				// Check if destination contains versionable with same name
				if (moveDestinationFolder != null) {
					// The candidate location is the destination folder plus the after name when
					// the change also renames, otherwise plus the current local name.
					IRelativeLocation proposedMoveAndRenameLocation = moveDestinationFolder.getLocalPath().append(moveChange.isRename() ? afterName : localName);
					
					IShareable shareableAtMoveDestination = shareable.getSandbox().findShareable(proposedMoveAndRenameLocation, ResourceType.getResourceType(versionable));
					if (shareableAtMoveDestination != null && shareableAtMoveDestination.exists(progress.newChild(25))) {
						IVersionableHandle versionableAtMoveDestination = shareableAtMoveDestination.getVersionable(progress.newChild(25));
						// Only a different item at that spot is a conflict; finding this same item
						// there already, by item id, does not stop the move.
						if (versionableAtMoveDestination != null && !versionableAtMoveDestination.sameItemId(versionable)) {
							String dialogTitle = Messages.MergeChangeDetailAction_MOVE_CONFLICT_DIALOG_TITLE;
							// The destination path from getAfterPath(true) is shown rooted with a
							// leading slash.
							String afterParentPathAndName = "/" + moveChange.getAfterPath(true); //$NON-NLS-1$
							String dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MOVE_CONFLICT_DIALOG_MESSAGE, new String[] {
									versionableChangeNode.getVersionableType(false),
									versionableName,
									afterParentPathAndName
							});
							String overwriteButton = Messages.MergeChangeDetailAction_MOVE_CONFLICT_OVERWRITE_BUTTON;
							
							openConflictDialog(moveChange, dialogTitle, dialogMsg, Messages.MergeChangeDetailAction_MERGE_DIALOG_IGNORE_BUTTON, overwriteButton, page, shell, runner);
							progress.setWorkRemaining(0);
							return;
						}
					}
				}
				
				boolean canResolveWithProposed = false;
				// The item was moved locally to a third folder that is neither the before nor the
				// after parent, so the user decides.
				if (!beforeParent.sameItemId(currentParent) && !afterParent.sameItemId(currentParent)) {
					String currentPathAndName = shareable.getLocalPath().toString();
					String beforeParentPathAndName = "/" + moveChange.getBeforePath(true); //$NON-NLS-1$
					String afterParentPathAndName = "/" + moveChange.getAfterPath(true); //$NON-NLS-1$
					
					String dialogTitle = Messages.MergeChangeDetailAction_MERGE_MOVE_DIALOG_TITLE;
					String dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MERGE_MOVE_DIALOG_MESSAGE, new String[] {
							versionableType,
							localName,
							beforeParentPathAndName,
							afterParentPathAndName,
							currentPathAndName
					});
					openConflictDialog(moveChange, dialogTitle, dialogMsg, page, shell, runner);
					progress.setWorkRemaining(0);
					return;
				}

				if (moveChange.isRename() && beforeName.equals(localName) || afterName.equals(localName)) {
					canResolveWithProposed = true;
				} else {
					canResolveWithProposed = true;
				}
				
				// Here the current parent matches the before or after parent and the destination
				// has no clashing item, so the move is resolved with the proposed change.
				if (canResolveWithProposed) {
					ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(moveChange), page, shell, runner);
					return;
				}
			}
			
			// The move destination is not available locally, so we report this
			if (moveChange.isDependentOnMoveTargetResolution()) {
				String dialogTitle = Messages.MergeChangeDetailAction_DEPENDS_ON_MOVE_DESTINATION_RESOLUTION_DIALOG_TITLE;
				String dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_DEPENDS_ON_MOVE_DESTINATION_RESOLUTION_DIALOG_MSG,
						new String[] {
								versionableChangeNode.getVersionableType(false),
								versionableChangeNode.getName(),
								moveChange.getAfterPath(false)
				});
				DialogUtil.pauseIfNeededBeforeShowingDialog();
				JFaceUtils.showMessageBlocking(
						dialogTitle, 
						dialogMsg,
						2);
				progress.setWorkRemaining(0);
				return;
			}
			
			// Otherwise the user can ignore the move, pick a new parent folder or cancel. The
			// basic message is replaced by one naming the destination path unless getAfterPath
			// returns the missing-folder label.
			String dialogTitle = Messages.MergeChangeDetailAction_MOVE_DESTINATION_MISSING_DIALOG_TITLE;
			String dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MOVE_DESTINATION_MISSING_DIALOG_BASIC_MESSAGE,
					versionableChangeNode.getVersionableType(false), versionableChangeNode.getName());
			String afterPath = moveChange.getAfterPath(false);
			if (!afterPath.equals(PortNodesUtil.MISSING_FOLDER_LABEL)) {
				dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MOVE_DESTINATION_MISSING_DIALOG_MESSAGE,
						new String[] {
							versionableChangeNode.getVersionableType(false),
							versionableChangeNode.getName(),
							afterPath
						});
			}
			String setParentFolderButton = Messages.MergeChangeDetailAction_SET_PARENT_FOLDER_BUTTON;
			
			DialogUtil.pauseIfNeededBeforeShowingDialog();
			int code = JFaceUtils.showMessageButtonsBlocking(
					dialogTitle, 
					dialogMsg,
					new String [] {
							Messages.MergeChangeDetailAction_MERGE_DIALOG_IGNORE_BUTTON,
							setParentFolderButton,
							Messages.MergeChangeDetailAction_MERGE_DIALOG_CANCEL_BUTTON
					},
					3, 2);
			switch(code) {
			case 0:
				// Mark As Resolved
				MarkChangeDetailAsResolvedAction.markChangeDetailAsResolved(new StructuredSelection(moveChange), new WarnIgnorePortChangeDilemmaHandler(shell), page, shell, runner);
				break;
			case 1:
				// Set Parent Folder
				SetVersionableChangeParentFolderAction.reparentVersionableChange(new StructuredSelection(versionableChangeNode), shell, runner);
				break;
			default:
				// Cancel
				break;
			}
			progress.setWorkRemaining(0);
			return;
		}

	}
	
	/**
	 * Builds single-line, shortened strings for the dialog but compares the full values. Modified,
	 * added and deleted properties each have their own automatic resolution rule; when none
	 * applies a four-button dialog offers ignore, accept or delete, compare, or cancel.
	 */
	private static void mergePropertyChange(PropertyChangeDetailNode propertyChange, VersionableChangeNode versionableChangeNode, String currentValueFull, IWorkbenchPage page, Shell shell, IOperationRunner runner, IProgressMonitor monitor) throws FileSystemException {
		String ignoreButton = Messages.MergeChangeDetailAction_MERGE_DIALOG_IGNORE_BUTTON;
		String acceptButton = Messages.MergeChangeDetailAction_MERGE_DIALOG_ACCEPT_BUTTON;
		String openInCompareButton = Messages.MergeChangeDetailAction_MERGE_DIALOG_OPEN_IN_COMPARE_BUTTON;
		String cancelButton = Messages.MergeChangeDetailAction_MERGE_DIALOG_CANCEL_BUTTON;

		// truncate property change in the message should it be overly long
		String truncTag0 = "(\\r\\n|\\r|\\n)"; //$NON-NLS-1$
		String truncTag1 = " "; //$NON-NLS-1$
		String propertyNameTruncated = propertyChange.getPropertyName(propertyChange.getDefaultMaxPropertyNameLength());
		if (propertyNameTruncated != null) propertyNameTruncated = propertyNameTruncated.replaceAll(truncTag0, truncTag1);
		String currentValueTruncated = currentValueFull;
		int length = propertyChange.getDefaultMaxPropertyValueLength();
		// A negative maximum length turns truncation off. For example, with a maximum of 50 and an
		// 80-character local value, the first 50 characters are bound into the truncated-text
		// message. A value that is not shortened keeps its line breaks.
		if (currentValueTruncated != null && length >= 0 && (currentValueTruncated.length() > length) ) {
			currentValueTruncated = NLS.bind(Messages.MergeChangeDetailAction_PROPERTY_VALUE_TRUNCATED_TEXT, currentValueTruncated.substring(0, length)).replaceAll(truncTag0, truncTag1);
		}
		String beforeValueFull = propertyChange.getBeforeValue();
		String beforeValueTruncated = propertyChange.getBeforeValue(propertyChange.getDefaultMaxPropertyValueLength());
		if (beforeValueTruncated != null) beforeValueTruncated = beforeValueTruncated.replaceAll(truncTag0, truncTag1);
		String afterValueFull = propertyChange.getAfterValue();
		String afterValueTruncated = propertyChange.getAfterValue(propertyChange.getDefaultMaxPropertyValueLength());
		if (afterValueTruncated != null) afterValueTruncated = afterValueTruncated.replaceAll(truncTag0, truncTag1);

		String dialogTitle = Messages.MergeChangeDetailAction_MERGE_PROPERTY_CHANGE_DIALOG_TITLE;
		String dialogMsg = null;

		// A modified property is accepted without asking when a local value exists and equals
		// either the old or new value. A null local value gets its own message without a
		// current-value slot.
		if (propertyChange.isModified()) {
			if ((currentValueFull != null) && (beforeValueFull.equals(currentValueFull) || afterValueFull.equals(currentValueFull))) {
				ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(propertyChange), page, shell, runner);
				return;
			}
			
			if (currentValueFull == null) {
				dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MERGE_PROPERTY_MODIFIED_NO_LOCAL_DIALOG_MESSAGE, new String[] {
						versionableChangeNode.getVersionableType(false),
						versionableChangeNode.getName(),
						propertyNameTruncated,
						beforeValueTruncated,
						afterValueTruncated
					});
			} else {
				dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MERGE_PROPERTY_MODIFIED_DIALOG_MESSAGE, new String[] {
						versionableChangeNode.getVersionableType(false),
						versionableChangeNode.getName(),
						propertyNameTruncated,
						beforeValueTruncated,
						afterValueTruncated,
						currentValueTruncated
					});
			}
		} else if (propertyChange.isAdded()) {
			// An added property is accepted when it is absent locally or already has the added
			// value.
			if ((currentValueFull == null) || afterValueFull.equals(currentValueFull)) {
				ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(propertyChange), page, shell, runner);
				return;
			}
			
			dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MERGE_PROPERTY_ADD_DIALOG_MESSAGE, new String[] {
					versionableChangeNode.getVersionableType(false),
					versionableChangeNode.getName(),
					propertyNameTruncated,
					afterValueTruncated,
					currentValueTruncated
				});
			
		} else if (propertyChange.isDeleted()) {
			// A deleted property is accepted when it is already gone locally or still has the
			// value being deleted.
			if ((currentValueFull == null) || beforeValueFull.equals(currentValueFull)) {
				ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(propertyChange), page, shell, runner);
				return;
			}
			
			dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MERGE_PROPERTY_DELETE_DIALOG_MESSAGE, new String[] {
					versionableChangeNode.getVersionableType(false),
					versionableChangeNode.getName(),
					propertyNameTruncated,
					beforeValueTruncated,
					currentValueTruncated
				});
			
			// For a deleted property, the accept button is labelled as delete
			acceptButton = Messages.MergeChangeDetailAction_MERGE_DIALOG_DELETE_BUTTON;
		}
		
		// No message means the detail was none of modified, added or deleted, and it is resolved
		// with the proposed change without asking.
		if (dialogMsg == null) {
			ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(propertyChange), page, shell, runner);
			return;
		}

		DialogUtil.pauseIfNeededBeforeShowingDialog();
		// Ignore, Accept, Open In Compare, Cancel
		int code = JFaceUtils.showMessageButtonsBlocking(
				dialogTitle, 
				dialogMsg,
				new String [] {
						ignoreButton,
						acceptButton,
						openInCompareButton,
						cancelButton
				},
				3, 3);
		
		// Codes 0 to 2 map to the first three buttons in order; any other code, including closing
		// the dialog, cancels.
		switch (code) {
		case 0:
			// Ignore
			MarkChangeDetailAsResolvedAction.markChangeDetailAsResolved(new StructuredSelection(propertyChange), new WarnIgnorePortChangeDilemmaHandler(shell), page, shell, runner);
			break;
		case 1:
			// Accept or Delete
			ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(propertyChange), page, shell, runner);
			break;
		case 2:
			// Open In Compare
			OpenPropertyChangeInCompareEditorAction.openPropertyCompareDialog(propertyChange, false, page, shell, runner);
			break;
		default:
			// Cancel
			break;
		}
	}
	
	/**
	 * Accepts the change when the local link target equals the before or after target. When the
	 * current target is null, because the item is not a symbolic link, neither equals check
	 * matches and the conflict dialog opens.
	 */
	private static void mergeSymbolicLinkChange(SymbolicLinkChangeDetailNode symbolicLinkChange, VersionableChangeNode versionableChangeNode, String currentTarget, IWorkbenchPage page, Shell shell, IOperationRunner runner, IProgressMonitor monitor) throws TeamRepositoryException {
		String beforeTarget = symbolicLinkChange.getSymbolicLinkChangeDetail().getBeforeTarget();
		String afterTarget = symbolicLinkChange.getSymbolicLinkChangeDetail().getAfterTarget();
		if (beforeTarget.equals(currentTarget) || afterTarget.equals(currentTarget)) {
			ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(new StructuredSelection(symbolicLinkChange), page, shell, runner);
			return;
		}
		
		final String dialogTitle = Messages.MergeChangeDetailAction_MERGE_SYMBOLIC_LINK_DIALOG_TITLE;
		// Message arguments in order: versionable type, name, before target, after target, then
		// current target.
		final String dialogMsg = NLS.bind(Messages.MergeChangeDetailAction_MERGE_SYMBOLIC_LINK_DIALOG_MESSAGE, new String[] {
				versionableChangeNode.getVersionableType(false),
				versionableChangeNode.getName(),
				beforeTarget,
				afterTarget,
				currentTarget
		});
		openConflictDialog(symbolicLinkChange, dialogTitle, dialogMsg, page, shell, runner);
	}
	
}
