package com.ibm.team.enterprise.systemdefinition.common;

import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Service that stores the system definitions (language and resource definitions, translators,
 * ...) as XML documents, finds them and runs queries over them.
 */
public interface ISystemDefinitionService {

	/**
	 * Runs the given SPARQL select query over the system definitions.
	 * 
	 * @param ifModifiedSince when not null, only data indexed since then counts as current
	 * @return the result feed
	 */
	public String runSelectQuery2(String sparql, String ifModifiedSince) throws TeamRepositoryException;

	/**
	 * Runs the given SPARQL select query over the system definitions.
	 */
	public IQueryResults runQuery(String sparql);

	/**
	 * @return the XML document of the definition of the given type with the given UUID
	 */
	public String getSystemDefinition(String uuid, String type) throws TeamRepositoryException;

	/**
	 * @return the handles of the definitions of the given platform, type and usage in the given
	 *         project area (any project area when null)
	 */
	public String getAllSystemDefinitionHandles(UUID projectAreaUUID, String platform, String type, int usageType,
			boolean includeArchived, String ifModifiedSince) throws TeamRepositoryException;

	/**
	 * Saves the given resource definition document.
	 */
	public String saveResourceDefinition(String slug, String xmlContent, String projectAreaUUID, boolean isNew)
			throws TeamRepositoryException;

	/**
	 * Saves the given translator document.
	 */
	public String saveTranslator(String slug, String xmlContent, String projectAreaUUID, boolean isNew)
			throws TeamRepositoryException;

	/**
	 * Saves the given language definition document.
	 */
	public String saveLanguageDefinition(String slug, String xmlContent, String projectAreaUUID, boolean isNew)
			throws TeamRepositoryException;

	/**
	 * Drops the cached query results for the definitions of the given type.
	 */
	public void deleteQueryCache(String type);
}
