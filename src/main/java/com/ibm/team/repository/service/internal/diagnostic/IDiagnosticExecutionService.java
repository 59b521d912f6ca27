package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.diagnostic.IDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;

/**
 * Contract for running diagnostics and tracking their runs by execution ID. execute() blocks until
 * the result is ready, while executeAsynchronously() returns at once and progress must be polled
 * afterwards. Progress calls return -1 both for an unknown ID and for a finished run, so -1 cannot
 * tell the two apart. getExecutionProgress covers the whole run, whereas the ForThisNode variant
 * only sees the server that received the request. The cancelled and finished-execution flags are
 * kept per execution ID so that other servers can observe them. This matters because finish() runs
 * only on the executing server, and joinWithDiagnosticInProgress relies on those flags to stop
 * waiting.
 */
public interface IDiagnosticExecutionService {

	/**
	 * Execute a single diagnostic test and wait for the results to be completed before returning
	 * 
	 * @param diagnostic the requested test to be run
	 * @return The result of the the diagnostic test
	 * @throws TeamRepositoryException 
	 */
	public IDiagnosticTestResult execute(IDiagnostic diagnostic) throws TeamRepositoryException;
	
	/**
	 * This will queue up the diagnostic test asynchronously and immediately return 
	 * without any test results. The results of the test and/or its progress will need
	 * to be retrieved after the execution of the test.
	 * 
	 * @param diagnostic the test to run
	 * @throws TeamRepositoryException 
	 */
	public void executeAsynchronously(IDiagnostic diagnostic) throws TeamRepositoryException;
	
	/**
	 * Cancels all diagnostics currently running
	 *
	 * @return true if there were diagnostics to cancel else false
	 * @throws TeamRepositoryException 
	 */
	public boolean cancelAll() throws TeamRepositoryException;
	
	/**
	 * Cancels the diagnostic associated with the given execution Id
	 * 
	 * @param executionId A unique identifier for a current executing diagnostic 
	 * @return true if there was a diagnostic to cancel else false
	 * @throws TeamRepositoryException 
	 */
	public boolean cancel(String executionId) throws TeamRepositoryException;
	
	/**
	 * Check to see how much progress has been made on a certain test execution.
	 * 
	 * @param executionId A unique identifier for a current executing diagnostic
	 * @return the number of diagnostic tests currently executing as part of the diagnostic 
	 *         or -1 if it doesn't exist or is already finished.
	 * @throws TeamRepositoryException 
	 */
	public Integer getExecutionProgress(String executionId) throws TeamRepositoryException;
	
	/**
	 * Check to see how much progress has been made on a certain test execution for the current
	 * node. This checks the current server to which the request is directed and not across HA
	 * nodes in an HA setup
	 * 
	 * @param executionId A unique identifier for a current executing diagnostic
	 * @param title The display title of a currently running test
	 * @return the number of diagnostic tests currently executing as part of the diagnostic 
	 *         or -1 if it doesn't exist or is already finished.
	 * @throws TeamRepositoryException 
	 */
	public Integer getExecutionProgressForThisNode(String executionId, String title) throws TeamRepositoryException;
	
	/**
	 * A means to block on other servers and possibly another thread on the same server for the
	 * results of a diagnostic test to be completed.
	 * 
	 * @param executionId The unique ID of the executing diagnostic 
	 * @throws TeamRepositoryException
	 */
	public void joinWithDiagnosticInProgress(String executionId) throws TeamRepositoryException;
	
	/**
	 * Check to see if a diagnostic test run has been cancelled already
	 * 
	 * @param executionId The unique ID of the test diagnostic to check for cancellation
	 * @return TRUE if the test has been cancelled already otherwise FALSE if it is still running
	 * @throws TeamRepositoryException
	 */
	public boolean isDiagnosticCancelled(String executionId) throws TeamRepositoryException;

	/**
	 * Sets the diagnostic with the given ID to {@link IDiagnostic#CANCELLED}
	 * 
	 * @param executionId The unique ID of the diagnostic test to be cancelled
	 * @throws TeamRepositoryException
	 */
	public void setDiagnosticCancelled(String executionId) throws TeamRepositoryException;
	
	/**
	 * Sets the diagnostic with the given ID to {@link IDiagnostic#FINISHED_EXECUTION} so
	 * that other servers can know when the diagnostic is done executing. This is because
	 * finish() is only called on the server that the diagnostic was executed on
	 * 
	 * @param executionId The unique identifier of the test diagnostic that has finished running
	 * @throws TeamRepositoryException
	 */
	public void setDiagnosticFinishedExecution(String executionId) throws TeamRepositoryException;
}
