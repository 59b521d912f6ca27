/*
 * Starts every visible registered diagnostic through the execution service when
 * getDiagnosticExecution is called. A single-permit semaphore lets only one sweep run at a time,
 * so concurrent callers wait in turn. The permit is released in a finally block even when the
 * sweep throws partway through.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.diagnostic.IDiagnostic;

import java.util.concurrent.Semaphore;

public class BasicDiagnosticRestService extends AbstractService implements IBasicDiagnosticRestService {

    /**
     * One permit, shared by every caller of this service instance.
     */
    private Semaphore diagnosticExecution = new Semaphore(1);

    private static final String COULD_NOT_FIND_TEST = "Could not find test for id {0}"; //$NON-NLS-1$

    public void getDiagnosticExecution() throws TeamServiceRegistryException, TeamRepositoryException {
        try {
            diagnosticExecution.acquire();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the method returns normally without starting anything
            // and without telling the caller.
            return;
        }
        try {
            executeAllDiagnosticsInBackground();
        } finally {
            diagnosticExecution.release();
        }
    }

    private void executeAllDiagnosticsInBackground() throws TeamRepositoryException,
            TeamServiceRegistryException {
        for (DiagnosticDescriptor description : DiagnosticRegistry.INSTANCE.getAllDiagnosticDescriptions()) {
            if (description.isVisible()) {
                String id = description.getId();
                IDiagnostic diag = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id);
                // A visible descriptor without a diagnostic ends the sweep with an exception.
                // Tests already handed off stay started, and later ones in the array are not
                // started.
                if (diag == null) {
                    String message = NLS.bind(COULD_NOT_FIND_TEST, id);
                    throw new TeamRepositoryException(message);
                } else {
                    getDiagnosticExecutionService().executeAsynchronously(diag);
                }
            }
        }
    }

    private IDiagnosticExecutionService getDiagnosticExecutionService() {
        return getService(IDiagnosticExecutionService.class);
    }

}
