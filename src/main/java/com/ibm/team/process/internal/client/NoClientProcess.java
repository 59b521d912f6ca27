/*
 * Stands in as the IClientProcess of a project area that has no process. It runs operations and
 * initializers directly without any advice and answers each query with an empty array, an
 * all-false array or null. adviseAndExecute and reAdviseAndExecute pass null as the first argument
 * to run or reRun and turn a TeamOperationCanceledException into its report; executeInitializer
 * does not catch it. The only state is the project area given to the constructor, which
 * getProjectArea returns.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.common.IDevelopmentLineConfiguration;
import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorDeclaration;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A "no process" implementation of the client process.
 * 
 */
public class NoClientProcess implements IClientProcess {

	private final IProjectArea fProjectArea;
	
	/**
	 * Constructor
	 * @param projectArea the project area to which this "no process" is being provided
	 */
	public NoClientProcess(IProjectArea projectArea) {
		fProjectArea = projectArea;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IClientProcess#getProjectArea()
	 */
	public IProjectArea getProjectArea() {
		// Returns the project area exactly as passed to the constructor, including null.
		return fProjectArea;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IClientProcess#advise(com.ibm.team.process.common.advice.AdvisableOperation)
	 */
	public IOperationReport advise(AdvisableOperation operation,
			IProgressMonitor monitor) {
		// With no advisors there is nothing to report, so callers get null rather than an empty
		// report.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IClientProcess#adviseAndExecute(com.ibm.team.process.common.advice.AdvisableOperation)
	 */
	public IOperationReport adviseAndExecute(AdvisableOperation operation,
			IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			// The operation runs with a null first argument; a cancellation raised inside it is
			// caught and its report returned, so callers see a report instead of the exception.
			return operation.run(null, monitor);
		} catch (TeamOperationCanceledException e1) {
			return e1.getReport();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IClientProcess#reAdviseAndExecute(com.ibm.team.process.common.advice.AdvisableOperation)
	 */
	public IOperationReport reAdviseAndExecute(AdvisableOperation operation, IOperationReport report, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// An operation that cannot be rerun is not run at all and yields null.
		if (operation.canReRun()) {
			try {
				return operation.reRun(null, monitor);
			} catch (TeamOperationCanceledException e1) {
				return e1.getReport();
			}
		}
		return null;
	}

	public IDevelopmentLineState[] computeDevelopmentLineStates(String stateContentData) throws TeamRepositoryException {
		// The content data is ignored and a new empty array is returned on each call.
		return new IDevelopmentLineState[0];
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IClientProcess#executeInitializer(com.ibm.team.process.common.advice.ProjectOperation)
	 */
	public IOperationReport executeInitializer(ProjectOperation initializer, IProgressMonitor monitor) throws TeamRepositoryException {
		// we will run the initializer, but we won't give it the assembly...
		return initializer.run(null, monitor);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IClientProcess#getRoles(com.ibm.team.process.common.IProcessArea, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IRole[] getRoles(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		// Both role queries return a new empty array, so no contributor holds any role in any
		// process area.
		return new IRole[0];
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IClientProcess#getContributorRoles(com.ibm.team.repository.common.IContributorHandle, com.ibm.team.process.common.IProcessArea, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IRole[] getContributorRoles(IContributorHandle contributor, IProcessArea processArea, IProgressMonitor monitor) {
		return new IRole[0];
	}
	
	/**
	 * The settings content is ignored and no configurations are produced.
	 */
	public IDevelopmentLineConfiguration[] computeDevelopmentLineConfigurations(String settingsContentData) {
		return new IDevelopmentLineConfiguration[0];
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IClientProcess#getAdvisorDeclarations(com.ibm.team.process.common.IProcessArea, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IAdvisorDeclaration[] getAdvisorDeclarations(IProcessArea processArea, String operationId, IProgressMonitor monitor)
		throws TeamRepositoryException {
		// Both advisor lookups return a new empty array whatever the process area or operation id.
		return new IAdvisorDeclaration[0];
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IClientProcess#getAdvisorDeclarations(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IAdvisorDeclaration[] getAdvisorDeclarations(String projectOperationId, IProgressMonitor monitor)
		throws TeamRepositoryException {
		return new IAdvisorDeclaration[0];
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IClientProcessSession#getProjectConfigurationData(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IProcessConfigurationData getProjectConfigurationData(String configDataId, IProgressMonitor monitor) throws TeamRepositoryException {
		// No configuration data exists, so any id yields null.
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IClientProcessSession#getPermittedActions(com.ibm.team.process.common.IProcessArea, java.lang.String, java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
	 */
	public boolean[] getPermittedActions(IProcessArea processArea, String operationId, String[] actions, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// A new boolean array is all false, so every requested action is reported as not
		// permitted; its length matches actions, and a null actions array raises
		// NullPointerException.
		return new boolean[actions.length];
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IClientProcessSession#getPermittedActions(java.lang.String, java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
	 */
	public boolean[] getPermittedActions(String projectOperationId, String[] actions, IProgressMonitor monitor) throws TeamRepositoryException {
		// Same all-false answer for project-level operations as for process-area operations.
		return new boolean[actions.length];
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IProcessItemClientService#getProcessAttachment(com.ibm.team.process.common.IProcessArea, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IProcessAttachment getProcessAttachment(IProcessArea processArea, String attachmentPath, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// A single attachment lookup yields null for any path.
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.client.IProcessItemClientService#getProcessAttachments(com.ibm.team.process.common.IProcessArea, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IProcessAttachment[] getProcessAttachments(IProcessArea processArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// The attachment list is null here, not an empty array as the role and advisor queries
		// return.
		return null;
	}

}
