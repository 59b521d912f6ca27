/*
 * Shows one patch operation, taken from the first selected PatchOpHandle, against a local copy of
 * the file it targets. Inside a queued repository operation it first picks a local shareable for
 * the operation's path. Depending on the operation's type, it then derives a "right" state (plus
 * an ancestor state for file state changes) or, failing that, the raw hunk. A right state goes to
 * an external compare tool when ExternalCompareToolUtils asks for one for that file name, and
 * otherwise to a compare editor input. A hunk alone always goes to a compare editor. UI work is
 * posted through context.asyncExec, and when nothing can be shown, a message chosen by operation
 * type is displayed instead.
 */
package com.ibm.team.internal.filesystem.ui.patches.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.ide.ui.internal.compare.DelegatingSaveableCompareEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.compare.Open3WayMergeInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenShareableInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.core.internal.patches.AbstractStateChangeOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.ApplyHunkOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.ClearFileContentsOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.CreateEmptyFileOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.CreateFolderOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.DeleteLinkOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchResult;
import com.ibm.team.filesystem.rcp.core.internal.patches.FileStateFactory;
import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;
import com.ibm.team.filesystem.rcp.core.internal.patches.MovableResource;
import com.ibm.team.filesystem.rcp.core.internal.patches.MoveFileOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.PropertyDelta;
import com.ibm.team.filesystem.rcp.core.internal.streams.PatchResultInputStreamProvider;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenHunkAction extends AbstractActionDelegate {

	/**
	 * Preference key. While its stored boolean is true, an explanatory dialog follows every
	 * compare editor opened by this action. Pressing OK with the toggle ticked stores false.
	 */
	protected static final String PREF_EXPLAIN_HUNK = OpenHunkAction.class.getName() + ".explain_hunk"; //$NON-NLS-1$

	public OpenHunkAction() {
	}
	
	@Override
	public void run(Shell shell, IWorkbenchPage page,
			IStructuredSelection selection) {
		// Only the first selected element is used, and it is cast unchecked, so the selection must
		// start with a PatchOpHandle.
		final PatchOpHandle hunk = (PatchOpHandle) selection.getFirstElement();
		final UIContext context = getContext();
		getOperationRunner().enqueue(Messages.OpenHunkAction_0, new RepositoryOperation() {
			
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, FileSystemException,
					OperationFailedException {

				// Of the 100 units, 20 go to the shareable lookup and 5 to each shareable's type
				// query.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				VersionablePath versionablePath = hunk.getFilePath();
				
				// figure out the shareable we want to use
				Collection<IShareable> shareables = CoreShareablesUtil.getShareablesFor(versionablePath, progress.newChild(20));
				IShareable shareable = null;
				// One path may be mapped at several local locations. The first shareable whose
				// type is unknown (null), a file or a symbolic link is taken, and folders are
				// passed over.
				for (IShareable s : shareables) {
					ResourceType resourceType = s.getResourceType(progress.newChild(5));
					if (resourceType == null || resourceType == ResourceType.FILE || resourceType == ResourceType.SYMBOLIC_LINK) {
						shareable = s;
						break;
					}
				}
				// With no suitable local shareable the operation ends silently, without an editor
				// or a message.
				if (shareable == null) {
					return;
				}
				
				PatchOp patchOp = hunk.getOp();
				SubMonitor sub = SubMonitor.convert(monitor, 100);
				Hunk theHunk = null;
				FileState rightState = null;
				FileState ancestorState = null;
				
				IFileSystemOperation operation = null;
				CompareEditorInput input = null;
				// A patch that resolves against the local file without rejects yields a right
				// state: the local state carrying the patched contents. A conflict, a file-system
				// error or any rejects leave rightState null, and then only the hunk itself is
				// fetched for display.
				if (patchOp instanceof ApplyHunkOp) {
					ApplyHunkOp ah = (ApplyHunkOp)patchOp;
					// with a local versionable, it should be able to come up with the resolved result
					try {
						FilePatchResult result = ah.computeResolve(MovableResource.create(shareable), sub.newChild(80));
						if (!result.hasRejects()) {
							FileState beforeState = FileStateFactory.create(shareable, sub.newChild(5));
							rightState = createRightState(beforeState, result);
						} 
					} catch (PatchConflictException e) {
						// conflict means we'll show the hunk only
					} catch (FileSystemException e) {
						// fall back to hunk
					}
					if (rightState == null) {
						theHunk = ah.getHunk(sub.newChild(20));
					}
				} else if (patchOp instanceof AbstractStateChangeOp)  {
					AbstractStateChangeOp stateChange = (AbstractStateChangeOp) patchOp;
					IItemType itemType = stateChange.getItemType();
					FileState currentState = FileStateFactory.create(shareable, sub.newChild(20));
					if (itemType != null && itemType.equals(IFileItem.ITEM_TYPE)) {
						ancestorState = stateChange.getBeforeState(currentState, sub.newChild(40));
						rightState = stateChange.getAfterState(currentState, sub.newChild(40));
					} else if (itemType != null && itemType.equals(ISymbolicLink.ITEM_TYPE)) {
						// if we have a state change of a symbolic link, make one up on the fly
						String target;
						boolean isDirectoryLink;
						
						// For example, a link whose only change is a property keeps its local
						// target and directory flag. Any other link change takes both values from
						// the operation's after state.
						if (stateChange.isPropertyChangeOnly()) {
							// property change, so link did not change
							target = currentState.getTarget();
							isDirectoryLink = currentState.isDirectoryLink();
						} else {
							// link change, so change the target/isDirectory
							target = stateChange.getAfterLinkTarget(sub.newChild(1));
							isDirectoryLink = stateChange.getAfterLinkIsDirectory(sub.newChild(1));
						}
						PropertyDelta delta = stateChange.getPropertyDelta(sub.newChild(1));
						Map<String, String> currentProperties = currentState.getProperties();
						// The after properties are the operation's property delta applied to the
						// current local properties.
						Map<String, String> afterProperties = delta.applyToLocal(currentProperties);

						
						rightState = FileState.create(currentState.getPath(), currentState.getTimestamp(), 
								currentState.getContents(), 
								currentState.isDeleted(), afterProperties, stateChange.getAfterState(),
								target, isDirectoryLink);
						
					} else if (itemType != null && itemType.equals(IFolder.ITEM_TYPE)) {
						PropertyDelta delta = stateChange.getPropertyDelta(sub.newChild(1));
						Map<String, String> currentProperties = currentState.getProperties();
						Map<String, String> afterProperties = delta.applyToLocal(currentProperties);
						
						rightState = FileState.create(currentState.getPath(), currentState.getTimestamp(), 
								currentState.isDeleted(), afterProperties, stateChange.getAfterState());
					}
				} else if (patchOp instanceof DeleteLinkOp) {
					// The right state keeps the local path, timestamp, metadata, properties and
					// external links, but with empty contents. Its deleted flag and state id come
					// from the operation's after state, and its encoding comes from the JVM's
					// file.encoding system property.
					DeleteLinkOp stateChange = (DeleteLinkOp) patchOp;
					FileState currentState = FileStateFactory.create(shareable, sub.newChild(20));
					String encoding = System.getProperty("file.encoding"); //$NON-NLS-1$
					rightState = FileState.create(currentState.getPath(), currentState.getTimestamp(), 
							EmptyInputStreamProvider.getDefault(), currentState.isExectuable(), currentState.getContentType(), currentState.getLineDelimiter(),
							currentState.isTextType(), encoding,
							stateChange.getAfterState().isDeleted(), currentState.getProperties(), stateChange.getAfterState(),
							currentState.getExternalLinks());
				}
				
				// At most one of rightState and theHunk is set, because theHunk is fetched only
				// when rightState stayed null.
				if (rightState != null) {
					// See if it's a known extension type that needs to go to external diff/merge
					boolean useExternalCompareTool = ExternalCompareToolUtils
							.shouldUseExternalCompareTool(rightState.getPath().getName());
					
					if (useExternalCompareTool) {
						// Prepare a 2-way or 3-way external compare operation
						OpenInExternalCompareAction.ExternalCommandLinePreference externalCommandLinePreference = ancestorState != null
								? OpenInExternalCompareAction.get3WayCommandLine()
								: OpenInExternalCompareAction.get2WayLocalCompareCommandLine();
						
						final String commandLine = externalCommandLinePreference.getCommandLine();
						// Prompt for an external tool first if necessary
						if (commandLine == null) {
							// With no command line configured, the preference dialog is opened on
							// the UI thread and the action returns without opening anything. The
							// user has to run it again after configuring a tool.
							final Shell shell = context.getShell();
							SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
								public void run() {
									// don't bother if the shell has been closed already
									if (!shell.isDisposed()) {
										externalCommandLinePreference.openPreferenceDialog(shell, null);
									}
								}
							});
							return;
						}
						if (ancestorState != null) {
							operation = 
									new Open3WayMergeInExternalCompareOperation(shareable, rightState, ancestorState, 
											commandLine,
											new WarnOpenInExternalCompare(context));
						} else {
							operation = new OpenShareableInExternalCompareOperation(commandLine, shareable, 
									rightState, new WarnOpenInExternalCompare(context));
						}
					} else {
						// Prepare a CompareEditorInput
						input = DelegatingSaveableCompareEditorInput.createInput(page, shareable, ancestorState, rightState, false);
					}
				} else if (theHunk != null) {
					// With only a hunk available, the compare editor shows that hunk against the
					// local shareable.
					input = DelegatingSaveableCompareEditorInput.createInput(page, shareable, theHunk);
				}
				
				// The external compare operation runs right here inside the queued operation. Only
				// the compare editor input needs the UI thread.
				if (operation != null) {
					operation.run(sub.newChild(20));
				} else if (input != null) {
					final CompareEditorInput finalInput = input;
					context.asyncExec(new Runnable() {
						@Override
						public void run() {
							OpenInCompareAction.openCompareEditor(finalInput,
									context.getPage());
							
							IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
							// The preference changes only when the dialog returns OK. Then it
							// becomes the inverse of the toggle, so a ticked toggle stops later
							// prompts.
							boolean prompt = store.getBoolean(PREF_EXPLAIN_HUNK);
							if (prompt) {
								MessageDialogWithToggle dialog = MessageDialogWithToggle
										.openInformation(context.getShell(),
												Messages.OpenHunkAction_10,
												Messages.OpenHunkAction_9,
												Messages.OpenHunkAction_11,
												false, null, null);
								if (dialog.getReturnCode() == IDialogConstants.OK_ID) {
									store.setValue(PREF_EXPLAIN_HUNK, !dialog.getToggleState());
								}
							}
						}
					});
				} else {
					// This branch is reached when neither an operation nor an input was prepared,
					// for example for a move, a cleared file, a new empty file or a new folder.
					// The message is chosen by the operation's class, with a general message for
					// all other types.
					context.asyncExec(new Runnable() {
						@Override
						public void run() {
							String message = Messages.OpenHunkAction_4;
							if (patchOp instanceof MoveFileOp) {
								message = Messages.OpenHunkAction_5;
							} else if (patchOp instanceof ClearFileContentsOp) {
								message = Messages.OpenHunkAction_6;
							} else if (patchOp instanceof CreateEmptyFileOp) {
								message = Messages.OpenHunkAction_7;
							} else if (patchOp instanceof CreateFolderOp) {
								message = Messages.OpenHunkAction_8;
							}
							MessageDialog.openInformation(context.getShell(), null, message);
						}
					});
				}
			}

			// Builds the after state of an applied hunk from the local before state. It keeps the
			// path, executable flag, content type, line delimiter, properties and external links,
			// and reads its contents from the patch result. It is marked as text, uses the
			// result's charset, is not deleted, is stamped with the current time, and carries the
			// deleted state id of a null file item.
			private FileState createRightState(FileState beforeState, FilePatchResult result)
					throws FileSystemException {
				PatchResultInputStreamProvider streamProvider = new PatchResultInputStreamProvider(result, true);
				 return FileState.create(beforeState.getPath(), new Date(), 
	                        streamProvider, beforeState.isExectuable(),
	                        beforeState.getContentType(), beforeState.getLineDelimiter(), true,
	                        FilePatchResult.getCharset(result), false,
	                        beforeState.getProperties(),
	                        StateId.getDeletedState(ItemId.getNullItem(IFileItem.ITEM_TYPE)),
	                        beforeState.getExternalLinks());
			}
		});
	}
}
