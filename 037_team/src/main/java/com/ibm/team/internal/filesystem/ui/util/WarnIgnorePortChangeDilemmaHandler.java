package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * Reuses the whole unchecked-in-changes dialog flow and return codes of
 * WarnMarkAsResolvedDilemmaHandler, changing only the message and the two non-cancel button
 * labels.
 */
public class WarnIgnorePortChangeDilemmaHandler extends WarnMarkAsResolvedDilemmaHandler {

	public WarnIgnorePortChangeDilemmaHandler(Shell shell) {
		super(shell);
	}

	/**
	 * @return An appropriate dialog message that is used for a single change.
	 */
	@Override
	protected String getUncheckedInChangesDialogMessageSingle(ILocalChange localChange) {
		// Fills the single-change message with the target's versionable type and the file or
		// folder name from its path.
		return NLS.bind(Messages.WarnIgnorePortChangeDilemmaHandler_UNCHECKED_IN_CHANGES_DIALOG_MESSAGE_SINGLE,
				ItemUtil.getVersionableType(localChange.getTarget(), false), localChange.getPath()
						.getName());
	}

	@Override
	protected String getUncheckedInChangesDialogMessagePlural(String resourceType) {
		// Used for several changes; resourceType is either the generic resources label or the
		// files, folders or symbolic links label.
		return NLS.bind(Messages.WarnIgnorePortChangeDilemmaHandler_UNCHECKED_IN_CHANGES_DIALOG_MESSAGE_PLURAL,
				resourceType);
	}

	/**
	 * @return Return the Check In and Mark as Done button text to describe the effect for a specific
	 *         operation
	 */
	@Override
	protected String getCheckInAndMarkAsDoneButtonText() {
		return Messages.WarnIgnorePortChangeDilemmaHandler_UNCHECKED_IN_CHANGES_DIALOG_CHECK_IN_BUTTON;
	}

	/**
	 * @return Return the Mark as Done button text to describe the effect for a specific operation
	 */
	@Override
	protected String getMarkAsDoneButtonText() {
		return Messages.WarnIgnorePortChangeDilemmaHandler_UNCHECKED_IN_CHANGES_DIALOG_IGNORE_BUTTON;
	}

}
