package com.ibm.team.process.client;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorDeclaration;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The client side process of a project area.
 * 
 * @see IClientProcess#getProcessAttachment(IProcessArea, String, org.eclipse.core.runtime.IProgressMonitor)
 * @see IClientProcess#getProcessAttachments(IProcessArea, org.eclipse.core.runtime.IProgressMonitor)
 */
public interface IClientProcess {
	
	/**
	 * Returns the project area this client process is associated to.
	 * 
	 * @return the project area.
	 */
	public IProjectArea getProjectArea();
	
	/**
	 * Returns the roles defined for the given process area.
	 * 
	 * @param area the process area
	 * @param monitor  a progress monitor or <code>null</code>
	 * @return an array of roles
	 * @throws TeamRepositoryException  if access was denied, etc.
	 */
	public IRole[] getRoles(IProcessArea area, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns the roles associated to the given contributor and process area.
	 * 
	 * @param contributor the contributor
	 * @param area the process area
	 * @param monitor  a progress monitor or <code>null</code>
	 * @return an array of roles
	 * @throws TeamRepositoryException  if access was denied, etc.
	 */
	public IRole[] getContributorRoles(IContributorHandle contributor, IProcessArea area, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns the project configuration data with the given identifier.
	 * 
	 * @param processAreaItemId the configuration data identifier
	 * @param monitor a progress monitor, or <code> null </code>
	 * @return the requested configuration data
	 * @throws TeamRepositoryException
	 */
	public IProcessConfigurationData getProjectConfigurationData(String processAreaItemId,  IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Returns the advisor declarations for the given operation in the given process area.
     * 
     * @param area the process area on which the operations will be executed
     * @param operationId the unique identifier of the operation
     * @param monitor a progress monitor, or <code> null </code>
     * @return the advisor declarations
     * @throws TeamRepositoryException
     */
    public IAdvisorDeclaration[] getAdvisorDeclarations(IProcessArea area, String operationId, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * Returns the advisor declarations for the given operation.
     * 
     * @param operationId the unique identifier of the operation
     * @param monitor a progress monitor, or <code> null </code>
     * @return the advisor declarations
     * @throws TeamRepositoryException
     */
    public IAdvisorDeclaration[] getAdvisorDeclarations(String operationId, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * Returns whether the given actions are permitted in the given process area.
     * 
     * @param area the process area
     * @param contributorUUID the contributor id
     * @param actions the actions to be asked
     * @param monitor a progress monitor, or <code> null </code>
     * @return for each action, whether it is permitted
     * @throws TeamRepositoryException
     */
    public boolean[] getPermittedActions(IProcessArea area, String contributorUUID, String[] actions, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * Returns whether the given actions are permitted.
     * 
     * @param contributorUUID the contributor id
     * @param actions the actions to be asked
     * @param monitor a progress monitor, or <code> null </code>
     * @return for each action, whether it is permitted
     * @throws TeamRepositoryException
     */
    public boolean[] getPermittedActions(String contributorUUID, String[] actions, IProgressMonitor monitor)
            throws TeamRepositoryException;

	/**
	 * Asks for advise but does not perform the operation.
	 * @param operation the operation to ask for advices
	 * @param monitor a progress monitor, or <code> null </code>
	 * @return the advices for performing the operation.
	 * @throws TeamRepositoryException
	 */
	public IOperationReport advise(AdvisableOperation operation, IProgressMonitor monitor)
		throws TeamRepositoryException;

	/**
	 * Asks for advise and executes the operation.
	 * @param operation
	 * 		The advisable operation to be executed on.
	 * @param monitor a progress monitor, or <code> null </code>
	 * @return an operation report 
	 * @throws TeamRepositoryException
	 */
    public IOperationReport adviseAndExecute(final AdvisableOperation operation, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * Performs re-execution for the given operation and accompanying operation results.
     * 
     * @param operation the advisable operation to be executed on.
     * @param advice the report of a previous execution of this operation.
     * @param monitor a progress monitor, or <code> null </code>
     * @return an operation report of the launched operation
     * @throws TeamRepositoryException
     */
    public IOperationReport reAdviseAndExecute(final AdvisableOperation operation, IOperationReport advice,
        IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Executes the initializer for the given project operation.
     * @param operation the project operation
     * @param monitor a progress monitor, or <code> null </code>
     * @return an operation report of the initialization
     * @throws TeamRepositoryException
     */
    public IOperationReport executeInitializer(final ProjectOperation operation, IProgressMonitor monitor)
            throws TeamRepositoryException;
    
    /**
     * Returns an attachment associated to the given process area (Project or Team area) for the given name.
     * 
     * @param processArea the project or team area to which the attachment is associated
     * @param name the name of the attached content
     * @param monitor a progress monitor or <code>null</code>
     * @return the attachment
     * @throws TeamRepositoryException
     */
    public IProcessAttachment getProcessAttachment(IProcessArea processArea, String name, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Returns the list of attachments associated to the given process area (Project or Team area).
     * 
     * @param processArea the project or team area 
     * @param monitor a progress monitor or <code>null</code>
     * @return the list of attachments
     * @throws TeamRepositoryException
     */
    public IProcessAttachment[] getProcessAttachments(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException;

}
