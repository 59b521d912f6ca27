package com.ibm.team.enterprise.buildmap.common;

import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Set;

/**
 * Most lookups come in two forms: by project area id plus build map name, or by a single slug
 * value.
 */
public interface IBuildMapService {
	String getBuildMap(final String projectAreaId, final String buildMapName);
	boolean exists(final String projectAreaId, final String buildMapName);
	String getBuildMapForSlug(final String slugValue);
	Set<IInput> getBuildMapInputs(final String projectAreaId, final String buildMapName);
	Set<IInput> getBuildMapInputsForSlug(final String slugValue);
	Set<IOutput> getBuildMapOutputs(final String projectAreaId, final String buildMapName);
	Set<IOutput> getBuildMapOutputsForSlug(final String slugValue);
	Object getBuildMapParserOutputs(final String projectAreaId, final String buildMapName);
	Object getBuildMapParserOutputsForSlug(final String slugValue);
	String saveBuildMap(final String buildMap);
	void deleteBuildMap(final String projectAreaId, final String buildMapName);
	void deleteBuildMapFromSlug(final String slugValue);
	void deleteBuildMapFromSlugWithHistory(final String slugValue);
	
	String getBuildMapRevision(final String id);
	/**
	 * Looks up one named parameter of the revision with the given id.
	 */
	String getBuildMapRevisionParameters(final String id, final String parameter);
	
	String runSelectJFSQuery(final String query);
	String runSelectQuery(final String query, final String storageAreaName);
	/**
	 * Same as runSelectQuery, but starts at the given offset into the results so they can be read
	 * page by page.
	 */
	String runSelectQuery2(final String query, final String storageAreaName, final int offset);
	String runPagingQuery(final String queryJson);
	IQueryResults runQuery(final String query, final String storageAreaName);
	/**
	 * Offset variant of runQuery that returns an IQueryResults object rather than a string.
	 */
	IQueryResults runQuery2(final String query, final String storageAreaName, final int offset);

	/**
	 * Saves the contents to a resource with the given name
	 * and returns an array describing the saved resource.
	 */
	String[] saveChangedFilesResource(final String name, final String contents);
	
	/** Deletes a resource with the full path. */
	void deleteChangedFilesResource(final String fullResourcePath);
	
	/** Deletes a personal buildmap for a user from a project area (if it exists) */
	void deleteTeamzPersonalBuildMap(final String projectAreaId, final String buildMapName);
	
	/** Returns whether the old storage area still exists. */
	boolean oldStorageAreaExists() throws TeamRepositoryException;

	/** Deletes a storage area */
	void deleteStorageArea(String storageAreaName) throws TeamRepositoryException;
	
	/** Updates storage area indexes */
	void updateStorageAreaIndexing(String storageAreaName, int level) throws TeamRepositoryException;

}
