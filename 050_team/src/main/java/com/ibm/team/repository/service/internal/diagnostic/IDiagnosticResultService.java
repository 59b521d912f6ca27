/*
 * Declares the diagnostic result operations: listing all results or one test's results, looking up
 * a single result overall or for the current node, preparing a working copy, saving, deleting and
 * checking whether any result exists.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResultHandle;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;

import java.util.List;

public interface IDiagnosticResultService {
	List<DiagnosticTestResultItem> getAllResults() throws TeamRepositoryException;
	DiagnosticTestResultItem getResult(String testId) throws TeamRepositoryException;
	List<DiagnosticTestResultItem> getAllResultsForTest(String testId)throws TeamRepositoryException;
	DiagnosticTestResultItem getResultForThisNode(String testId) throws TeamRepositoryException;
	/**
	 * Callers fill in the returned copy and pass it to saveResult to store it.
	 */
	DiagnosticTestResultItem getResultEmptyWorkingCopy(String testId) throws TeamRepositoryException;
	IDiagnosticTestResult saveResult(IDiagnosticTestResult workingCopy) throws TeamRepositoryException;
	boolean doAnyResultsExist() throws TeamRepositoryException;
	void deleteResult(IDiagnosticTestResultHandle handle) throws TeamRepositoryException;
}
