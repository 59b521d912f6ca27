/*
 * Assigns version identifiers through the SCM identifier service, optionally reading existing
 * versions from an input file and writing consolidated ones to an output file, and maps the
 * outcome to an exit code.
 */
package com.ibm.team.scm.repotools.internal;

import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.internal.IScmIdentifierService;

import org.eclipse.osgi.util.NLS;

public class CreateVersionIDsCommand extends AbstractVersionIDsCommand {
    private static final String ARG_NO_PROMPT = "noPrompt"; //$NON-NLS-1$
    int internalExecute() throws Exception {
        String input = getParameter(ARG_INPUT_FILE);
        // With no input file the user must confirm unless noPrompt is given; any answer other than
        // the positive response aborts with code 3.
        if (ARG_NONE_VALUE.equals(input)) {
            if (!isUnaryParameterSpecified(ARG_NO_PROMPT)) {
                String yes = Messages.CreateVersionIDsCommand_PromptPositiveResponse;
                String msg = NLS.bind(Messages.CreateVersionIDsCommand_PromptForInput, yes);
                if (!prompt(msg, yes)) {
                    createConsoleLog().logWarning(Messages.CreateVersionIDsCommand_OperationAborted);
                    return 3;
                }
            }
            input = null;
        }
        String output = getParameter(ARG_OUTPUT_FILE);
        if (ARG_NONE_VALUE.equals(output)) {
            output = null;
        }
        boolean replace = getBooleanParameter(ARG_REPLACE);
        IScmIdentifierService scmIdentifierService = (IScmIdentifierService) getServiceFromClientLibrary(IScmIdentifierService.class);
        final IRepositoryProgressMonitorHandle monitor = createProgressMonitor();
        // Code 2 means the service reported warnings; 0 means it finished without them.
        boolean warned = scmIdentifierService.assignVersionIdentifiers(input, output, replace, monitor);
        if (warned) {
            createConsoleLog().logWarning(Messages.CreateVersionIDsCommand_InspectLogs);
            return 2;
        }
        return 0;
    }

}
