package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether to check in local changes before marking as resolved, and maps the three buttons
 * onto dilemma return codes. Subclasses change only the texts and the help ID.
 */
public  class WarnMarkAsResolvedDilemmaHandler extends WarnUpdateCurrentPortDilemmaHandler {
	
	public WarnMarkAsResolvedDilemmaHandler(Shell shell) {
		super(shell);
	}

	@Override
	public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changeMap) {
		final int[] result = new int[1];

		String resourceType = Messages.WarnMarkAsResolvedDilemmaHandler_RESOURCES;
		String dialogTitle = getUncheckedInChangesDialogTitle();
		String dialogMsg = getUncheckedInChangesDialogMessagePlural(resourceType);
		String checkInAndMarkAsDoneButton = getCheckInAndMarkAsDoneButtonText();
		String markAsDoneButton = getMarkAsDoneButtonText();
		String cancelButton = getCancelButtonText();
		
		// The single-change message is used only for exactly one configuration holding exactly one
		// change. An empty map, or one configuration with an empty collection, takes the plural
		// path and keeps the generic resources message.
		if (changeMap.size() == 1 && ((Collection)((Map.Entry)changeMap.entrySet().iterator().next()).getValue()).size() == 1) {
			ILocalChange localChange = (ILocalChange) ((Collection) ((Map.Entry) changeMap.entrySet().iterator().next())
					.getValue()).iterator().next();
			// A null change keeps the generic resources message.
			if (localChange != null) {
				dialogMsg = getUncheckedInChangesDialogMessageSingle(localChange);
			}
		} else {
			boolean containsFiles = false;
			boolean containsFolders = false;
			boolean containsSymLinks = false;
			/*
			 * Calculate what type of resources this operation touches so we can tailor the message
			 */

			outer: for (Iterator iter = changeMap.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				Collection changes = (Collection) entry.getValue();
				for (Iterator innerIter = changes.iterator(); innerIter.hasNext();) {
					ILocalChange localChange = (ILocalChange) innerIter.next();
					// Targets that are not files, folders or symbolic links set no flag, so they
					// do not change the message.
					IVersionableHandle versionable = localChange.getTarget();
					if (versionable instanceof IFileItemHandle) {
						containsFiles = true;
					} else if (versionable instanceof IFolderHandle) {
						containsFolders = true;
					} else if (versionable instanceof ISymbolicLinkHandle) {
						containsSymLinks = true;
					}

					if (containsFiles && containsFolders) {
						break outer;
					} else if (containsFiles && containsSymLinks) {
						break outer;
					} else if (containsFolders && containsSymLinks) {
						break outer;
					}
				}
			}

			// Only a set of changes of one kind gets a specific label. Any mix, or no recognised
			// kind, keeps the generic resources message.
			if (containsFiles && !containsFolders && !containsSymLinks) {
				dialogMsg = getUncheckedInChangesDialogMessagePlural(com.ibm.team.internal.filesystem.ui.Messages.WarnMarkAsResolvedDilemmaHandler_FILES);
			} else if (!containsFiles && containsFolders && !containsSymLinks) {
				dialogMsg = getUncheckedInChangesDialogMessagePlural(com.ibm.team.internal.filesystem.ui.Messages.WarnMarkAsResolvedDilemmaHandler_FOLDERS);
			} else if (!containsFiles && !containsFolders && containsSymLinks) {
				dialogMsg = getUncheckedInChangesDialogMessagePlural(com.ibm.team.internal.filesystem.ui.Messages.WarnMarkAsResolvedDilemmaHandler_SYMBOLIC_LINKS);
			}
		}

		/**
		 * Get the Check-in-all and ignore changes option using a message dialog
		 */

		int returnCode;
		// Waits first, if needed, so the dialog is not shown too early.
		DialogUtil.pauseIfNeededBeforeShowingDialog();
		returnCode = JFaceUtils.showMessageButtonsBlocking(
				dialogTitle,
				dialogMsg,
				new String[] { checkInAndMarkAsDoneButton, markAsDoneButton, cancelButton },
				4, 0,
				getUncheckedInChangesDialogHelpID());
		// Button 0 (check in and mark as done) returns 0 and button 1 (mark as done only) returns
		// 3. Cancel or closing the dialog returns 1.
		switch(returnCode) {
		case 0: 
			result[0] = 0; break;
		case 1:
			result[0] = 3; break;
		default:
			result[0] = 1; break;
		}
		return result[0];
	}
	
	/**
	 * @return The title of the dialog. Subclasses may override.
	 */
	protected String getUncheckedInChangesDialogTitle() {
		return Messages.WarnMarkAsResolvedDilemmaHandler_UNCHECKED_IN_CHANGES_DIALOG_TITLE; 
	}
	
	/**
	 * @return An appropriate dialog message that by default is used for a single change.
	 * Subclasses may override.
	 */	
	protected String getUncheckedInChangesDialogMessageSingle(ILocalChange localChange) {

		return NLS.bind(Messages.WarnMarkAsResolvedDilemmaHandler_UNCHECKED_IN_CHANGES_DIALOG_MESSAGE_SINGLE_CHANGE,
				ItemUtil.getVersionableType(localChange.getTarget(), false), localChange.getPath().getName()); 
	}

	/**
	 * @return An appropriate dialog message that by default is used for more than one change.
	 * Subclasses may override.
	 */
	protected String getUncheckedInChangesDialogMessagePlural(String resourceType) {
		return NLS.bind(Messages.WarnMarkAsResolvedDilemmaHandler_UNCHECKED_IN_CHANGES_DIALOG_MESSAGE, resourceType);
	}

	/**
	 * @return Return the Check In and Mark as Done button text to describe the effect for a specific
	 * operation
	 */
	protected String getCheckInAndMarkAsDoneButtonText() {
		return Messages.WarnMarkAsResolvedDilemmaHandler_UNCHECKED_IN_CHANGES_DIALOG_CHECK_IN_BUTTON;
	}

	/**
	 * @return Return the Mark as Done button text to describe the effect for a specific operation
	 */
	protected String getMarkAsDoneButtonText() {
		return Messages.WarnMarkAsResolvedDilemmaHandler_UNCHECKED_IN_CHANGES_DIALOG_DO_NOT_CHECK_IN_BUTTON;
	}
	
	/**
	 * @return Return the Cancel button text to describe the effect for a specific operation
	 */
	protected String getCancelButtonText() {
		return Messages.WarnMarkAsResolvedDilemmaHandler_UNCHECKED_IN_CHANGES_DIALOG_CANCEL_BUTTON;
	}
	
	/**
	 * @return the help context id for a specific operation
	 */
	protected String getUncheckedInChangesDialogHelpID() {
		// Default implementation
		return "com.ibm.team.filesystem.ide.ui.dialog_localchangesupdatecurrentport"; //$NON-NLS-1$
	}
}
