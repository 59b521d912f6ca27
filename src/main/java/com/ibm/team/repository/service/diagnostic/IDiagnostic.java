package com.ibm.team.repository.service.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A server diagnostic identified by its id, runnable on demand and switchable off by the user.
 */
public interface IDiagnostic {
	
	public boolean shouldExecute();
	
	public boolean isEnabled();
	
	public boolean isDisabledByUser() throws TeamRepositoryException;
	
	public void setDisabledByUser(final boolean disabled) throws TeamRepositoryException;
	
	/**
	 * @param monitor
	 * @return The result may be null if the execution of the diagnostic is canceled via the monitor.
	 * @throws TeamRepositoryException
	 */
	public IDiagnosticTestResult execute(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Links a diagnostic to its stored results and its disabled flag.
	 */
	public String getId();

	/** The file extension of the service generated file.  Should not include the "." prefix */
	public String getServiceFileExtension();
	
}
