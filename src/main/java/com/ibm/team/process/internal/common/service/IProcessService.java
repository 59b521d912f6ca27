package com.ibm.team.process.internal.common.service;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationConfigurationInfo;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The process component's remote service, as the client and the other server components call
 * it: saves process items (with the process advising the save) and imports and exports process
 * definitions as archives.
 */
public interface IProcessService {

	/**
	 * The categories of the change events the process service posts to the feeds: process
	 * specification and customization changes, current iteration changes, project and team areas
	 * created, deleted or archived, membership, access control, service provider and common
	 * property changes.
	 */
	public static final String[] CHANGE_EVENT_CATEGORIES = {
		"com.ibm.team.process.service.processCustomizationChanged", //$NON-NLS-1$
		"com.ibm.team.process.service.processSpecificationChanged", //$NON-NLS-1$
		"com.ibm.team.process.service.currentIterationChanged", //$NON-NLS-1$
		"com.ibm.team.process.service.projectAreaCreated", //$NON-NLS-1$
		"com.ibm.team.process.service.projectAreaDeleted", //$NON-NLS-1$
		"com.ibm.team.process.service.teamAreaCreated", //$NON-NLS-1$
		"com.ibm.team.process.service.teamAreaDeleted", //$NON-NLS-1$
		"com.ibm.team.process.service.membershipChanged", //$NON-NLS-1$
		"com.ibm.team.process.service.accessControlChanged", //$NON-NLS-1$
		"com.ibm.team.process.service.accessControlListChanged", //$NON-NLS-1$
		"com.ibm.team.process.service.serviceProviderChanged", //$NON-NLS-1$
		"com.ibm.team.process.service.commonPropertiesChanged", //$NON-NLS-1$
		"com.ibm.team.process.service.processAreaArchivedChanged" //$NON-NLS-1$
	};

	/**
	 * Saves a process item.
	 *
	 * @return the saved item for the client and the report of the save
	 * @throws TeamRepositoryException if the save fails or the process does not allow it
	 */
	public IItemsResponse saveProcessItem(IProcessItem processItem) throws TeamRepositoryException;

	/**
	 * Saves process items together.
	 *
	 * @return the saved items for the client and the report of the save
	 * @throws TeamRepositoryException if the save fails or the process does not allow it
	 */
	public IItemsResponse saveProcessItems(IProcessItem[] processItems) throws TeamRepositoryException;

	/**
	 * Saves a process item, asking for an administrative override of the process's advice when
	 * requested.
	 *
	 * @return the saved item for the client and the report of the save
	 * @throws TeamRepositoryException if the save fails or the process does not allow it
	 */
	public IItemsResponse saveProcessItemWithOverride(IProcessItem processItem, boolean requestAdministrativeOverride) throws TeamRepositoryException;

	/**
	 * Saves process items together, asking for an administrative override of the process's
	 * advice when requested.
	 *
	 * @return the saved items for the client and the report of the save
	 * @throws TeamRepositoryException if the save fails or the process does not allow it
	 */
	public IItemsResponse saveProcessItemsWithOverride(IProcessItem[] processItems, boolean requestAdministrativeOverride) throws TeamRepositoryException;

	/**
	 * Imports a process definition, with what its participants contributed, from an archive.
	 *
	 * @param zipFileContent the archive
	 * @param processId the id of the process definition
	 * @param processName the name of the process definition
	 * @param isOverwrite whether a definition of that id is replaced
	 * @param owningApplicationKey the key of the application that owns the definition
	 * @return the saved definition for the client and the report of the save
	 * @throws TeamRepositoryException if the import fails
	 */
	public IItemsResponse saveProcessDefinitionImportWithParticipants(IContent zipFileContent, String processId, String processName, boolean isOverwrite, String owningApplicationKey)
			throws TeamRepositoryException;

	/**
	 * Exports a process definition, with what its participants contributed, as an archive.
	 *
	 * @param processId the id of the process definition
	 * @return the archive
	 * @throws TeamRepositoryException if the export fails
	 */
	public IContent exportProcessDefinitionWithParticipants(String processId) throws TeamRepositoryException;

	/**
	 * @param processId the id of the process definition
	 * @param owningApplicationKey the key of the application that owns the definition, or null for
	 *            the definitions of this server's own application
	 * @param propertyNames the properties to fetch, or null for all
	 * @return the process definition with that id, or null where there is none
	 * @throws TeamRepositoryException if it can't be read
	 */
	public IProcessDefinition findProcessDefinition(String processId, String owningApplicationKey, String[] propertyNames) throws TeamRepositoryException;

	/**
	 * Deploys the process definitions that come with the server, where no definition of their id
	 * is deployed yet.
	 *
	 * @param owningApplicationKey the key of the application whose definitions are deployed, or
	 *            null for this server's own application
	 * @param processIds the ids of the definitions to deploy, or null for all of them
	 * @return the definitions deployed
	 * @throws TeamRepositoryException if the deployment fails
	 */
	public IProcessDefinition[] deployPredefinedProcessDefinitions(String owningApplicationKey, String[] processIds) throws TeamRepositoryException;

	/**
	 * Initializes a saved project area from its process definition, under the process's advice.
	 *
	 * @param projectArea the project area
	 * @param configurationInfo the configuration the initialization was advised with before, or
	 *            null
	 * @return the initialized project area for the client and the report of the initialization
	 * @throws TeamRepositoryException if the initialization fails or the process does not allow it
	 */
	public IItemsResponse initializeProjectArea(IProjectArea projectArea, IOperationConfigurationInfo configurationInfo) throws TeamRepositoryException;
}
