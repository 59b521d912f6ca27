/*
 * Runs a local repository command that starts the item and transaction services and builds a
 * medium-string report through the utility. It then either fixes the strings or, with the showOnly
 * flag, passes false to fixStrings. The exit code is 0 on success or when the database is not
 * Oracle, and 1 when fixStrings reports failure.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.db.util.OracleMediumStringUtil;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

/**
 * Checks that all values in all Oracle MediumString table, column pairs will fit into
 * their columns. If any overflows are found, attempts to fix them unless run in
 * show-only mode.
 */
public class OracleMediumStringFixCommand extends LocalRepositoryCommand {

    private static final String NLS_NOT_ORACLE_DATABASE = "OracleMediumStringFixCommand.NotOracleDatabase"; //$NON-NLS-1$
    private static final String NLS_UTILITY_IN_SHOW_ONLY_MODE = "OracleMediumStringFixCommand.InShowOnlyMode"; //$NON-NLS-1$

    private static final String SHOW_ONLY_ARGUMENT = "showOnly"; //$NON-NLS-1$

    /**
     * Returned whenever fixStrings yields false, including in show-only mode, and in that case the
     * report is not logged.
     */
    private static final int RC_FAILED_TO_FIX_STRINGS = 1;

    @Override
    protected int execute() throws Exception {
        boolean success = false;
        boolean showOnly = showOnly();

        try {
            // Both services are started before the utility is built, and the finally block stops
            // the registry on every exit path, including the early non-Oracle return and thrown
            // exceptions.
            TeamServiceRegistry.INSTANCE.start(new String[] {
                    IRepositoryItemService.class.getName(),
                    ITransactionService.class.getName()
            });

            OracleMediumStringUtil util = new OracleMediumStringUtil();

            if (!util.isOracle()) {
                logNotOracleDatabase();
                // if it isnt oracle, we are done successfully
                return 0;
            }

            if (showOnly) {
                logInShowOnlyMode();
            }
            util.createReport(true);
            // Passing !showOnly means show-only mode hands false to fixStrings, and only the
            // returned flag chooses between exit code 0 and 1.
            success = util.fixStrings(!showOnly);

            if (success) {
                logInfo(util.toReportString());
                return 0;
            }
        } finally {
            TeamServiceRegistry.INSTANCE.stop();
        }

        return RC_FAILED_TO_FIX_STRINGS;
    }

    /**
     * Both notices go through logError even though neither one alone makes the command return a
     * failure code.
     */
    private void logInShowOnlyMode() {
        logError(Messages.getString(NLS_UTILITY_IN_SHOW_ONLY_MODE));
    }

    private void logNotOracleDatabase() {
        logError(Messages.getString(NLS_NOT_ORACLE_DATABASE));
    }

    private boolean showOnly() {
        // True when the unary showOnly parameter was given, and it carries no value.
        return isUnaryParameterSpecified(SHOW_ONLY_ARGUMENT);
    }
}
