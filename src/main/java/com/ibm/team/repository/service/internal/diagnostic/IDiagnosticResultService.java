package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResultHandle;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;

import java.util.List;

/**
 * Access to stored diagnostic results, kept as one result per node for each test. A test ID can
 * therefore map to several results, and getAllResultsForTest is the cheaper way to read them.
 * getResultEmptyWorkingCopy returns a result already owned by the calling node. saveResult returns
 * null when the stored creation date differs or no stored result exists, so callers must check for
 * null rather than assume the save happened. doAnyResultsExist can be true even while no run has
 * completed.
 */
public interface IDiagnosticResultService {
	
	/**
	 * Get all the last run diagnostic test results recorded in the repository.
	 * This call is more expensive than getAllResultsForTest, so try that call
	 * if possible.
	 * 
	 * @return the last run tests for all test results
	 * @throws TeamRepositoryException
	 */
	public List<DiagnosticTestResultItem> getAllResults() throws TeamRepositoryException;
	
	/**
	 * Gets the diagnostic test result for the given test ID
	 * 
	 * @param testId The ID of the test to get the results for
	 * @return The results for the given diagnostic test, if it exists
	 * @throws TeamRepositoryException
	 */
	public DiagnosticTestResultItem getResult(String testId) throws TeamRepositoryException;
	
	/**
	 * Get all the results across all nodes for a specific test from the database
	 * 
	 * @param testId the test to get all the results for across multiple nodes
	 * @return a list of diagnostic test results for each node that ran the given test
	 * @throws TeamRepositoryException
	 */
	public List<DiagnosticTestResultItem> getAllResultsForTest(String testId) throws TeamRepositoryException;
	
	/**
	 * Denotes a result object to be returned from the database that is owned by the
	 * node on which the request is made. The result objects returned may be null if
	 * there is no result or no diagnostic test exists with the given ID
	 * 
	 * @param testId the id of the test to get the result for
	 * @return IDiagnosticTestResult from a give node
	 * @throws TeamRepositoryException
	 */
	@Deprecated
	public DiagnosticTestResultItem getResultForThisNode(String testId) throws TeamRepositoryException;
	
	/**
	 * Create an equivalent diagnostic test result for the specified test. 
	 * The working copy will already be owned by the current server and node.
	 * 
	 * @param testId the id of the test to get the result object for
	 * @return IDiagnsoticTestResult containing a diagnostic test result for the given test
	 * @throws TeamRepositoryException
	 */
	public DiagnosticTestResultItem getResultEmptyWorkingCopy(String testId) throws TeamRepositoryException;
	
	/**
	 * Save a test result to disk. This will not save the updated test result 
	 * either if the creation date of the object is not the same as the one found 
	 * in the database, or there is none currently in the database.
	 * 
	 * @param testResult The diagnostic test result to be saved for the given test
	 * @return The test result object that was passed to be saved or NULL if not saved
	 * @throws TeamRepositoryException
	 */
	public IDiagnosticTestResult saveResult(IDiagnosticTestResult testResult) throws TeamRepositoryException;
	
	/**
	 * Find out if there are any results at all, for any test, in the repository.
	 * The tests that have run may not have completed yet though.
	 * 
	 * @return TRUE if any result objects are found, otherwise false.
	 * @throws TeamRepositoryException
	 */
	public boolean doAnyResultsExist() throws TeamRepositoryException;
	
	/**
	 * Delete the diagnostic test result from the repository that matches the handle
	 * 
	 * @param testResultHandle The handle to the diagnostic test result to be deleted
	 * @throws TeamRepositoryException
	 */
	public void deleteResult(
			IDiagnosticTestResultHandle testResultHandle) throws TeamRepositoryException;
}
