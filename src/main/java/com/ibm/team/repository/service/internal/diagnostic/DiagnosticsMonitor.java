/*
 * Adapts the Eclipse IProgressMonitor interface to the diagnostic execution service for one
 * diagnostic id. done marks the run finished, isCanceled asks the service, and setCanceled marks
 * it cancelled. Work, task-name and subtask calls are ignored. Service exceptions are rethrown
 * wrapped in RuntimeException, because the interface methods declare no checked exceptions.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class DiagnosticsMonitor implements IProgressMonitor {

	private IDiagnosticExecutionService diagnosticExcecutionService;
	private String diagnosticId;
	
	public DiagnosticsMonitor(String id, IDiagnosticExecutionService diagnosticExcecutionService) {
		this.diagnosticId = id;
		this.diagnosticExcecutionService = diagnosticExcecutionService;
	}
	
	public void beginTask(String name, int totalWork) {
	}

	public void done() {
		try {
			// Marks the diagnostic finished in the execution service. A failure surfaces as an
			// unchecked exception to whoever calls done.
			this.diagnosticExcecutionService.setDiagnosticFinishedExecution(diagnosticId);
		} catch (TeamRepositoryException e) {
			RuntimeException re = new RuntimeException(e);
			throw re;
		}
	}

	public void internalWorked(double work) {
	}

	public boolean isCanceled() {
		try {
			return diagnosticExcecutionService.isDiagnosticCancelled(diagnosticId);
		} catch (TeamRepositoryException e) {
			RuntimeException re = new RuntimeException(e);
			throw re;
		}
	}

	/**
	 * The canceled argument is not read, so every call, including setCanceled(false), marks the
	 * diagnostic cancelled.
	 */
	public void setCanceled(boolean canceled) {
		try {
			diagnosticExcecutionService.setDiagnosticCancelled(diagnosticId);
		} catch (TeamRepositoryException e) {
			RuntimeException re = new RuntimeException(e);
			throw re;
		}
	}

	public void setTaskName(String name) {
	}

	public void subTask(String name) {
	}

	public void worked(int work) {
	}

}
