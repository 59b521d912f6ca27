package com.ibm.team.scm.repotools.internal;

import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.internal.IScmIdentifierService;

public class ExportVersionIDsCommand extends AbstractVersionIDsCommand {
    int internalExecute() throws Exception {
        String input = getParameter(ARG_INPUT_FILE);
        if (ARG_NONE_VALUE.equals(input)) {
            input = null;
        }
        String output = getParameter(ARG_OUTPUT_FILE, true);
        IScmIdentifierService scmIdentifierService = (IScmIdentifierService) getServiceFromClientLibrary(IScmIdentifierService.class);
        final IRepositoryProgressMonitorHandle monitor = createProgressMonitor();
        scmIdentifierService.exportVersionIdentifiers(input, output, monitor);
        // Always 0; failures surface as exceptions.
        return 0;
    }

}
