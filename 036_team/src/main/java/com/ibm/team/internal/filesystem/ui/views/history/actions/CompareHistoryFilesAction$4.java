/*
 * Opens a two-way comparison of the file change that one history entry's change set made to a
 * target item. It opens the change either in an external compare tool or in the built-in compare.
 * repositoryRun first asks the change factory for the change, restricted to the target item within
 * the change set's component. It then chooses the external tool by the final file name, or hands
 * the change to the display thread. When no change is found, or no external command line is set,
 * work is handed to CompareHistoryFilesAction$4$1 or CompareHistoryFilesAction$4$2 on the UI side.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenFileItemInExternalCompareOperation;
import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class CompareHistoryFilesAction$4 extends RepositoryOperation {
	/**
	 * The history entry supplies the change set and repository. targetItem names the item whose
	 * change is looked up.
	 */
	private final IHistoryEntry entry;
	private final AbstractFileSystemItemWrapper targetItem;
	/**
	 * Used to run UI work from repositoryRun; context supplies the shell and the UI context passed
	 * to the handed-off runnables.
	 */
	private final Display display;
	private final UIContext context;

	CompareHistoryFilesAction$4(IHistoryEntry entry, AbstractFileSystemItemWrapper targetItem, Display display, UIContext context) {
		super();
		this.entry = entry;
		this.targetItem = targetItem;
		this.display = display;
		this.context = context;
	}

	public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
			throws TeamRepositoryException, FileSystemException, OperationFailedException {
		
		// 100 units: 25 go to computing the change and 75 to running the external compare. The
		// built-in compare path sets the remaining work to 0 instead.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IChangeSet changeSet = this.entry.getChangeSet().getChangeSet();
		// Pairs the item with the component of the change set, so only that item's change in that
		// component is computed.
		SiloedItemId<IVersionable> target= SiloedItemId.<IVersionable>create(this.targetItem.getItem(), 
				ChangeSetUtil.getComponent(changeSet));
		// The user's preference on showing version ids is passed through to the factory, which
		// fills the change's states accordingly.
		boolean getVersionIds = OpenInCompareAction.showVersionIdForCompare();
		
		List<FileChange> changes = 
				ClientConfigurationChangeFactory.getChangeForTarget(this.entry.getRepository(), Collections.singletonList(changeSet),
						getVersionIds, progress.newChild(25), target);
		// An empty list means there is nothing to compare. The response is scheduled on the
		// display and the operation ends with no further work.
		if (changes.isEmpty()) {
			//Should be one file change to compare
			display.asyncExec(new CompareHistoryFilesAction$4$1(this, this.context));
			return;
		}
		// Only the first change is used; any further entries are ignored.
		FileChange change = (FileChange) changes.iterator().next();
		boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(change.getFinal().getPath().getName());
		if (useExternalCompareTool) {
			OpenInExternalCompareAction.ExternalCommandLinePreference externalCommandLinePreference = OpenInExternalCompareAction.get2WayRemoteCompareCommandLine();
			String commandLine = externalCommandLinePreference.getCommandLine();
			// A null command line means no external tool is configured, so the preference runnable
			// is run on the shell's display and no compare starts in this run.
			if (commandLine == null){
				// if command line was not set,launch external command line preference page 
				final Shell shell = context.getShell();
				SWTUtil.greedyExec(shell.getDisplay(), new CompareHistoryFilesAction$4$2(this, shell, externalCommandLinePreference));
			} else {
				// Left shows the state after the change (final) and right the state before it
				// (initial). Each label is prefixed with a space.
				FileState leftFileState = change.getFinal();
				FileState rightFileState =  change.getInitial();
				String leftLabel = " " + Messages.OpenAction_0,  rightLabel = " " + Messages.OpenAction_1;
				progress.setTaskName(Messages.OpenInExternalCompareAction_2);
				IFileSystemOperation externalCompareOperation = 
						new OpenFileItemInExternalCompareOperation(commandLine, leftFileState, leftLabel, rightFileState, rightLabel, new WarnOpenInExternalCompare(this.context));
				// Runs synchronously inside this operation using the remaining 75 units.
				externalCompareOperation.run(progress.newChild(75));
			}
		} else {
			//Open in UI compare
			progress.setWorkRemaining(0);
			// The change is compared on the display thread, so this operation reports no further
			// progress.
			display.asyncExec(new CompareHistoryFilesAction$4$3(this, change, this.context));
		}
	}
}
