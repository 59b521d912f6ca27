/*
 * Answers the questions a deliver operation raises by showing JFace dialogs and turning each
 * answer into an integer code or a lock map for the caller. Dialogs are opened on the shell's
 * display thread through syncExec or the lock dialog's own open methods, so each method blocks
 * until the user answers. Several prompts remember the user's decision under keys in the UiPlugin
 * preference store ("uncheckedInChanges", "lockBeingHeld", "locksWereHeld", "locksToRelease"), and
 * later calls read those keys instead of prompting. Where no workbench is running, some methods
 * skip the dialog and fall back to the superclass or return a fixed value. Backup, out-of-sync and
 * commit questions are handed to companion handlers that share a single backup handler.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.LockDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.lock.LockPreventsDeliverDialog;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnOutOfSync;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.changes.dialogs.MessageDialogWithToggleAndButtonLabels;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IStreamLockReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class WarnDeliverUser extends DeliverDilemmaHandler {
	
	/**
	 * Shared backup handler; the out-of-sync and commit handlers receive this same instance, so
	 * all three report backups through one object.
	 */
	private WarnBackupUserWithConsole backupHandler;
	private WarnOutOfSync outOfSyncHandler;
	private WarnCommitUser commitHandler;
	private Shell shell;

	/**
	 * The backup handler is built first because the other two constructors take it as an argument.
	 */
	public WarnDeliverUser(Shell shell, String action) {
		this.shell = shell;
		backupHandler = new WarnBackupUserWithConsole(shell, action); 
		outOfSyncHandler = new WarnOutOfSync(shell, action, backupHandler);
		commitHandler = new WarnCommitUser(shell, action, backupHandler);
	}

	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
		return outOfSyncHandler;
	}
	
	public BackupDilemmaHandler getBackupDilemmaHandler() {
		return backupHandler;
	}
	public CommitDilemmaHandler getCommitDilemmaHandler() {
		return commitHandler;
	}

	/**
	 * Returns 0 to go ahead, 3 for the second button or a remembered cancel, and 1 otherwise,
	 * including when no workbench is running. A stored preference of 0 means ask; any other stored
	 * value is used in place of a dialog answer.
	 */
	public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
        int result = 1;
        if (PlatformUI.isWorkbenchRunning()) {
		    DialogUtil.pauseIfNeededBeforeShowingDialog();
		  	IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
			boolean prompt = store.getInt("uncheckedInChanges") == 0;
			
			// Single-element arrays let the anonymous Runnable write its results; the initial 3 is
			// replaced in both branches before it is read.
			final int[] code = new int[] { 3 };
			final boolean[] toggle = new boolean[1];
			
			if (prompt) {
				// Sums changes over every configuration, e.g. two configurations with 2 and 3
				// changes give a message bound to 5.
				int count = 0;
				for (Map.Entry<ConfigurationFacade, Collection<ILocalChange>> entry : changes.entrySet()) {
					count += entry.getValue().size();
				}
				final int changesCount = count;
				// syncExec blocks until the dialog closes, so code and toggle are filled in before
				// they are read below.
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						String message = NLS.bind(Messages.WarnDeliverUser_1, changesCount);
						MessageDialogWithToggle dialog = new MessageDialogWithToggleAndButtonLabels(WarnDeliverUser.this.shell, Messages.WarnDeliverUser_0, null, 
								message, MessageDialog.WARNING, new String[] {
								Messages.WarnDeliverUser_29, 
								Messages.WarnDeliverUser_30, IDialogConstants.CANCEL_LABEL }, 0, Messages.WarnDeliverUser_15, false);
						// open returns the button index: 0 (first button) equals MessageDialog.OK,
						// and 1 (second button) equals MessageDialog.CANCEL; the third,
						// Cancel-labelled button gives 2, which matches neither test below, so
						// result stays 1 and a remembered value would be 0.
						code[0] = dialog.open();
						toggle[0] = dialog.getToggleState();
					}
				});
			} else {
				// No toggle is shown on this path, so toggle[0] stays false and the stored value
				// is never rewritten here.
				code[0] = store.getInt("uncheckedInChanges");
				switch (code[0]) {
					case 2:
						result = 0;
						break;
					case 3:
						result = 3;
				}
			}
			// Maps the answer to the value remembered next time: OK stores 2 (proceed), CANCEL
			// stores 3, anything else stores 0, which means prompt again.
			int prefValue = 0;
			if (code[0] == MessageDialog.OK) {
				prefValue = 2;
				result = 0;
			} else if (code[0] == MessageDialog.CANCEL) {
				prefValue = 3;
				result = 3;
			}
			if (toggle[0]) {
				store.setValue("uncheckedInChanges", prefValue);
			}
        }
        return result;
	}

	/**
	 * One target gets a message naming it, worded differently for a stream and a workspace;
	 * several targets get a message with their count. Returns 0 if the user confirms and 1
	 * otherwise.
	 */
	public int notDefaultTarget(Collection<IWorkspaceConnection> targets) {
		String dialogTitle = Messages.WarnDeliverUser_2;
		String dialogMessage;
		if (targets.size() == 1) {
			IWorkspaceConnection wc = targets.iterator().next();
			if (wc.isStream()) {
				dialogMessage= NLS.bind(Messages.WarnDeliverUser_31, wc.getName());
			} else {
				dialogMessage= NLS.bind(Messages.WarnDeliverUser_3, wc.getName());
			}
		} else {
			dialogMessage= NLS.bind(Messages.WarnDeliverUser_13, targets.size());
		}
		boolean result = DialogUtil.openConfirm(null, dialogTitle, dialogMessage, SWT.ICON_QUESTION, true);
		if (result) {
			return 0;
		} else {
			return 1;
		}
	}
	
	/**
	 * Collects added, removed and replaced components across all operations into ArrayLists, so a
	 * component listed twice is counted twice. Then it picks a title and message from the three
	 * counts and asks the user to choose between two options.
	 */
	public int componentsToBeAddedRemovedOrReplaced(List<IWorkspaceComponentOperations> workspaceComponentOperationsList, final IProgressMonitor monitor) {
		final List<IComponentHandle> added = new ArrayList<IComponentHandle>();
		final List<IComponentHandle> removed = new ArrayList<IComponentHandle>();
		final List<IComponentHandle> replaced = new ArrayList<IComponentHandle>();

		for (IWorkspaceComponentOperations ops : workspaceComponentOperationsList) {
			added.addAll(ops.getAddedComponents());
			removed.addAll(ops.getRemovedComponents());
			replaced.addAll(ops.getReplacedComponents());
		}

		final int nDeletions = removed.size();
		final int nAdditions = added.size();
		final int nReplaces = replaced.size();
		
		// caption is the dialog title, title is the dialog message
		String caption, title;
		// Any replacement selects the replace-family messages, whatever the other counts are.
		if (nReplaces > 0) {
			if (nAdditions > 0 && nDeletions > 0) {
				caption = Messages.WarnDeliverUser_5;
				title = Messages.WarnDeliverUser_7;
			} else if (nDeletions > 0) {
				caption = Messages.WarnDeliverUser_9;
				title = Messages.WarnDeliverUser_10;
			} else if (nAdditions > 0) {
				caption = Messages.WarnDeliverUser_32;
				title = Messages.WarnDeliverUser_33;
			} else if (nReplaces == 1) {
				caption = Messages.WarnDeliverUser_34;
				title = Messages.WarnDeliverUser_35;
			} else {
				caption = Messages.WarnDeliverUser_36;
				title = NLS.bind(Messages.WarnDeliverUser_37, nReplaces);
			}

		} else if (nAdditions > 0 && nDeletions > 0) {
			caption = Messages.WarnDeliverUser_4;
			if (nAdditions == 1 && nDeletions == 1) {
				title = NLS.bind(Messages.WarnDeliverUser_COMPONENT_DIALOG_MSG_1_ADD_1_DELETE, nAdditions, nDeletions );
			} else if (nAdditions == 1 && nDeletions > 1) {
				title = NLS.bind(Messages.WarnDeliverUser_COMPONENT_DIALOG_MSG_1_ADD_MANY_DELETE, nAdditions, nDeletions );
			} else if (nAdditions > 0 && nDeletions == 1) {
				title = NLS.bind(Messages.WarnDeliverUser_COMPONENT_DIALOG_MSG_MANY_ADD_1_DELETE, nAdditions, nDeletions );
			} else {
				title = NLS.bind(Messages.WarnDeliverUser_COMPONENT_DIALOG_MSG_MANY_ADD_MANY_DELETE, nAdditions, nDeletions );
			}
		} else if (nDeletions > 0) {
			caption = Messages.WarnDeliverUser_6;
			if (nDeletions == 1) {
				title = NLS.bind(Messages.WarnDeliverUser_COMPONENT_DIALOG_MSG_1_DELETE, nDeletions );
			} else {
				title = NLS.bind(Messages.WarnDeliverUser_COMPONENT_DIALOG_MSG_MANY_DELETE, nDeletions );
			}
		} else {
			caption = Messages.WarnDeliverUser_8;
			if (nAdditions == 1) {
				title = NLS.bind(Messages.WarnDeliverUser_COMPONENT_DIALOG_MSG_1_ADD, nAdditions );
			} else {
				title = NLS.bind(Messages.WarnDeliverUser_COMPONENT_DIALOG_MSG_MANY_ADD, nAdditions );
			}
		}

		// The singular question is used only when exactly one component is affected in total.
		if (nAdditions + nDeletions + nReplaces == 1) {
			title += Messages.WarnDeliverUser_COMPONENT_DIALOG_MSG_QUESTION_SINGLE;
		} else {
			title += Messages.WarnDeliverUser_COMPONENT_DIALOG_MSG_QUESTION_PLURAL;
		}

		final String message = title;
		final String choice1 = Messages.WarnDeliverUser_11;
		final String choice2 = Messages.WarnDeliverUser_12;
		// Stays 1 if there is no workbench page or the dialog is not closed with OK; with OK, the
		// first (preselected) option gives 3 and the second gives 0.
		final int[] result = new int[] { 1 };

		IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
		if (page != null) {
			// Uses the active workbench window's shell rather than the shell passed to the
			// constructor.
			final Shell shell = page.getWorkbenchWindow().getShell();
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					ChoiceDialog dialog = new ChoiceDialog(shell, caption, message, choice1, choice2);
					dialog.setBlockOnOpen(true);
					int dialogResult = dialog.open();
					if (dialogResult == 0) {
						if (dialog.getChoice1()) {
							result[0] = 3;
						} else if (dialog.getChoice2()) {
							result[0] = 0;
						}
					}
				}
			});
		}

		return result[0];
	}

	/**
	 * Same choice flow as componentsToBeAddedRemovedOrReplaced: one replacement gets a fixed
	 * phrase, more get a phrase bound to the count, and that phrase is embedded in the dialog
	 * message.
	 */
	public int deliveryWithIncomingReplace(List<IComponentHandle> replacements, IProgressMonitor monitor) {
		String title;
		if(replacements.size() == 1) {
			title = Messages.WarnDeliverUser_45;
		} else {
			title = NLS.bind(Messages.WarnDeliverUser_46, replacements.size());
		}
		
		final String message = NLS.bind(Messages.WarnDeliverUser_47, title);
		final String choice1 = Messages.WarnDeliverUser_48;
		final String choice2 = Messages.WarnDeliverUser_49;
		final int[] result = new int[] { 1 };

		IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
		if (page != null) {
			final Shell shell = page.getWorkbenchWindow().getShell();
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					ChoiceDialog dialog = new ChoiceDialog(shell, Messages.WarnDeliverUser_50, message, choice1, choice2);
					dialog.setBlockOnOpen(true);
					int dialogResult = dialog.open();
					if (dialogResult == 0) {
						if (dialog.getChoice1()) {
							result[0] = 3;
						} else if (dialog.getChoice2()) {
							result[0] = 0;
						}
					}
				}
			});
		}

		return result[0];
	}

	/**
	 * When requestsLeft is 0 it returns 0 without prompting. Otherwise it shows the blocking lock
	 * and returns 0 for answer 0 and 1 for any other answer, possibly taken from the remembered
	 * "lockBeingHeld" decision.
	 */
	@Override
	public int lockBeingHeld(IStreamLockReport lock, IWorkspaceConnection workspace, int requestsLeft) {
		if (requestsLeft == 0) {
			return 0;
		} else if (PlatformUI.isWorkbenchRunning()) {
		    DialogUtil.pauseIfNeededBeforeShowingDialog();
			final Collection<LocksByContributor> locksByContributor = LocksByContributor.getLocks(workspace, lock);
			// One-entry map so the dialog's details list shows just this lock and its workspace.
			Map<IStreamLockReport, IWorkspaceConnection> locks = new HashMap<IStreamLockReport, IWorkspaceConnection>();
			locks.put(lock, workspace);
			final LockPreventsDeliverDialog dialog = new LockPreventsDeliverDialog(shell, 
					Messages.WarnDeliverUser_14, 
					getLockBeingHeldMsg(locksByContributor), 
					Messages.WarnDeliverUser_LOCKS_PREVENTING_DELIVERY,
					SWT.ICON_WARNING, 
					locks,
					DetailsDialog.ButtonBar.YesNoDetails);
			dialog.initializeToggleButtonRememberMyDecision(getPreferences(), "lockBeingHeld");
			
			int code = dialog.openOrGetPreference(shell.getDisplay());
			
			switch (code) {
				case 0:
					return 0;
				default:
					return 1;
			}
		} else {
			return super.lockBeingHeld(lock, workspace, requestsLeft);
		}
	}
	
	/**
	 * An empty map returns at once, and so does a false "locksWereHeld" preference. Once the user
	 * ticks the toggle, the preference is set to false, so later calls return before any dialog is
	 * built.
	 */
	public void locksWereHeld(Map<IStreamLockReport, IWorkspaceConnection> changeSets) {
		if (changeSets.isEmpty()) {
			return;
		}
		if (PlatformUI.isWorkbenchRunning()) {
			Collection<LocksByContributor> locksByContributor = LocksByContributor.getLocks(changeSets);
			IPreferenceStore store = getPreferences();
			boolean prompt = store.getBoolean("locksWereHeld");
			if (!prompt) {
				return;
			}
			LockPreventsDeliverDialog dialog = new LockPreventsDeliverDialog(shell,
						Messages.WarnDeliverUser_14, 
						getLocksWereHeldMessage(locksByContributor), 
						Messages.WarnDeliverUser_LOCKS_PREVENTING_DELIVERY, 
						SWT.ICON_WARNING, 
						changeSets,
						DetailsDialog.ButtonBar.OkDetails);
			// Only an OK button plus details is offered, so this dialog informs the user and does
			// not change the outcome.
			dialog.setDefaultButtonId(IDialogConstants.OK_ID);
			dialog.initializeToggleButtonDontShowMeThisAgain(null, null);
			dialog.open(shell.getDisplay());
			if (dialog.getToggleState()) {
				store.setValue("locksWereHeld", false);
			}
		}
	}
	
	/**
	 * Only an OK press yields 0; Cancel or closing the dialog leaves the default 1.
	 */
	@Override
	public int deliveryRequiresHistoryReordering(IWorkspaceConnection source, IWorkspaceConnection target, final IComponent component) {
		if (PlatformUI.isWorkbenchRunning()) {
			final int[] dilemmaResult = new int[] { 1 };
		    DialogUtil.pauseIfNeededBeforeShowingDialog();
			shell.getDisplay().syncExec(new Runnable()  {
				public void run() {
					MessageDialog dialog = new MessageDialog(WarnDeliverUser.this.shell,
							Messages.WarnDeliverUser_16, null,
							NLS.bind(Messages.WarnDeliverUser_17, component.getName()),
							MessageDialog.QUESTION, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
					int result = dialog.open();
					if (result == MessageDialog.OK) {
						dilemmaResult[0] = 0;
					}
				}
			});
			return dilemmaResult[0];
		} else {
			return super.deliveryRequiresHistoryReordering(source, target, component);
		}
	}
	
	/**
	 * Both message builders share LocksByContributor.getLocksHeldMsg and differ only in the four
	 * message strings passed to it.
	 */
	private static String getLockBeingHeldMsg(Collection<LocksByContributor> locksByContributor) {
		return LocksByContributor.getLocksHeldMsg(locksByContributor, Messages.WarnDeliverUser_21, Messages.WarnDeliverUser_22, Messages.WarnDeliverUser_23, Messages.WarnDeliverUser_24);
	}
	
	private static String getLocksWereHeldMessage(Collection<LocksByContributor> locksByContributor) {
		return LocksByContributor.getLocksHeldMsg(locksByContributor, Messages.WarnDeliverUser_25, Messages.WarnDeliverUser_26, Messages.WarnDeliverUser_27, Messages.WarnDeliverUser_28);
	}
	
	/**
	 * Returns the input map unchanged when it is empty or when the user answers Yes (possibly a
	 * remembered "locksToRelease" answer). Any other answer, or no running workbench, yields an
	 * immutable empty map, meaning no locks are released.
	 */
	public Map<IStreamLockReport, IWorkspaceConnection> locksToRelease(Map<IStreamLockReport, IWorkspaceConnection> availableLocks) {
		if (availableLocks.isEmpty()) {
			return availableLocks;
		}
		if (PlatformUI.isWorkbenchRunning()) {
		    DialogUtil.pauseIfNeededBeforeShowingDialog();
			final LockPreventsDeliverDialog dialog = new LockPreventsDeliverDialog(shell,
						Messages.WarnDeliverUser_14, 
						Messages.WarnDeliverUser_18, 
						Messages.WarnDeliverUser_LOCKS_TO_RELEASE, 
						IDialogConstants.YES_ID, 
						availableLocks,
						DetailsDialog.ButtonBar.YesNoDetails);
			dialog.initializeToggleButtonRememberMyDecision(getPreferences(),"locksToRelease");
			// No is the default button, so pressing Enter keeps the locks.
			dialog.setDefaultButtonId(IDialogConstants.NO_ID);
			
			
			int code = dialog.openOrGetPreference(shell.getDisplay());
			
			switch (code) {
				case IDialogConstants.YES_ID:
					return availableLocks;
				default:
					break;
			}
		}
		return Collections.emptyMap();
	}
	
	/**
	 * Creates a fresh handler on every call; no lock handler state is kept in this object.
	 */
	public LockDilemmaHandler getLockDilemmaHandler() {
		return new UnlockConfirmationHandler();
	}

	/**
	 * OK/Cancel question dialog with two radio options below the message; the first option is
	 * preselected, so one of the two choices is always true after an OK press.
	 */
	public class ChoiceDialog extends MessageDialog {

		private Button button1;
		private Button button2;

		private boolean choice1;
		private boolean choice2;

		private String label1;
		private String label2;

		public ChoiceDialog(Shell shell, String dialogTitle, String message, String label1, String label2) {
			super(shell, dialogTitle, null,
					message, MessageDialog.QUESTION,
					new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
			this.label1 = label1;
			this.label2 = label2;
		}

		protected Control createCustomArea(Composite parent) {
			Composite choices = new Composite(parent, 8);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
			choices.setLayout(gridLayout);

			button1 = new Button(choices, SWT.RADIO);
			button1.setText(label1);
			button1.setSelection(true);

			button2 = new Button(choices, SWT.RADIO);
			button2.setText(label2);

			return choices;
		}

		/**
		 * Copies the radio selections before super.buttonPressed closes the dialog, because the
		 * buttons are disposed after closing and the getters must read the cached booleans.
		 */
		protected void buttonPressed(int buttonId) {
			choice1 = button1.getSelection();
			choice2 = button2.getSelection();
			super.buttonPressed(buttonId);
		}

		public boolean getChoice1() {
			return choice1;
		}
		public boolean getChoice2() {
			return choice2;
		}

	}
	/**
	 * Same UiPlugin preference store that holds the remembered decisions used by the dialogs
	 * above.
	 */
	public static IPreferenceStore getPreferences() {
		IPreferenceStore result = UiPlugin.getDefault().getPreferenceStore();
		return result;
	}

	/**
	 * Deleted content is handled as an out-of-sync case by the shared out-of-sync handler.
	 */
	public int deletedContent(Collection<IShareable> contentDeleted) {
		return outOfSyncHandler.deletedContent(contentDeleted);
	}
}
