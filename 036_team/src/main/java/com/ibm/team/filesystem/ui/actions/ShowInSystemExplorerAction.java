/*
 * Opens, in the platform's file explorer, the local folders where a selected workspace, component
 * or flow-target wrapper is loaded. run takes the first selected element and queues a repository
 * operation. The operation maps the element to a set of sandbox root paths through the
 * getSandboxes overloads, all of which end in the per-component lookup through the sharing
 * manager. An empty set shows an information dialog, and more than one path asks the user to pick.
 * Each remaining path becomes a command built from the IDE's system explorer preference and is
 * executed. Dialogs go through syncExec on the shell's display, so they run on the display thread
 * whatever thread the operation runs on.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.core.SharingMetadataFactory;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.WorkspaceSyncContext;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.BaseLabelProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class ShowInSystemExplorerAction extends AbstractActionDelegate {

	public ShowInSystemExplorerAction() {
    }

	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// With an empty selection nothing is queued and no message is shown.
		if (selection.isEmpty()) {
			return;
		}
		// Only the first element is used; any further selected items are ignored.
		final Object obj = selection.getFirstElement();
		RepositoryOperation operation = new RepositoryOperation() {

			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				try {
					// Stays null when the element matches none of the four types, and that case
					// falls into the not-loaded message below.
					Set<String> sandboxes = null;
					if (obj instanceof ComponentSyncContext) {
						ComponentSyncContext context = (ComponentSyncContext)obj;
						sandboxes = getSandboxes(context.getOutgoingTeamPlace(), context.getComponent(), monitor);
					} else if (obj instanceof WorkspaceSyncContext) {
						WorkspaceSyncContext context = (WorkspaceSyncContext)obj;
						sandboxes = getSandboxes(context, monitor);
					} else if (obj instanceof ContributorPlaceWrapper) {
						ContributorPlaceWrapper context = (ContributorPlaceWrapper)obj;
						sandboxes = getSandboxes(context, monitor);
					} else if (obj instanceof ContributorPlaceComponentWrapper) {
					    ContributorPlaceComponentWrapper context = (ContributorPlaceComponentWrapper)obj;
					    sandboxes = getSandboxes(context.getWorkspaceConnection(), context.getComponent(), monitor);
					}
					if (sandboxes == null || sandboxes.size() == 0) {
						showNotLoadedMessage(shell);
						return;
					}
					
					// If the user cancels the picker, the returned set is empty, so openSandboxes
					// runs no command.
					if (sandboxes.size() > 1) {
						sandboxes = promptForSandboxes(shell, sandboxes);
					}
					
					openSandboxes(shell, sandboxes);
				
				} catch (FileSystemException e) {
					// Lookup and launch failures go to the status collector instead of propagating
					// out of the operation.
					problems.reportException(e);
				} catch (IOException e) {
					problems.reportException(e);
				}
			}
		};

		getOperationRunner().enqueue(Messages.ShowInSystemExplorerAction_OperationName, operation);
	}

	private void showNotLoadedMessage(final Shell shell) {
		shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(shell, Messages.ShowInSystemExplorerAction_NoSandboxesMessageTitle, Messages.ShowInSystemExplorerAction_NoSandboxesMessageText);					
				}
		});
	}

	/**
	 * The one-slot array carries the dialog result out of the anonymous Runnable, because a local
	 * variable captured there must be final. syncExec blocks until the dialog closes, so the
	 * result is ready when it is read below. A cancelled ListSelectionDialog returns null from
	 * getResult, which yields an empty set.
	 */
	private Set<String> promptForSandboxes(final Shell shell, final Set<String> sandboxes) {
		final Object[][] selectedSandboxes = new Object[1][];
		Set<String> result = new HashSet<String>();
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				BaseLabelProvider labelProvider = new BaseLabelProvider() {
					@Override
					public void updateLabel(ViewerLabel label, Object element) {
						label.setText((String)element);
					}
				};
				ListSelectionDialog dialog = new ListSelectionDialog(shell, sandboxes.toArray(), new ArrayContentProvider(), labelProvider, 
														Messages.ShowInSystemExplorerAction_PickerMessage);
				dialog.setTitle(Messages.ShowInSystemExplorerAction_PickerTitle);
				dialog.setBlockOnOpen(true);
				dialog.setHelpAvailable(false);
				dialog.open();
				selectedSandboxes[0] = dialog.getResult();
	}});
		if (selectedSandboxes[0] != null) {
			for (int i = 0; i < selectedSandboxes[0].length; i++) {
				result.add((String)selectedSandboxes[0][i]);
			}
			return result;
		}
		return result;
	}

	/**
	 * Collects the union of sandbox paths over every component of the workspace. The workspace is
	 * refreshed first, taking 10 of 100 units, before its component list is read. The other 90
	 * units are split evenly, one share per component.
	 */
	private Set<String> getSandboxes(IWorkspaceConnection workspace, IProgressMonitor monitor) throws TeamRepositoryException {
		Set<String> result = new HashSet<String>();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		workspace.refresh(progress.newChild(10));
		List components = workspace.getComponents();
		SubMonitor loopProgress = progress.newChild(90).setWorkRemaining(components.size());
		for (Object componentHandle : components) {
			Set<String> sandboxes = getSandboxes(workspace, (IComponentHandle)componentHandle, loopProgress);
			result.addAll(sandboxes);
		}
		return result;
	}

	/**
	 * Resolves the wrapper's workspace connection, passing true, and then delegates to the
	 * whole-workspace lookup.
	 */
	private Set<String> getSandboxes(ContributorPlaceWrapper wrapper, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor);
		IWorkspaceConnection connection = wrapper.getWorkspaceConnection(progress.newChild(10), true);
		return getSandboxes(connection, progress.newChild(90));
	}

	/**
	 * Asks the sharing manager for the sandboxes in which this component of this workspace is
	 * loaded. Their roots are stored as OS-specific path strings in a set, so two components
	 * loaded in the same sandbox give one path.
	 */
	private Set<String> getSandboxes(IWorkspaceConnection workspaceConnection, IComponentHandle component, IProgressMonitor monitor) throws FileSystemException {
		Set<String> result = new HashSet<String>();
		Collection<ISandbox> sandboxes = FileSystemCore.getSharingManager().getSandboxes(
				new ConfigurationFacade(workspaceConnection, component), monitor);
		for (ISandbox sandbox : sandboxes) {
			result.add(sandbox.getRoot().toOSString());
		}
		return result;
	}

	private Set<String> getSandboxes(WorkspaceSyncContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkspaceConnection workspaceConnection = context.getLocal();
		
		return getSandboxes(workspaceConnection, monitor);
	}

	/**
	 * Stops at the first path whose command cannot be built, and on non-Windows systems at the
	 * first non-zero exit code. After an exception, it shows the error and continues with the next
	 * path.
	 */
	private void openSandboxes(Shell shell, Set<String> sandboxes) throws IOException {
		for (String sandboxPath : sandboxes) {
			String command = getCommand(sandboxPath);
			if (command == null) {
				showPreferenceError(shell);
				return;
			}
			try {
				Process process;
				if (Util.isLinux() || Util.isMac()) {
					// On Linux and Mac the command goes through /bin/sh -c, so the quoting written
					// in the preference is interpreted by the shell. Elsewhere Runtime.exec splits
					// the string on whitespace itself.
					process = Runtime.getRuntime().exec(new String[] { "/bin/sh",  "-c",  command }); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					process = Runtime.getRuntime().exec(command);
				}
				// waitFor blocks this operation until the launched process exits. On Windows the
				// exit code is not checked.
				int exitCode = process.waitFor();
				if (!Util.isWindows()) {
					if (exitCode != 0) {
						showExecutionError(shell);
						return;
					}
				} 
			} catch (Exception e) {
				showExecutionError(shell);
			}
		}
	}

	private void showExecutionError(final Shell shell) {
		shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(shell, Messages.ShowInSystemExplorerAction_PreferenceErrorTitle, 
														Messages.ShowInSystemExplorerAction_ExecutionErrorText);
				}
		});
	}

	private void showPreferenceError(final Shell shell) {
		shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(shell, Messages.ShowInSystemExplorerAction_PreferenceErrorTitle, 
														Messages.ShowInSystemExplorerAction_PreferenceErrorText);
				}
		});
	}

	// builds the system explorer command from the IDE preference, pointing at the metadata folder if one exists
	private String getCommand(String path) {
		// If one of the supported metadata folders exists inside the sandbox, both the location
		// and the URI point to that folder instead, taking the first match in list order. For
		// example, with sandbox /home/u/sb and a metadata folder m present, the location becomes
		// /home/u/sb/m.
		String pathUri = new File(path).toURI().toString();
		for (String rootFile : SharingMetadataFactory.SUPPORTED_METADATA_FOLDERS) {
			File metaDataDirectory = new File(path, rootFile);
			if (metaDataDirectory.exists()) {
				path = metaDataDirectory.getAbsolutePath();
				pathUri = metaDataDirectory.toURI().toString();
				break;
			}
		}
		IPreferenceStore eclipsePrefStore = IDEWorkbenchPlugin.getDefault().getPreferenceStore();
		String command = eclipsePrefStore.getString("SYSTEM_EXPLORER"); //$NON-NLS-1$
        String result = Util.replaceAll(command, "${selected_resource_loc}",  quotePath(path)); //$NON-NLS-1$
        result = Util.replaceAll(result, "${selected_resource_uri}",  quotePath(pathUri)); //$NON-NLS-1$
        // An unchanged string means the preference has neither placeholder, an empty preference
        // included, and null makes the caller show the preference error.
        if (result.equals(command)) {
        	return null; // no replacements made
        }
        return result;
	}

	/**
	 * Adds no quotes of its own. It only escapes characters, and only on Linux and Mac. For
	 * example, a"b$c becomes a\"b\$c.
	 */
	private String quotePath(String path) {
		// escape characters that the shell treats specially inside double quotes
		if (Util.isLinux() || Util.isMac()) {
			// The pattern matches a double quote, dollar, backtick or backslash, and $0 in the
			// replacement puts a backslash before each match.
			path = path.replaceAll("[\"$`\\\\]", "\\\\$0"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return path;
	}
}
