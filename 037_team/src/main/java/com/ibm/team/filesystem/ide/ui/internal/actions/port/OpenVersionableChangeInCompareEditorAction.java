/*
 * Opens a port's versionable change in the workbench compare editor and manages compare editors
 * already open for such changes. The static helpers rebuild the same editor input that opening a
 * change would use, find a matching open editor on the page, and then either ask to save it when
 * it is dirty or close it when it is clean. Opening runs as a queued repository job that looks up
 * the local shareable, warns if it is ignored, and then either handles a missing local file or
 * opens the compare. Opening switches to the UI thread and may first show a notice about hidden
 * outgoing changes that the user can turn off.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.ide.ui.internal.compare.DelegatingSaveableCompareEditorInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableChange;

import java.util.List;
import java.util.Map;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

public class OpenVersionableChangeInCompareEditorAction extends AbstractOpenVersionableChangeInCompareAction {

	/**
	 * Walks the repository, workspace, component and node nesting and handles each node in turn.
	 * The progress total comes from getNumVersionables, and each node takes one tick, so two
	 * components holding three and two nodes give five ticks.
	 */
	public static void saveOpenCompareEditors(Map<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>> versionableChangeNodeMap, final IWorkbenchPage page, final Shell shell, IProgressMonitor monitor) {
		
		final SubMonitor progress = SubMonitor.convert(monitor, getNumVersionables(versionableChangeNodeMap));
		
		// loop to prompt to save for any open editors for the changesets the user has selected (we don't want to silently save changes for them)
		for (Map.Entry<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>> repoToWorkspaceMapEntry : versionableChangeNodeMap.entrySet()) {
			for (Map.Entry<UUID, Map<UUID, List<VersionableChangeNode>>> workspaceToComponentMap : repoToWorkspaceMapEntry.getValue().entrySet()) {
				for (Map.Entry<UUID, List<VersionableChangeNode>> componentToVersionableChangesMap : workspaceToComponentMap.getValue().entrySet()) {
					List<VersionableChangeNode> versionableChangeNodes = componentToVersionableChangesMap.getValue();
					for (final VersionableChangeNode node : versionableChangeNodes) {
						saveOpenCompareEditors(node, page, shell, progress.newChild(1));
					}
				}
			}
		}
	}
	
	/**
	 * An open editor is found only by input equality, so the input must be built with the same
	 * workspace, component, change and 3-way flag used when opening; if any of these differ,
	 * findEditor misses the editor. A null node does nothing, but its tick is still consumed.
	 */
	public static void saveOpenCompareEditors(VersionableChangeNode node, final IWorkbenchPage page, final Shell shell, final IProgressMonitor monitor) {
		
		final SubMonitor progress = SubMonitor.convert(monitor, 1);
		
		if (node != null) {
			IWorkspaceConnection workspace = node.getWorkspaceConnection();
			IComponentHandle component = node.getComponent();
			IVersionableChange versionableChange = node.getVersionableChange();
			CompareEditorInput input = DelegatingSaveableCompareEditorInput.createInput(page, workspace, component, versionableChange, shouldOpenIn3WayCompare(node), false);
			final IEditorPart editor = page.findEditor(input);
			if (editor != null && editor.isDirty()) {
				Display display = shell.getDisplay();
				if (display != null) {
					// syncExec blocks this thread until the user answers, so any save has finished
					// before the caller goes on. The dirty state is checked again inside because
					// it can change before the UI thread runs.
					display.syncExec(new Runnable() {
						public void run() {
							if (editor.isDirty()) {
								String title = Messages.OpenVersionableChangeInCompareEditorAction_SAVE_RESOURCE_DIALOG_TITLE;
								String message = NLS.bind(Messages.OpenVersionableChangeInCompareEditorAction_SAVE_RESOURCE_DIALOG_MESSAGE, node.getName());
								if (MessageDialog.openQuestion(shell, title, message)) {
									editor.doSave(progress.newChild(1));
								}
							}
						}
					});
				}
			}
		}

		// Marks the single tick as used whether or not an editor was found, prompted or saved.
		progress.setWorkRemaining(0);
	}
	
	/**
	 * Inputs are built on the calling thread, but the lookup and closing happen later through
	 * asyncExec, so this returns before any editor is closed. Dirty editors stay open so unsaved
	 * edits are not discarded, and null nodes are skipped.
	 */
	public static void closeNonDirtyCompareEditors(List<VersionableChangeNode> versionableChangeNode, final IWorkbenchPage page, final Shell shell) {
		
		// close any non-dirty editors
		for (VersionableChangeNode node : versionableChangeNode) {
			if (node != null) {
				IWorkspaceConnection workspace = node.getWorkspaceConnection();
				IComponentHandle component = node.getComponent();
				IVersionableChange versionableChange = node.getVersionableChange();
				final CompareEditorInput input = DelegatingSaveableCompareEditorInput.createInput(page, workspace, component, versionableChange, shouldOpenIn3WayCompare(node), false);
				Display display = shell.getDisplay();
				if (display != null) {
					display.asyncExec(new Runnable() {
						public void run() {
							final IEditorPart editor = page.findEditor(input);
							if (editor != null && !editor.isDirty()) {
								page.closeEditor(editor, true);
							}
						}
					});
				}
			}
		}
		
	}
	
	@Override
	protected String getJobName() {
		return Messages.OpenVersionableChangeInCompareEditorAction_JOB_NAME;
	}

	@Override
	protected String getUnloadedComponentMessage(VersionableChangeNode versionableChangeNode) {
		// Binds the versionable type and the node name, in that order, into the unloaded-component
		// message.
		return NLS.bind(Messages.OpenVersionableChangeInCompareEditorAction_UNLOADED_COMPONENT_DIALOG_MESSAGE, versionableChangeNode.getVersionableType(false), versionableChangeNode.getName());
	}

	@Override
	protected String getMissingFileMessage(VersionableChangeNode versionableChangeNode) {
		// Uses the same two bindings as the unloaded-component message, but with the
		// missing-local-file text.
		return NLS.bind(Messages.OpenVersionableChangeInCompareEditorAction_MISSING_LOCAL_FILE_MESSAGE, versionableChangeNode.getVersionableType(false), versionableChangeNode.getName());
	}
	
	@Override
	protected void prepareToOpenInCompare(final VersionableChangeNode versionableChangeNode, final ContentChangeDetailNode changeDetailNode, final IWorkbenchPage page, final Shell shell) {
		// The work is enqueued on the user operation runner instead of run inline, so the local
		// file lookup and any repository calls happen off the caller's thread.
		IOperationRunner runner = getContext().getUserOperationRunner();
		runner.enqueue(getJobName(), new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// Progress is split 50 for finding the shareable, 25 for the ignore check and 25
				// for opening or missing-file handling. If no shareable is found, the ignore slice
				// is never claimed, and done() in the finally block completes the total.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					// does the resource being compared exist in the local file system?
					IWorkspaceConnection workspace = versionableChangeNode.getWorkspaceConnection();
					IComponentHandle component = versionableChangeNode.getComponent();
					IShareable shareable = ComponentSyncUtil.findShareable(workspace.getContextHandle(), component, versionableChangeNode.getVersionable(), progress.newChild(50));
					if (shareable != null) {
						boolean shouldBeIgnored = shareable.shouldBeIgnored(progress.newChild(25));
						if (shouldBeIgnored) {
							// An ignored resource only produces a dialog; the code still goes on
							// to open the compare.
							showIgnoredVersionableDialog(versionableChangeNode);
							
						}
					}
					// A change with a null configuration state is routed to missing-local-file
					// handling instead of being opened.
					if (versionableChangeNode.getVersionableChange().getConfigurationState() == null) {
						handleMissingLocalFile(versionableChangeNode, changeDetailNode, page, shell, runner, progress.newChild(25));
					} else {
						openInCompare(getContext(), versionableChangeNode, shouldOpenIn3WayCompare(versionableChangeNode), progress.newChild(25));
					}
				} finally {
					progress.done();
				}
			}
		});
	}

	@Override
	protected void openInCompare(final UIContext context, final VersionableChangeNode versionableChangeNode, final boolean useThreeWayCompare, IProgressMonitor monitor) {
		final IWorkspaceConnection workspace = versionableChangeNode.getWorkspaceConnection();
		final IComponentHandle component = versionableChangeNode.getComponent();
		final IVersionableChange versionableChange = versionableChangeNode.getVersionableChange();
		
		// The dialog and the editor both need the UI thread, so they run synchronously on it; the
		// monitor passed in is not used here.
		JFaceUtils.syncExec(new Runnable() {
			public void run() {
				// The notice is shown only for 3-way compares and always before the editor opens,
				// so the user reads it first.
				if (useThreeWayCompare) {
					showHidingOutgoingChangesDialog(context);
				}
				CompareEditorInput input = DelegatingSaveableCompareEditorInput.createInput(context.getPage(), workspace, component, versionableChange, useThreeWayCompare, false);
				OpenInCompareAction.openCompareEditor(input, context.getPage());
			}
		});
	}
	
	/**
	 * Uses the context's shell, or else the shell of the current workbench page's window. If
	 * neither exists, the notice is skipped without error.
	 */
	private void showHidingOutgoingChangesDialog(UIContext context) {
		Shell shell = context.getShell();
		if (shell == null) {
			IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
			if (page != null) {
				shell = page.getWorkbenchWindow().getShell();
			}
		}

		if (shell != null) {
			IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
			boolean showDialog = store.getBoolean("com.ibm.team.filesystem.ide.ui.show_hiding_outgoing_changes_dialog");
			
			if (showDialog) {
				MessageDialogWithToggle dialog = MessageDialogWithToggle.openInformation(shell, 
						Messages.OpenVersionableChangeInCompareEditorAction_HIDING_OUTGOING_CHANGES_DIALOG_TITLE, 
						Messages.OpenVersionableChangeInCompareEditorAction_HIDING_OUTGOING_CHANGES_DIALOG_MESSAGE, 
						Messages.OpenVersionableChangeInCompareEditorAction_HIDING_OUTGOING_CHANGES_DIALOG_DONT_SHOW_AGAIN, 
						false, null, null);		
				
				if (dialog.getReturnCode() == Window.OK) {
					// The stored value is the opposite of the toggle, so ticking don't-show-again
					// stores false and later calls skip the dialog. The preference is written only
					// when the dialog returns OK.
					store.setValue("com.ibm.team.filesystem.ide.ui.show_hiding_outgoing_changes_dialog", !dialog.getToggleState());
				}
			}
		}
	}
}
