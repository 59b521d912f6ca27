/*
 * Opens one selected remote file change in a user-configured external compare tool, either against
 * the local file or between two repository versions. The action enables itself only for one
 * non-folder IRemoteChangeSummary. run hands that summary to openInExternalTool, which queues a
 * RepositoryOperation that chooses a local or remote compare, gets the matching command line from
 * the plug-in preference store, and launches an OpenShareableInExternalCompareOperation or an
 * OpenFileItemInExternalCompareOperation. The static get*CommandLine methods check the stored tool
 * settings and return an ExternalCommandLinePreference holding either a ready command line or the
 * title and message to show when the settings are incomplete.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FileChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.compare.ExternalCompareToolManager;
import com.ibm.team.filesystem.rcp.core.internal.compare.IExternalCompareTool;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenFileItemInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenShareableInExternalCompareOperation;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Open 2-way compare on a file version in external compare tool
 */
public class OpenInExternalCompareAction extends AbstractActionDelegate {
	
	@Override
    public void selectionChanged(IAction action,
			ISelection selection) {
		// The super call comes first so that getStructuredSelection below reflects the new
		// selection.
		super.selectionChanged(action, selection);
		IStructuredSelection ss = getStructuredSelection();
        action.setEnabled(isValidSelection(ss));     
	}

	@Override
    public void run(Shell shell,
			IWorkbenchPage workbenchPage,
			IStructuredSelection ss) {	
		// Validity is checked again here because run receives its own selection, which may differ
		// from the one seen when the action was enabled.
		if (isValidSelection(ss)) {
			IRemoteChangeSummary change = (IRemoteChangeSummary) ss.getFirstElement();
			openInExternalTool(change);
		}
	}
	
	/**
	 * True only for a selection of exactly one IRemoteChangeSummary whose change summary is
	 * non-null and whose item is not a folder handle; an empty or multi-element selection yields
	 * false.
	 */
	public boolean isValidSelection(IStructuredSelection ss) {
		if (ss.size() != 1) {
			return false;
		}
		Object element = ss.getFirstElement();
		if (element instanceof IRemoteChangeSummary) {
			IRemoteChangeSummary remoteChangeSummary = (IRemoteChangeSummary) element;
			IChangeSummary changeSummary = remoteChangeSummary.getChangeSummary();
            if (changeSummary != null && ! (changeSummary.item() instanceof IFolderHandle)) {
            	return true;
            }
            return false;
        }
	    return false;
	}
	
	public void openInExternalTool(final IRemoteChangeSummary change) {
		final IChangeSummary changeSummary = change.getChangeSummary();
		final Shell shell = getContext().getShell();
		// Summaries flagged with change type 8 but not change type 4 get no compare: the user only
		// sees an information dialog naming the new path and the old path, both built from the
		// path hints.
		if ( changeSummary.isChangeType(8) && !changeSummary.isChangeType(4)) {
			String oldPath = getPathString(changeSummary, true);
			String newPath = getPathString(changeSummary, false);	
			MessageDialog.openInformation(shell, Messages.OpenInExternalCompareAction_0, NLS.bind(Messages.OpenInExternalCompareAction_1, newPath, oldPath));
			return;
		}
		
		// The repository work is queued on the operation runner rather than done on the calling
		// thread, so any dialog raised inside it is passed to the shell's display.
		getOperationRunner().enqueue(Messages.OpenInExternalCompareAction_2, new RepositoryOperation() {
			@Override
            public void repositoryRun(IProgressMonitor monitor,
					IStatusCollector problems) throws TeamRepositoryException,	FileSystemException, OperationFailedException {
				// The budget is 100 ticks: up to 15 go to the shareable lookup below, then the
				// remainder is reset to 100 and split 20 for building file states and 80 for
				// running the compare.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				// Holds the local shareable when a local compare is possible; it stays null, which
				// selects a remote compare, if any condition below fails or a lookup throws.
				final IShareable[] shareables = new IShareable[1];
				try {
					IShareable shareable = ComponentSyncUtil.findShareable(change, progress.newChild(5));
					IChangeSet changeSet = change.getActivity().getChangeSet();
					// A local compare needs a shareable found for the change, an outgoing summary
					// and an active change set; the shareable's remote handle must also have the
					// same state id as the summary's after state, and the resource must be a file,
					// so the local copy stands for the after state.
					if (shareable != null && change instanceof IOutgoingRemoteChangeSummary 
							&& changeSet != null && changeSet.isActive()) {
						IVersionableHandle remote = shareable.getRemote(progress.newChild(5));
						if (remote != null && remote.sameStateId(changeSummary.afterState())) {
							if (ResourceType.FILE == shareable.getResourceType(progress.newChild(5))) {
								shareables[0] = shareable;
							}
						}
					}
				} catch (FileSystemException e) {
					// fall back to a remote compare
				} catch (TeamRepositoryException e) {
					// fall back to a remote compare
				}
				
				boolean remoteCompare = shareables[0] == null;
				// Remote and local compares read different argument preferences; a null result
				// means the settings were incomplete and the user has already been sent to fix
				// them, so nothing is run.
				final String commandLine = OpenInExternalCompareAction.this.getCommandLine(shell, remoteCompare);
				if (commandLine == null) {
					return;
				}
				
				// Resets the remaining work so the 20-tick and 80-tick children below fill the bar
				// however many lookup ticks were used.
				progress.setWorkRemaining(100);
				boolean getVersionIds = OpenInCompareAction.showVersionIdForCompare();
				IFileSystemOperation op;
				if (shareables[0] != null) {
					// Local compare: the local file is compared against the initial state of the
					// change.
					FileState fileState = FileChangeFactory.createFromRemoteSummary(
							change, false, getVersionIds, progress.newChild(20)).getInitial();
					op = new OpenShareableInExternalCompareOperation(commandLine, shareables[0], fileState,
							new WarnOpenInExternalCompare(OpenInExternalCompareAction.this.getContext()));
					op.run(progress.newChild(80));
				} else {
					Collection<FileChange> changes = ConfigurationChangeFactory.createChangeForSummaries(
							Collections.singletonList(change), false, getVersionIds, progress.newChild(20)).getChanges();
					// No file change could be built for the summary, so the user is told through
					// the display and no tool is launched.
					if (changes.isEmpty()) {
						SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
							@Override
							public void run() {
								MessageDialog.openInformation(shell, null, Messages.OpenInExternalCompareAction_3);
							}
						});
						return;
					}
					// Remote compare of two repository versions: the final state goes on the left
					// with a fixed label, and the initial state goes on the right, labelled with
					// the name of the activity's source.
					FileChange diff = changes.iterator().next();
					FileState leftFileState = diff.getFinal();
					String leftLabel = Messages.OpenInExternalCompareAction_4;
					String rightLabel = NLS.bind(Messages.OpenInExternalCompareAction_5, change.getActivity().getActivitySource().getName());
					FileState rightFileState = diff.getInitial();
					op = new OpenFileItemInExternalCompareOperation(commandLine, leftFileState, leftLabel, rightFileState, rightLabel,
							new WarnOpenInExternalCompare(OpenInExternalCompareAction.this.getContext()));
					op.run(progress.newChild(80));
				}
			}			
		});		
	}

	/*
	 * Returns the configured command line, or null after asking the user to fix the preferences.
	 */
	private String getCommandLine(final Shell shell, boolean remoteCompare) {
		// Remote compares use the remote argument preference and local compares the local one;
		// both share the tool's 2-way executable path.
		final ExternalCommandLinePreference externalCommandLinePreference = remoteCompare ? get2WayRemoteCompareCommandLine()
				: get2WayLocalCompareCommandLine();
		String commandLine = externalCommandLinePreference.getCommandLine();
		// A null command line means the preference object was built with an error title and
		// message; the dialog is handed to the display and skipped if the shell has been disposed
		// in the meantime.
		if (commandLine == null) {
			SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
				@Override
				public void run() {
					if (!shell.isDisposed()) {
						externalCommandLinePreference.openPreferenceDialog(shell, null);
					}
				}
			});
			return null;
		}
		return commandLine;
	}
	
	/**
	 * Result of a command-line lookup: exactly one constructor is used, so either commandLine is
	 * set, or errorTitle and errorMessage are set and commandLine stays null.
	 */
	public static class ExternalCommandLinePreference {
		
		private String commandLine;
		private String errorTitle;
		private String errorMessage;

		public ExternalCommandLinePreference(String commandLine) {
			this.commandLine = commandLine;
		}
		
		public ExternalCommandLinePreference(String errorTitle, String errorMessage) {
			this.errorTitle = errorTitle;
			this.errorMessage = errorMessage;
		}

		public String getCommandLine() {
			return commandLine;
		}

		/**
		 * Same as the two-argument form, with no data passed to the preference page.
		 */
		public void openPreferenceDialog(Shell shell) {
			openPreferenceDialog(shell, null);		
		}
		
		/**
		 * Shows the stored error as a confirm dialog; the preference dialog opens on the external
		 * compare tools page only if the user confirms, and data is passed through to that page.
		 */
		public void openPreferenceDialog(Shell shell, Object data) {
			boolean result = MessageDialog.openConfirm(shell, errorTitle, errorMessage);
			if (result) {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, 
						"com.ibm.team.filesystem.ide.ui.internal.preferences.ExternalCompareToolsPreferencePage", null,  //$NON-NLS-1$
						data);

				dialog.open();
			}
		}
	}
	
	/**
	 * Checks the stored tool choice for a local 2-way compare in a fixed order: the tool name is
	 * known, the tool supports 2-way compare, the executable path is non-empty and exists on disk,
	 * and the local arguments are non-empty. Each later check runs only while no error is
	 * recorded, so the title and message always come from the first failing check.
	 */
	public static ExternalCommandLinePreference get2WayLocalCompareCommandLine() {
		IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
		boolean preferenceError = false;
		String errorTitle = null;
		String errorMessage = null;
		String nameOfToolUsed = store.getString("external_compare_previously_selected_compare_tool"); //$NON-NLS-1$
		if ((nameOfToolUsed == null) || (nameOfToolUsed.equals("")) || //$NON-NLS-1$
				(ExternalCompareToolManager.getToolByName(nameOfToolUsed) == null)) 
		{
			preferenceError = true;
			errorTitle = Messages.OpenShareableInExternalCompareAction_PREFERENCE_DESCRIPTION_0;
			errorMessage = Messages.OpenShareableInExternalCompareAction_PREFERENCE_DESCRIPTION_1;
		}
		
		// This is null only when the name check above already failed, in which case the remaining
		// checks are skipped and the first error stands.
		IExternalCompareTool toolUsed = ExternalCompareToolManager.getToolByName(nameOfToolUsed);
		if (toolUsed != null) {
			if (!preferenceError) {
				if (!toolUsed.doesToolSupport2WayCompare()) {
					preferenceError = true;
					errorTitle = Messages.OpenShareableInExternalCompareAction_PREFERENCE_DESCRIPTION_2;
					errorMessage = Messages.OpenShareableInExternalCompareAction_PREFERENCE_DESCRIPTION_3;
				}
			}
			String executablePath = store.getString(toolUsed.get2WayCompareExecutablePathPrefKey());
			if ((!preferenceError) && ((executablePath == null) || 
					(executablePath.equals("")) || new File(executablePath).exists() == false)) { //$NON-NLS-1$
				preferenceError = true;
				errorTitle = Messages.OpenShareableInExternalCompareAction_PREFERENCE_DESCRIPTION_4;
				errorMessage = Messages.OpenShareableInExternalCompareAction_PREFERENCE_DESCRIPTION_5;
			}
			String localCompareArgs = store.getString(toolUsed.get2WayLocalCompareArgumentsPrefKey());
			if ((!preferenceError) && ((localCompareArgs == null) ||
					(localCompareArgs.length() <= 0))) {
			    preferenceError = true;
			    errorTitle = Messages.OpenShareableInExternalCompareAction_PREFERENCE_DESCRIPTION_6;
			    errorMessage = Messages.OpenShareableInExternalCompareAction_PREFERENCE_DESCRIPTION_7;
			}
		}
		
		if (preferenceError) {
			return new ExternalCommandLinePreference(errorTitle, errorMessage);
		}
	    
	    // The executable path is wrapped in double quotes and followed by a space and the argument
	    // string, so path /opt/tool/diff with arguments "x y" becomes "/opt/tool/diff" x y.
	    return new ExternalCommandLinePreference("\"" +  //$NON-NLS-1$
	    		store.getString(toolUsed.get2WayCompareExecutablePathPrefKey()) + "\" " +  //$NON-NLS-1$
	    		store.getString(toolUsed.get2WayLocalCompareArgumentsPrefKey()));			
	}

	/**
	 * Same checks and result shape as the local variant, but it reads the remote compare arguments
	 * and reports errors with this action's own messages.
	 */
	public static ExternalCommandLinePreference get2WayRemoteCompareCommandLine() {
		IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
		boolean preferenceError = false;
		String errorTitle = null;
		String errorMessage = null;
		String nameOfToolUsed = store.getString("external_compare_previously_selected_compare_tool"); //$NON-NLS-1$
		if ((nameOfToolUsed == null) || (nameOfToolUsed.equals("")) || //$NON-NLS-1$
				(ExternalCompareToolManager.getToolByName(nameOfToolUsed) == null)) 
		{
			preferenceError = true;
			errorTitle = Messages.OpenInExternalCompareAction_PREFERENCE_DESCRIPTION_0;
			errorMessage = Messages.OpenInExternalCompareAction_PREFERENCE_DESCRIPTION_1;
		}
		
		IExternalCompareTool toolUsed = ExternalCompareToolManager.getToolByName(nameOfToolUsed);
		if (toolUsed != null) {
			if (!preferenceError) {
				if (!toolUsed.doesToolSupport2WayCompare()) {
					preferenceError = true;
					errorTitle = Messages.OpenInExternalCompareAction_PREFERENCE_DESCRIPTION_2;
					errorMessage = Messages.OpenInExternalCompareAction_PREFERENCE_DESCRIPTION_3;
				}
			}
			String executablePath = store.getString(toolUsed.get2WayCompareExecutablePathPrefKey());
			if ((!preferenceError) && ((executablePath == null) || 
					(executablePath.equals("")) || new File(executablePath).exists() == false)) { //$NON-NLS-1$
				preferenceError = true;
				errorTitle = Messages.OpenInExternalCompareAction_PREFERENCE_DESCRIPTION_4;
				errorMessage = Messages.OpenInExternalCompareAction_PREFERENCE_DESCRIPTION_5;
			}
			// Only the argument key differs from the local variant; the executable path check
			// above is identical.
			String argCheck = store.getString(toolUsed.get2WayRemoteCompareArgumentsPrefKey());
			if ((!preferenceError) && ((argCheck == null) ||
					(argCheck.length() <= 0))) {
			    preferenceError = true;
			    errorTitle = Messages.OpenInExternalCompareAction_PREFERENCE_DESCRIPTION_6;
			    errorMessage = Messages.OpenInExternalCompareAction_PREFERENCE_DESCRIPTION_7;
			}
		}
		
		if (preferenceError) {
			return new ExternalCommandLinePreference(errorTitle, errorMessage); 
		}
	    
	    return new ExternalCommandLinePreference("\"" +  //$NON-NLS-1$
	    		store.getString(toolUsed.get2WayCompareExecutablePathPrefKey()) + "\" " +  //$NON-NLS-1$
	    		store.getString(toolUsed.get2WayRemoteCompareArgumentsPrefKey()));				
	}

	/**
	 * Same checking pattern for 3-way merges: the tool must support 3-way merge, the merge
	 * executable path and merge arguments come from their own preference keys, and errors use the
	 * conflict action's messages.
	 */
	public static ExternalCommandLinePreference get3WayCommandLine() {
		IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
		boolean preferenceError = false;
		String errorTitle = null;
		String errorMessage = null;
		String nameOfToolUsed = store.getString("external_compare_previously_selected_compare_tool"); //$NON-NLS-1$
		if ((nameOfToolUsed == null) || (nameOfToolUsed.equals("")) || //$NON-NLS-1$
				(ExternalCompareToolManager.getToolByName(nameOfToolUsed) == null)) 
		{
			preferenceError = true;
			errorTitle = Messages.OpenConflictInExternalCompareAction_PREFERENCE_DESCRIPTION_0;
			errorMessage = Messages.OpenConflictInExternalCompareAction_PREFERENCE_DESCRIPTION_1;
		}
		
		IExternalCompareTool toolUsed = ExternalCompareToolManager.getToolByName(nameOfToolUsed);
		if (toolUsed != null) {
			if (!preferenceError) {
				if (!toolUsed.doesToolSupport3WayMerge()) {
					preferenceError = true;
					errorTitle = Messages.OpenConflictInExternalCompareAction_PREFERENCE_DESCRIPTION_2;
					errorMessage = Messages.OpenConflictInExternalCompareAction_PREFERENCE_DESCRIPTION_3;
				}
			}
			String executablePath = store.getString(toolUsed.get3WayMergeExecutablePathPrefKey());
			if ((!preferenceError) && ((executablePath == null) || 
					(executablePath.equals("")) || new File(executablePath).exists() == false)) { //$NON-NLS-1$
				preferenceError = true;
				errorTitle = Messages.OpenConflictInExternalCompareAction_PREFERENCE_DESCRIPTION_4;
				errorMessage = Messages.OpenConflictInExternalCompareAction_PREFERENCE_DESCRIPTION_5;
			}
			String argCheck = store.getString(toolUsed.get3WayMergeArgumentsPrefKey());
			if ((!preferenceError) && ((argCheck == null)||
					(argCheck.length() <= 0))) {
				preferenceError = true;
			    errorTitle = Messages.OpenConflictInExternalCompareAction_PREFERENCE_DESCRIPTION_6;
			    errorMessage = Messages.OpenConflictInExternalCompareAction_PREFERENCE_DESCRIPTION_7;
			}
		}
		
		if (preferenceError) {
			return new ExternalCommandLinePreference(errorTitle, errorMessage); 
		}
	    
	    return new ExternalCommandLinePreference("\"" +  //$NON-NLS-1$
	    		store.getString(toolUsed.get3WayMergeExecutablePathPrefKey()) + "\" " +  //$NON-NLS-1$
	    		store.getString(toolUsed.get3WayMergeArgumentsPrefKey()));		
	}
	
	/**
	 * Joins the path hint segments, each preceded by a slash, so {"proj", "src", "A.java"} gives
	 * "/proj/src/A.java" and an empty array gives an empty string. With beforeState false the new
	 * path hint is used, and the old one is taken when there is no new one.
	 */
	public static String getPathString(IChangeSummary changeSummary, boolean beforeState) {
	 	String[] pathHint;
	 	if (beforeState) {
	 		pathHint = changeSummary.getPathHint();
	 	} else {
	 		pathHint = changeSummary.getNewPathHint();
	 		if (pathHint == null) {
	 			pathHint = changeSummary.getPathHint(); // give best effort
	 		}
	 	}
		StringBuffer path = new StringBuffer();
		for (int i=0; i<pathHint.length; i++) {
			path.append('/').append(pathHint[i]);
		}
		return path.toString();
	}
}
