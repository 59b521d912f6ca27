package com.ibm.team.process.service;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The process of a project area as seen on the server: its roles, permissions and configuration
 * data, and the running of operations under its advisors and participants.
 */
public interface IServerProcess {

	/**
	 * @return the project area whose process this is
	 */
	public IProjectArea getProjectArea();

	/**
	 * @param area a process area of this process
	 * @return the roles defined for the area
	 * @throws TeamRepositoryException if they can't be read
	 */
	public IRole[] getRoles(IProcessArea area) throws TeamRepositoryException;

	/**
	 * @param contributor a contributor
	 * @param area a process area of this process
	 * @return the roles the contributor has in the area
	 * @throws TeamRepositoryException if they can't be read
	 */
	public IRole[] getContributorRoles(IContributorHandle contributor, IProcessArea area) throws TeamRepositoryException;

	/**
	 * @param configurationDataId the id of the configuration data
	 * @return the configuration data of the project area with that id, or <code>null</code>
	 * @throws TeamRepositoryException if it can't be read
	 */
	public IProcessConfigurationData getProjectConfigurationData(String configurationDataId) throws TeamRepositoryException;

	/**
	 * @param area the process area the operation runs in
	 * @param operationId the id of the operation
	 * @param actions the actions asked about
	 * @return for each action, whether the current user may take it
	 * @throws TeamRepositoryException if the permissions can't be read
	 */
	public boolean[] getPermittedActions(IProcessArea area, String operationId, String[] actions) throws TeamRepositoryException;

	/**
	 * @param operationId the id of an operation of the project area
	 * @param actions the actions asked about
	 * @return for each action, whether the current user may take it
	 * @throws TeamRepositoryException if the permissions can't be read
	 */
	public boolean[] getPermittedActions(String operationId, String[] actions) throws TeamRepositoryException;

	/**
	 * Runs the advisors of the operation and, when none of them objects, the operation and its
	 * participants.
	 *
	 * @param operation the operation
	 * @return the report of the advisors and participants
	 * @throws TeamRepositoryException if the operation fails or isn't permitted
	 */
	public IOperationReport adviseAndExecute(AdvisableOperation operation) throws TeamRepositoryException;

	/**
	 * Runs the advisors of the operation only; the operation itself is not run.
	 *
	 * @param operation the operation
	 * @return the report of the advisors
	 * @throws TeamRepositoryException if an advisor objects (a TeamOperationCanceledException
	 * carrying the report) or the operation isn't permitted
	 */
	public IOperationReport advise(AdvisableOperation operation) throws TeamRepositoryException;

	/**
	 * @param area a process area of this process
	 * @return the attachments of the area
	 * @throws TeamRepositoryException if they can't be read
	 */
	public IProcessAttachmentHandle[] getProcessAttachments(IProcessArea area) throws TeamRepositoryException;
}
