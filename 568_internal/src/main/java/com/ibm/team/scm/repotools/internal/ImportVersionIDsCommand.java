/*
 * Imports version identifiers from the input file through the SCM identifier service, with
 * progress printed by the inherited monitor job.
 */
package com.ibm.team.scm.repotools.internal;

import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.internal.IScmIdentifierService;

public class ImportVersionIDsCommand extends AbstractVersionIDsCommand {
    int internalExecute() throws Exception {
        String output = getParameter(ARG_OUTPUT_FILE);
        if (ARG_NONE_VALUE.equals(output)) {
            output = null;
        }
        String input = getParameter(ARG_INPUT_FILE, true);
        boolean replace = getBooleanParameter(ARG_REPLACE);
        IScmIdentifierService scmIdentifierService = (IScmIdentifierService) getServiceFromClientLibrary(IScmIdentifierService.class);
        final IRepositoryProgressMonitorHandle monitor = createProgressMonitor();
        boolean warned = scmIdentifierService.importVersionIdentifiers(input, output, replace, monitor);
        // Returns 2 when the service reports warnings, otherwise 0.
        if (warned) {
            createConsoleLog().logWarning(Messages.CreateVersionIDsCommand_InspectLogs);
            return 2;
        }
        return 0;
    }

}
