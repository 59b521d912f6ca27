package com.ibm.team.repository.common.internal.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.internal.distributed.AllowProxyingToClusterNodes;
import com.ibm.team.repository.common.model.DiagnosticTestResultDTO;

/**
 * Rest service for diagnostics.
 */
public interface IDiagnosticRestService extends ITeamModelledRestService {

    /**
     * Rest parameter wrapper on the diagnostic test ID.
     */
    public final static class ParamsID implements IParameterWrapper {
        /**
         * Diagnostic id as registered. Result, enable and disable calls throw
         * TeamRepositoryException when no diagnostic is registered under it, and result calls also
         * throw when no description is registered. Cancelling and reading previous results do no
         * such check here.
         */
        public String id;
    }

 

    /**
     * Gets all of the diagnostic results.
     */
    @AllowProxyingToClusterNodes
    public abstract DiagnosticTestResultDTO[] getAllDiagnosticResults() throws TeamServiceRegistryException, TeamRepositoryException;
    

    /**
     * Executes the test and returns a fresh diagnostic result. 
     * The progress can be polled with the method getAllDiagnosticResults
     */
    public abstract DiagnosticTestResultDTO getNewDiagnosticResult(ParamsID id) throws TeamServiceRegistryException,TeamRepositoryException;
    
    /**
     * Same as getNewDiagnosticResult but runs only on the local node,
     * without dispatching to other cluster nodes.
     */
    public DiagnosticTestResultDTO getNewDiagnosticResultOnNode(ParamsID id) throws TeamServiceRegistryException, TeamRepositoryException;
    
    /**
     * Get the previous diagnostic result.
     * When the diag is executing the method will join with previous execution.
     */
    public abstract DiagnosticTestResultDTO getPreviousDiagnosticResult(ParamsID id) throws TeamServiceRegistryException,TeamRepositoryException;

    
    /**
     * Sends an email to the administrators with the diagnostic report.
     */
    public abstract void getSendEmailReport() throws TeamRepositoryException;

    /**
     * Cancels a test.
     */
    public abstract void postCancelDiagnostic(ParamsID id) throws TeamRepositoryException;
    
    
    /**
     * Disable a diagnostic.
     */ 
    public abstract void postDisableDiagnostic(ParamsID id) throws TeamServiceRegistryException, TeamRepositoryException;
    
    /**
     * Enable a diagnostic.
     */
    public abstract void postEnableDiagnostic(ParamsID id) throws TeamServiceRegistryException, TeamRepositoryException;

}
