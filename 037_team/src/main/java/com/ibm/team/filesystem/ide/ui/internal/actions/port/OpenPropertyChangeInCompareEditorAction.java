/*
 * Opens a compare dialog for one property change of a versionable in a component's current port,
 * and saves the edit when the dialog leaves a change. The action enables itself for a single
 * selected property change detail node and passes it to the static openPropertyCompareDialog,
 * which other callers can also use with their own page, shell and runner. That method queues a
 * repository job. The job finds the local shareable and builds the compare input, then hands a
 * runnable to the display thread. The runnable may prompt about a deleted property, then shows the
 * dialog and finally queues a second job that applies the edited property.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PropertyChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.rcp.ui.internal.compare.PropertyChangeDetailCompareEditorInput;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnMarkAsResolvedDilemmaHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.ICurrentPatch;

import java.util.Collection;
import java.util.Map;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenPropertyChangeInCompareEditorAction extends AbstractPortAction {
	
	public OpenPropertyChangeInCompareEditorAction() {
		super();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Starts disabled, so an empty, multi-element or non-structured selection, or one holding
		// any other node type, leaves the action off.
		boolean isEnabled = false;

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			
			// Make sure the selection is valid
			if (ss.size() == 1) {
				Object object = ss.getFirstElement();
				if (object instanceof PropertyChangeDetailNode) {
					isEnabled = true;
				}
			}
		}
		
		action.setEnabled(isEnabled);
	}

	@Override
	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		// Only the first element is read, because selectionChanged enables the action only for
		// one-element selections. The delete prompt is always requested here, and the shell passed
		// on comes from the action context, not from the shell argument.
		Object object = selection.getFirstElement();
		if (object != null && object instanceof PropertyChangeDetailNode) {
			PropertyChangeDetailNode propertyChangeNode = (PropertyChangeDetailNode)object;
			openPropertyCompareDialog(propertyChangeNode, true, page, getContext().getShell(), getOperationRunner());
		}
	}

	/**
	 * Returns without doing anything when the node has no parent versionable node, or when the
	 * component has no current port with a source id. Otherwise all further work runs
	 * asynchronously through the runner, so this method returns before the dialog opens.
	 * showDeletePrompt decides whether a deleted property first offers removal instead of a
	 * compare.
	 */
	public static void openPropertyCompareDialog(final PropertyChangeDetailNode propertyChangeNode, final boolean showDeletePrompt, final IWorkbenchPage page, final Shell shell, final IOperationRunner runner) {
		final VersionableChangeNode versionableChangeNode = propertyChangeNode.getParentNode();
		if (versionableChangeNode!= null) {
			final IWorkspaceConnection workspace = propertyChangeNode.getWorkspaceConnection();
			final IComponent component = propertyChangeNode.getComponent();
			ICurrentPatch currentPort = workspace.getCurrentPatch(component);
			// A null current patch and a patch without a source id both give a null id here, and a
			// null id skips the job.
			final UUID originalCurrentPortId = currentPort == null ? null : currentPort.getSourceId();
			if (originalCurrentPortId != null) {
				runner.enqueue(Messages.OpenPropertyChangeInCompareEditorAction_JOB_NAME, new RepositoryOperation(workspace.teamRepository()) {
					@Override
					public void repositoryRun(final IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
						
						// Progress budget of 100 ticks: 25 for finding the shareable, 25 for the
						// ignore check and 50 for building the compare input.
						final SubMonitor progress = SubMonitor.convert(monitor, 100);
						
						final IShareable shareable = ComponentSyncUtil.findShareable(workspace.getContextHandle(), component, versionableChangeNode.getVersionable(), progress.newChild(25));
						if (shareable == null) {
							// With no local shareable, the remaining 75 ticks are reset to 80 and
							// handed entirely to merging the missing resource. No compare dialog
							// follows on this path.
							progress.setWorkRemaining(80);
							MergeVersionableChangeAction.mergeMissingResource(versionableChangeNode, page, shell, runner, progress.newChild(80));
							return;
						}
						
						// An ignored shareable only triggers an informational dialog, and the
						// compare still proceeds.
						if(shareable.shouldBeIgnored(progress.newChild(25))) {
							showIgnoredVersionableDialog(versionableChangeNode);
						}
						
						// Resets the remainder to exactly the 50 ticks given to input creation,
						// however much the two earlier steps consumed.
						progress.setWorkRemaining(50);
						
						// Construct the dilemma handler
						UpdateCurrentPatchDilemmaHandler customHandler = new WarnMarkAsResolvedDilemmaHandler(shell) {
							@Override
							public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
								DialogUtil.pauseIfNeededBeforeShowingDialog();
								String title = Messages.OpenPropertyChangeInCompareEditorAction_UN_CHECKED_IN_CHANGES_DIALOG_TITLE;
								String message = NLS.bind(Messages.OpenPropertyChangeInCompareEditorAction_UN_CHECKED_IN_CHANGES_DIALOG_DESCRIPTION, versionableChangeNode.getVersionableType(false), versionableChangeNode.getName());
								String checkInButton = Messages.OpenPropertyChangeInCompareEditorAction_UN_CHECKED_IN_CHANGES_DIALOG_CHECK_IN_BUTTON;
								String cancelButton = Messages.OpenPropertyChangeInCompareEditorAction_UN_CHECKED_IN_CHANGES_DIALOG_CANCEL_BUTTON;
								String helpID = "com.ibm.team.filesystem.ide.ui.dialog_localchangesupdatecurrentport";

								int code = JFaceUtils.showMessageButtonsBlocking(
										title,
										NLS.bind(message, versionableChangeNode.getName()),
										new String[]{checkInButton, cancelButton},
										4,
										0,
										helpID); 
								switch(code) {
									case 0:
										return 0;
									default:
										return 1;
								}
							}
						};
						
						// Determine the appropriate dialog input
						final PropertyChangeDetailCompareEditorInput input = PropertyChangeDetailCompareEditorInput.create(workspace, component, versionableChangeNode.getVersionableChange(), propertyChangeNode.getPropertyChangeDetail(), shareable, customHandler, progress.newChild(50));
						// open the compare dialog in the UI thread
						SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {

							public void run() {
								int result;
								
								// If the property is deleted, show a prompt asking if the property should be deleted
								if (showDeletePrompt && propertyChangeNode.isDeleted()) {
									String title = Messages.OpenPropertyChangeInCompareEditorAction_PROPERTY_DELETION_DIALOG_TITLE;
									String message = Messages.OpenPropertyChangeInCompareEditorAction_PROPERTY_DELETION_DIALOG_DESCRIPTION;
									String openInCompareButton = Messages.OpenPropertyChangeInCompareEditorAction_PROPERTY_DELETION_DIALOG_OPEN_COMPARE_BUTTON;
									String removePropertyButton = Messages.OpenPropertyChangeInCompareEditorAction_PROPERTY_DELETION_DIALOG_REMOVE_PROPERTY_BUTTON;
									result = JFaceUtils.showMessageButtonsBlocking(
											title, 
											NLS.bind(message, propertyChangeNode.getPropertyName(propertyChangeNode.getDefaultMaxPropertyNameLength())), 
											new String[] {openInCompareButton, removePropertyButton }, 
											3, 1);
									
									// A result of -1 abandons the action. A result of 1 resolves
									// the detail with the proposed state through
									// ResolveChangeDetailWithProposedAction instead of comparing.
									// Any other result falls through to the compare dialog.
									if (result == -1) 
										return;
									else if (result == 1) {
										StructuredSelection selection = new StructuredSelection(propertyChangeNode);
										ResolveChangeDetailWithProposedAction.resolveChangeDetailWithProposed(selection, page, shell, runner);
										return;
									}
								}

								// Opens a modal dialog that blocks until it closes, so hasChange
								// below reflects what the user did in it.
								CompareUI.openCompareDialog(input);
								
								// Saving is queued as a separate repository job so the write runs
								// off the display thread. Nothing is written when the input holds
								// no change.
								if (input.hasChange()) {
									runner.enqueue(Messages.OpenPropertyChangeInCompareEditorAction_SAVE_PROPERTY_CHANGE_JOB_NAME, new RepositoryOperation(workspace.teamRepository()) {
										@Override
										public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
										throws TeamRepositoryException, FileSystemException,
										OperationFailedException {
											input.applyPropertyChange(monitor);
										}
									});
								}
							}
						});
						// Reached after the runnable is passed to greedyExec. Any save job queued
						// later reports its own progress, not this monitor's.
						progress.done();
					}
				});
			}
		}
	}

	/**
	 * Warns that the versionable is ignored. The title is bound with the type obtained with true,
	 * and the message with the type obtained with false plus the node name. Because the caller is
	 * a background job, it pauses through DialogUtil before showing the blocking message.
	 */
	static void showIgnoredVersionableDialog(
			final VersionableChangeNode versionableChangeNode) {
		String title = NLS.bind(Messages.OpenPropertyChangeInCompareEditorAction_IGNORED_VERSIONABLE_DIALOG_TITLE, versionableChangeNode.getVersionableType(true));
		String message = NLS.bind(Messages.OpenPropertyChangeInCompareEditorAction_IGNORED_VERSIONABLE_DIALOG_MESSAGE, versionableChangeNode.getVersionableType(false), versionableChangeNode.getName());
		DialogUtil.pauseIfNeededBeforeShowingDialog();
		JFaceUtils.showMessageBlocking(title, message, 2);
	}

}
