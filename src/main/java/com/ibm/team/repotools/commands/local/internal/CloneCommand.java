/*
 * Runs the inherited copy as a repository clone, asking the user to confirm first when a prompt is
 * required. It returns 0 on success, 1 when the user declines and 2 for any copy failure.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.IOException;

import org.eclipse.osgi.util.NLS;

public class CloneCommand extends CopyCommand {

    private static final String NLS_ABOUT_TO_CLONE_REPOSITORY_WARNING = "CloneCommand.AboutToCloneRepositoryWarning";

    private static final String NLS_CLONE_WAS_NOT_CREATED = "CloneCommand.CloneWasNotCreated";

    private static final String NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE = "Common.PositiveSingleCharacterResponse";

    private static final int RC_CANCELLED_BY_USER = 1;

    private static final int RC_FAILED_TO_CLONE_REPOSITORY = 2;

    @Override
    protected int execute() throws Exception {
        boolean prompt = isPromptRequired();

        if (prompt) {
            // Declining logs an informational message and returns before super.execute, so nothing
            // is copied.
            boolean confirmation = promptForCloneConfirmation();
            if (!confirmation) {
                logCloneWasNotCreatedMessage();
                return RC_CANCELLED_BY_USER;
            }
        }

        int rc = super.execute();

        // Any nonzero code from the copy collapses to 2, so a copy returning 3 or -1 also reports
        // 2.
        if (rc == 0) {
            return 0;
        }

        return RC_FAILED_TO_CLONE_REPOSITORY;
    }

    @Override
    protected boolean isCloneOperation() {
        return true;
    }

    private void logCloneWasNotCreatedMessage() {
        String message = Messages.getString(NLS_CLONE_WAS_NOT_CREATED);
        logInfo(message);
    }

    private boolean promptForCloneConfirmation() throws IOException {
        String positiveResponse = Messages.getString(NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE);
        String pattern = Messages.getString(NLS_ABOUT_TO_CLONE_REPOSITORY_WARNING);
        // The same localized positive response is bound into the warning text and passed to prompt
        // as the expected answer, so the shown hint and the accepted reply match.
        String message = NLS.bind(pattern, positiveResponse);
        boolean confirmation = prompt(message, positiveResponse);
        return confirmation;
    }
}
