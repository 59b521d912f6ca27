/*
 * Runs the inherited copy with clone handling turned on, after an optional confirmation prompt. It
 * reduces every outcome to one of two codes: 100 when the user agreed and the copy returned 400,
 * and 101 in every other case. Because isCloneOperation returns true, CopyCommand builds its
 * ImportCommand in clone mode.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

public class CloneCommand extends CopyCommand {
	
	private static final String NLS_ABOUT_TO_CLONE_REPOSITORY_WARNING = "_NoId.CloneCommand.AboutToCloneRepositoryWarning";
	private static final String NLS_CLONE_WAS_NOT_CREATED = "_NoId.CloneCommand.CloneWasNotCreated";
	private static final String NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE = "_NoId.Common.PositiveSingleCharacterResponse";

	private static final int RC_CLONE_CREATED     = 100;
	private static final int RC_CLONE_NOT_CREATED = 101;

	/**
	 * Prompts for confirmation and returns either RC_CLONE_CREATED
	 * or RC_CLONE_NOT_CREATED.
	 * 
	 * Return from the execution of the base class' method are converted into 
	 * RC_CLONE_CREATED or RC_CLONE_NOT_CREATED.
	 */
	@Override
	protected int execute() throws Exception {
		boolean prompt = isPromptRequired();
		if (prompt) {
			boolean confirmation = promptForCloneConfirmation();
			// If the answer does not match the positive response, nothing is copied. The refusal
			// is logged and 101 is returned without calling the base class.
			if (! confirmation) {
				logCloneWasNotCreatedMessage();
				return RC_CLONE_NOT_CREATED;
			}
		}
		
		int rc = super.execute();

		// Only 400 counts as success; for example, an early stop of the copy that returns -1 or
		// any other code becomes 101.
		if (rc == 400) {
			rc = RC_CLONE_CREATED;
		} else {
			// Any other return code is converted into a RC_CLONE_NOT_CREATED;
			rc = RC_CLONE_NOT_CREATED;
		}
		
		return rc;
	}
	
	@Override
	protected boolean isCloneOperation() {
		// CopyCommand.importData passes this value to the ImportCommand constructor.
		return true;
	}
	
	private void logCloneWasNotCreatedMessage() {
		String message = Messages.getString(NLS_CLONE_WAS_NOT_CREATED);
		logInfo(message);
	}

	private boolean promptForCloneConfirmation() {
		String positiveResponse = Messages.getString(NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE);
		String pattern = Messages.getString(NLS_ABOUT_TO_CLONE_REPOSITORY_WARNING);
		// The positive response is inserted into the warning so the user sees which character to
		// type. The same string is then passed to prompt as the expected answer.
		String message = NLS.bind(pattern, new Object[]{positiveResponse});
		
		boolean confirmation = prompt(message, positiveResponse);
		
		return confirmation;
	}

}
