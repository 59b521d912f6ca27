/*
 * Declares the typed side of the build map service. It works with IBuildMap, IInput, IOutput and
 * IBuildFile objects and with IQueryResults instead of plain strings. A map is addressed either by
 * repository address plus build definition UUID or by a single slug string, and several operations
 * come in pairs, one for each addressing form. Variants named ThrowingException declare a checked
 * exception, as do the storage area operations, so callers can react to failures.
 */
package com.ibm.team.enterprise.buildmap.common;

import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Set;

public interface IInternalBuildMapService {
	
	public boolean exists(String repositoryAddress, String buildDefinitionItemId);

	public String internalSaveBuildMap(String buildMapXmlWithDefinitionItemIdInBuild);
	
	public Set<IInput> getBuildMapInputs(String repositoryAddress, String buildDefinitionUUID);
	public Set<IInput> getBuildMapInputsForSlug(String slug);
	public Set<IOutput> getBuildMapOutputs(String repositoryAddress, String buildDefinitionUUID);
	public Set<IOutput> getBuildMapOutputsForSlug(String slug);
	/**
	 * Parser outputs come back as Object, so the caller must know the concrete type to cast to.
	 */
	public Object getBuildMapParserOutputs(String repositoryAddress, String buildDefinitionUUID);
	public Object getBuildMapParserOutputsForSlug(String slug);
	
	public void saveBuildMapByObject(IBuildMap buildMap) throws TeamRepositoryException;
	public void deleteBuildMapFromSlug(String slug);
	/**
	 * Slug-based delete whose signature, unlike deleteBuildMapFromSlug, declares Exception so a
	 * failure can reach the caller.
	 */
	public void deleteBuildMapFromSlugThrowingException(String slug) throws Exception;
	public void deleteBuildMapFromSlugWithHistory(String slug);
	public String getBuildMapRevision(String slug);
	public String getBuildMapRevisionParameters(String slug, String timeStampString);
	public String runSelectJFSQuery(String query);
	
	/**
	 * Takes the same three arguments as runSelectQuery2 in the public service but declares
	 * TeamRepositoryException.
	 */
	public String runSelectQueryThrowingException(String queryString, String repositoryAddress, int limit) throws TeamRepositoryException;
	public String[] saveChangedFilesResource(String queryString, String contentXML);
	public void deleteChangedFilesResource(String slug);
	public void deleteTeamzPersonalBuildMap(String repositoryAddress, String buildDefinitionUUID);
	public boolean oldStorageAreaExists() throws TeamRepositoryException;
	
	/**
	 * These return IQueryResults, the structured counterpart of the string results from the
	 * runSelectQuery methods.
	 */
	public IQueryResults runQuery(String queryString, String repositoryAddress);
	
	public IQueryResults runQuery2(String queryString, String repositoryAddress, int limit);
	
	public IQueryResults runQueryThrowingException(String queryString, String repositoryAddress, int limit) throws TeamRepositoryException;
	public void deleteStorageArea(String storageAreaSlug) throws TeamRepositoryException;
	public void updateStorageAreaIndexing(String KeywordIndexingLevelSlug, int desiredIndexingLevel) throws TeamRepositoryException;
	
	public void deleteMissingMainBuildMapResources() throws TeamRepositoryException;
	/**
	 * The four file and component lookups take a parent build definition UUID and return a
	 * Collection rather than a Set, so the type does not rule out duplicates.
	 */
	public Collection<IBuildFile> getBuildMapInputsForFiles(String[] sourceFiles, String parentBuildDefUUID) throws TeamRepositoryException;
	public Collection<IBuildFile> getBuildMapOutputsForFiles(String[] sourceFiles, String parentBuildDefUUID) throws TeamRepositoryException;
	public Collection<IBuildFile> getBuildMapInputsForComponents(String[] component, String parentBuildDefUUID, boolean includeSelf) throws TeamRepositoryException;
	public Collection<IBuildFile> getBuildMapOutputsForComponents(String[] component, String parentBuildDefUUID) throws TeamRepositoryException;
	
	/**
	 * Returns the map as an IBuildMap object, where the public getBuildMap returns a string.
	 */
	public IBuildMap getUnserializedBuildMap(String repositoryAddress, String buildDefinitionItemId);
	public IBuildMap getUnserializedBuildMapForSlug(String slug);
}
