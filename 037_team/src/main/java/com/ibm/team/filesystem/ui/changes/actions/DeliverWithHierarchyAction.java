package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.WorkspaceUpdateUtil;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class DeliverWithHierarchyAction extends DeliverAction {

	/**
	 * These values equal the button indexes in dialog order (All, Skip, Cancel), which is what
	 * MessageDialog.open returns.
	 */
	private static final int ALL = 0;
	private static final int SKIP = 1;
	private static final int CANCEL = 2;

	public static final String ID = "com.ibm.team.filesystem.ui.changes.actions.DeliverWithHierarchyAction";//$NON-NLS-1$

	/**
	 * Changes the caller's selection in place, so the collection must support removeAll and
	 * addAll.
	 */
	@Override
	protected boolean addSubcomponentsToSelection(Collection selection, Shell shell) {
		// find potential components and participants
		List<IComponentSyncContext> conflictingComponents = new ArrayList<IComponentSyncContext>();
		List<IComponentSyncContext> multipleParticipants = new ArrayList<IComponentSyncContext>();
		// conflictingComponents and multipleParticipants are output lists filled by this call.
		Collection<IComponentSyncContext> allChildren = WorkspaceUpdateUtil.getComponentHierarchyChildren(selection,true, conflictingComponents, multipleParticipants);
		// Mismatched flow targets end the deliver with an error dialog.
		if (!conflictingComponents.isEmpty()) {
			DialogUtil.openError(shell, Messages.DeliverWithHierarchyAction_MismatchedFlowTargetsDialogTitle, Messages.DeliverWithHierarchyAction_MismatchedFlowTargetsDialogMsg);
			return false;

		} else if (!multipleParticipants.isEmpty()) {
			int result = promptForMultipleParticipants(shell);
			if (result == CANCEL) {
				return false;
			} else if (result == SKIP) {
				// Skip removes those components from both collections, so the addAll below cannot
				// bring them back.
				selection.removeAll(multipleParticipants);
				allChildren.removeAll(multipleParticipants);
			} else { // ALL
				// keep the list
			}
		}
		// At this point we either have a list of the associated components to be delivered
		// Or, we have the selection itself including those with multiple participants
		selection.addAll(allChildren);
		return true;
	}

	/** Prompt to see if we should continue with the action implied by the selection, or bail out.
	 * 
	 * @param shell
	 * 		The shell to open the dialog
	 * @return 
	 * 		One of the following values:
	 * 			ALL - If user selects the "All" button.
	 * 			SKIP - If user selects the "Skip" button.
	 * 			CANCEL - If user selects the "Cancel" button or closes the dialog.
	 */
	public int promptForMultipleParticipants(final Shell shell) {
		
		// One-element array, because the anonymous Runnable cannot assign a local variable.
		final int[] result = new int[1];
		
		// Since this method is often called from a background thread, run MessageDialog in the UI thread. 
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog messageDialog = new MessageDialog(
								shell,
								Messages.DeliverWithHierarchyAction_MultipleParticipantsDialog_Title,
								null, // default window icon (don't need a specific image)
								Messages.DeliverWithHierarchyAction_MultipleParticipantsDialog_Message,
								MessageDialog.QUESTION, // dialog image style
								new String[] { // dialog button labels
										Messages.DeliverWithHierarchyAction_MultipleParticipantsDialog_ALLButtonText,
										Messages.DeliverWithHierarchyAction_MultipleParticipantsDialog_SkipButtonText,
										Messages.DeliverWithHierarchyAction_MultipleParticipantsDialog_CancelButtonText },
								ALL); // default button is the "All" button
				
				// Closing the dialog returns an index other than 0 or 1, which falls through to
				// CANCEL.
				int dialogResult = messageDialog.open(); // dialog is modal, so we will block here 
				switch (dialogResult) {
					case ALL: result[0] = ALL; break;
					case SKIP: result[0] = SKIP; break;
					default: result[0] = CANCEL; break;
				}
			}
		});
		
		return result[0];
	}
	
    protected boolean calculateEnabledState(Collection selection) {
    	return ComponentSyncUtil.enableDeliverHierarchy(selection);
    }
}
