/*
 * Adjusts the handling of unchecked-in changes when a submit for review may skip the suspend. With
 * suspend set, WarnSuspendUser handles the question unchanged. Otherwise the preference
 * uncheckedInChangesForSuspend decides: 0 means a warning with two choices and Cancel is shown, 2
 * replays the first choice and any other value replays the second. The result is 0 for the first
 * choice, 3 for the second and 1 for Cancel or when no workbench runs. The remember toggle writes
 * the choice back to that preference.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.changes.dialogs.MessageDialogWithToggleAndButtonLabels;
import com.ibm.team.internal.filesystem.ui.util.WarnSuspendUser;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 *  WarnSubmitForReviewAndSuspend is a specialization of WarnSuspendUser that supports the option to not suspend after submit for review. 
 */
public class WarnSubmitForReviewAndSuspend extends WarnSuspendUser {

	/**
	 * True routes uncheckedInChanges straight to the superclass.
	 */
	private boolean suspend;

	public WarnSubmitForReviewAndSuspend(Shell shell, String string, boolean suspend) {
		super(shell, string);
		this.suspend = suspend;
	}

	/**
	 * Warn on unchecked-In Changes being present, provide cancel option, and provide the option to save the answer.
	 */
	public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changesByTeamPlace) {
		// With suspend requested, the superclass's prompt and result apply as they are.
		if (suspend) {
			return super.uncheckedInChanges(changesByTeamPlace);
		}
		
		// Returned as is when the workbench is not running, so no preference is read or written.
		int result = 1;
		
		if (PlatformUI.isWorkbenchRunning()) {
			DialogUtil.pauseIfNeededBeforeShowingDialog();
			IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
			// Only a stored value of 0 leads to a dialog; any other value is a remembered answer.
			boolean askUnchecked = store.getInt("uncheckedInChangesForSuspend") == 0; //$NON-NLS-1$
			// The one-element arrays let the runnable pass back its results; toggle stays false
			// when no dialog opens, so remembered answers are never rewritten.
			boolean[] toggle = new boolean[1];

			IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
			int[] code = new int[1];
			if (askUnchecked) {
				// Counts changes across every team place, so places with 2 and 3 changes give 5 in
				// the message.
				int changesCount = 0;
				for(Iterator<Map.Entry<ConfigurationFacade, Collection<ILocalChange>>> i = changesByTeamPlace.entrySet().iterator(); i.hasNext();) {
					Map.Entry<ConfigurationFacade, Collection<ILocalChange>> element = i.next();
					changesCount += element.getValue().size();
				}
				
				final String message = NLS.bind(Messages.WarnSubmitForReviewAndSuspend_1, changesCount);

				// Without an active page no dialog opens and code[0] keeps its default 0, which
				// the mapping below treats like the first choice.
				if (page != null) {
					final Shell shell = page.getWorkbenchWindow().getShell();
					// syncExec blocks until the dialog closes, so code and toggle are filled
					// before they are read.
					shell.getDisplay().syncExec(new Runnable() {
						public void run() {
							MessageDialogWithToggle mDialog;
							mDialog = new MessageDialogWithToggleAndButtonLabels(shell,
									Messages.WarnSubmitForReviewAndSuspend_0, null, message, MessageDialog.WARNING, new String[] {
										Messages.WarnSubmitForReviewAndSuspend_2,
										Messages.WarnSubmitForReviewAndSuspend_3,
										IDialogConstants.CANCEL_LABEL,
									}, 0,
									Messages.WarnSubmitForReviewAndSuspend_RememberThisDecision, false);

							
							code[0] = mDialog.open();						
							// The toggle is read after open returns, capturing whether the user
							// asked to remember this decision.
							toggle[0] = mDialog.getToggleState();
						}
					});
				}
			} else {
				// A stored 2 replays the first choice, and any other nonzero value, such as 3,
				// replays the second.
				if (store.getInt("uncheckedInChangesForSuspend") == 2) {
					code[0] = 0;
				} else {
					code[0] = 1;
				}
			}

			// Choice 0 gives result 0 and stored value 2, choice 1 gives result 3 and stored value
			// 3, and any other value, such as Cancel, leaves result 1 and stored value 0.
			int prefValue = 0;
			if (code[0] == 0) {
				result = 0;
				prefValue = 2;
			} else if (code[0] == 1) {
				result = 3;
				prefValue = 3;
			}

			// Saving 0 after Cancel with the toggle set means the next call asks again, while
			// saving 3 makes later calls skip the dialog and return 3.
			if (toggle[0]) {
				store.setValue("uncheckedInChangesForSuspend", prefValue); //$NON-NLS-1$
			}
		}
		
		return result;
	}
}
