package com.ibm.team.enterprise.systemdefinition.client;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Client library for reading, finding, saving and deleting the system definitions (language,
 * resource, function and version definitions, translators, search paths, ...) of a repository.
 * It is got from the team repository through {@link ClientFactory}.
 * 
 * A usage of -1 means any usage. The list of property names says which properties are fetched;
 * null fetches the whole definition. A null progress monitor is allowed everywhere.
 * 
 * @noimplement This interface is not intended to be implemented by clients.
 */
public interface ISystemDefinitionModelClient {

	/**
	 * Fetches the definition of the given handle with the given properties only.
	 */
	public ISystemDefinition fetchSystemDefinition(ISystemDefinitionHandle handle, List<String> properties,
			IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Fetches the whole definition of the given handle, as a working copy when asked.
	 */
	public ISystemDefinition fetchSystemDefinitionComplete(ISystemDefinitionHandle handle, boolean workingCopy,
			IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Fetches the whole definitions of the given handles, in their order.
	 */
	public List<ISystemDefinition> fetchSystemDefinitionsComplete(List<ISystemDefinitionHandle> handles,
			boolean workingCopy, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Finds a definition of the given type by its item id (a UUID string), in the given state when
	 * a state id is given, else in its current state.
	 */
	public ISystemDefinition findSystemDefinition(String uuid, String stateId, IItemType itemType,
			IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Like {@link #findSystemDefinition(String, String, IItemType, IProgressMonitor)}, with the whole
	 * definition.
	 */
	public ISystemDefinition findSystemDefinitionComplete(String uuid, String stateId, IItemType itemType,
			IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Finds a definition of the given type by its name.
	 */
	public ISystemDefinition findSystemDefinitionByName(String name, IItemType itemType, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Finds the definitions of the given type and usage in the given project area, with the given
	 * properties.
	 */
	public List<ISystemDefinition> findSystemDefinitions(IItemType itemType, IProjectAreaHandle projectArea,
			int usage, boolean includeArchived, List<String> properties, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Finds the whole definitions of the given type and usage in the given project area. The
	 * definitions are of the given item type, so the list is typed as the caller asks.
	 */
	public <T extends ISystemDefinition> List<T> findSystemDefinitionsComplete(IItemType itemType, IProjectAreaHandle projectArea,
			int usage, boolean includeArchived, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Finds the handles of the definitions of the given type and usage in the given project area.
	 */
	public List<ISystemDefinitionHandle> findSystemDefinitionHandles(IItemType itemType,
			IProjectAreaHandle projectArea, int usage, boolean includeArchived, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Tells whether the given project area holds any definition of the given type and usage.
	 */
	public boolean hasSystemDefinitions(IProjectAreaHandle projectArea, IItemType itemType, int usage,
			boolean includeArchived, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Saves the given definition (working copy) and returns the handle of the saved state.
	 */
	public ISystemDefinitionHandle saveSystemDefinition(ISystemDefinition systemDefinition,
			IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Deletes the given definition.
	 */
	public void deleteSystemDefinition(ISystemDefinitionHandle handle, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Returns when the state of the given definition was saved.
	 */
	public Timestamp getModifiedDateByStateId(ISystemDefinition systemDefinition, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Returns the language definition whose default file pattern matches the given file name or
	 * path, or null.
	 */
	public ILanguageDefinition getDefaultLanguageDefinition(String fileName, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Like {@link #getDefaultLanguageDefinition(String, IProgressMonitor)}, with the whole definition.
	 */
	public ILanguageDefinition getDefaultLanguageDefinitionComplete(String fileName, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Returns the z/OS language definitions used for the given packaging folder.
	 */
	public List<IZosLanguageDefinition> getPackagingFolderLanguageDefinitions(String folder,
			IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Tells whether SMP/E packaging is enabled on the server.
	 */
	public boolean isSMPEEnabled(IProgressMonitor monitor) throws TeamRepositoryException;
}
