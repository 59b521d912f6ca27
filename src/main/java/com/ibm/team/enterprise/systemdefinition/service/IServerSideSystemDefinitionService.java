package com.ibm.team.enterprise.systemdefinition.service;

import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * API to system definition artifacts on the server side
 */
public interface IServerSideSystemDefinitionService {

	/**
	 * Deletes the system definition with the provided UUID.
	 * 
	 * @param uuid
	 *            the UUID of the system definition
	 * @throws TeamRepositoryException
	 */
	public void deleteSystemDefinition(String uuid) throws TeamRepositoryException;

	/**
	 * Saves an updated system definition artifact.
	 * 
	 * @param systemDefinition
	 * @throws TeamRepositoryException
	 */
	public void saveSystemDefinition(ISystemDefinition systemDefinition) throws TeamRepositoryException;

	/**
	 * Returns the LanguageDefinition file
	 * 
	 * @param uuid
	 * @throws TeamRepositoryException
	 */
	public ILanguageDefinition getLanguageDefinition(UUID uuid) throws TeamRepositoryException;

	/**
	 * Returns the LanguageDefinition file for the specified revision.
	 * 
	 * @param uuid
	 * @param revision
	 * @throws TeamRepositoryException
	 */
	public ILanguageDefinition getLanguageDefinitionWithRevision(UUID uuid, String revision)
			throws TeamRepositoryException;

	/**
	 * Returns the revision name of the language definition with the specified
	 * UUID.
	 * 
	 * @param uuid
	 * @throws TeamRepositoryException
	 */
	public String getLanguageDefinitionRevision(UUID uuid) throws TeamRepositoryException;

	/**
	 * Returns the list of language definition revision UUIDs with the given
	 * system definition and platform.
	 * 
	 * @param systemDefinitionUuid
	 * @param platform
	 * @throws TeamRepositoryException
	 */
	public String[] getLanguageDefinitionUuids(UUID systemDefinitionUuid, ISystemDefinition.Platform platform)
			throws TeamRepositoryException;

	/**
	 * Returns the default language definition for the specified platform.
	 * 
	 * @param platform
	 * @throws TeamRepositoryException
	 */
	public ILanguageDefinition getDefaultLanguageDefinition(String platform) throws TeamRepositoryException;
	
	/**
	 * Returns the current file extensions map.
	 * 
	 * @throws TeamRepositoryException
	 */
	public String getFileExtensionMap() throws TeamRepositoryException;
	
	/**
	 * Returns the Translator file
	 * 
	 * @param uuid
	 * @throws TeamRepositoryException
	 */
	public ITranslator getTranslator(UUID uuid) throws TeamRepositoryException;

	/**
	 * Returns the translator file for the specified revision.
	 * 
	 * @param uuid
	 * @param revision
	 * @throws TeamRepositoryException
	 */
	public ITranslator getTranslatorWithRevision(UUID uuid, String revision) throws TeamRepositoryException;

	/**
	 * Returns the revision name of the translator with the specified UUID.
	 * 
	 * @param uuid
	 * @throws TeamRepositoryException
	 */
	public String getTranslatorRevision(UUID uuid) throws TeamRepositoryException;

	/**
	 * Returns the list of translator revision UUIDs with the given system
	 * definition and platform.
	 * 
	 * @param systemDefinitionUuid
	 * @param platform
	 * @throws TeamRepositoryException
	 */
	public String[] getTranslatorUuids(UUID systemDefinitionUuid, ISystemDefinition.Platform platform)
			throws TeamRepositoryException;

	/**
	 * Returns the Resource Definition (RD) file
	 * 
	 * @param uuid
	 * @throws TeamRepositoryException
	 */
	public IResourceDefinition getResourceDefinition(UUID uuid) throws TeamRepositoryException;

	/**
	 * Returns the Resource Definition (RD) for the specified revision.
	 * 
	 * @param uuid
	 * @param revision
	 * @throws TeamRepositoryException
	 */
	public IResourceDefinition getResourceDefinitionWithRevision(UUID uuid, String revision)
			throws TeamRepositoryException;

	/**
	 * Returns the revision name of the resource definition with the specified
	 * UUID.
	 * 
	 * @param uuid
	 * @throws TeamRepositoryException
	 */
	public String getResourceDefinitionRevision(UUID uuid) throws TeamRepositoryException;

	/**
	 * Returns the list of resource definition revision UUIDs with the given
	 * system definition and platform.
	 * 
	 * @param systemDefinitionUuid
	 * @param platform
	 * @throws TeamRepositoryException
	 */
	public String[] getResourceDefinitionUuids(UUID systemDefinitionUuid, ISystemDefinition.Platform platform)
			throws TeamRepositoryException;

	/**
	 * Returns the search path file
	 * 
	 * @param uuid
	 * @throws TeamRepositoryException
	 */
	public ISearchPath getSearchPath(UUID uuid) throws TeamRepositoryException;

	/**
	 * Returns the search path for the specified revision.
	 * 
	 * @param uuid
	 * @param revision
	 * @throws TeamRepositoryException
	 */
	public ISearchPath getSearchPathWithRevision(UUID uuid, String revision) throws TeamRepositoryException;

	/**
	 * Returns the revision name of the search path with the specified UUID.
	 * 
	 * @param uuid
	 * @throws TeamRepositoryException
	 */
	public String getSearchPathRevision(UUID uuid) throws TeamRepositoryException;

	/**
	 * Returns the list of search path revision UUIDs with the given system
	 * definition and platform.
	 * 
	 * @param systemDefinitionUuid
	 * @param platform
	 * @throws TeamRepositoryException
	 */
	public String[] getSearchPathUuids(UUID systemDefinitionUuid, ISystemDefinition.Platform platform)
			throws TeamRepositoryException;

	/**
	 * Returns handles of the system definitions matching the given filters.
	 */
	public List<ISystemDefinitionHandle> getAllSystemDefinitionHandles(IProjectAreaHandle mappedProjectArea,
			ISystemDefinition.Platform platform, String mappedSystemName, int mappingArtifactType, boolean matchCase,
			String pageToken) throws TeamRepositoryException;

	/**
	 * delete cache
	 * 
	 * @param key
	 */
	public void deleteQueryCache(String key);
}
