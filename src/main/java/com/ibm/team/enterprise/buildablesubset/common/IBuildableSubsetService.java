package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Deprecated service covering both the old JFS storage and the newer EMF subset store, including
 * migration between them.
 */
@Deprecated
public interface IBuildableSubsetService {
	
    /*
     * APIs related to storing the subset using JFS.
     */
	
	@Deprecated
	public String createBuildableSubset(String jsonSubset) throws TeamRepositoryException;
	
	public String createOldBuildableSubset(String jsonSubset) throws TeamRepositoryException;

	/**
	 * The element type matches the list that migrateSubsetsFromJfsToEmfList accepts, so this
	 * result can be passed to it directly.
	 */
	public List<IBuildableSubsetHandle> getAllBuildableSubsetHandlesFromJFS() throws TeamRepositoryException;

	@Deprecated
	public String getBuildableSubset(String subsetSlug) throws TeamRepositoryException;
	
	/**
	 * Needs both a slug and a subset item id. It returns a typed ISubset, not the String the
	 * slug-only getters return.
	 */
	public ISubset getSubsetItem(String subsetSlug, String subsetItemId) throws TeamRepositoryException;
	
	@Deprecated
	public String getBuildableSubset2(String subsetSlug, boolean useWorkspaceTransactionalFallback) throws TeamRepositoryException;
	
	// This one looks for a subset from the new model first; then from the old model
	public String getBuildableSubsetHandle(String subsetSlug) throws TeamRepositoryException;
	
	// This one only looks for a subset from the old model
	public String getOldBuildableSubset(String subsetSlug) throws TeamRepositoryException;
	
	public String getBuildableSubsetRevision(String subsetSlug) throws TeamRepositoryException;
	
	/**
	 * Unlike the deprecated updateBuildableSubset, this takes no separate slug and carries an
	 * audit message with the change.
	 */
	public String modifyBuildableSubset(String subset, String auditMsg) throws TeamRepositoryException;

	@Deprecated
	public String updateBuildableSubset(String subsetSlug, String jsonSubset) throws TeamRepositoryException;

	@Deprecated
	public String deleteBuildableSubset(String subsetSlug) throws TeamRepositoryException;
	
	/**
	 * Takes query text such as that built by BuildableSubsetQuery. The results come back as a
	 * String.
	 */
	public String runSelectQuery(String query) throws TeamRepositoryException;

	/**
	 * All methods related to the new buildable subset creation function
	 * begin here. This includes processing of rules to fetch/filter
	 * fileItemIds, create dummy work area using the new model, etc.
	 */
	public String processRules(String rules, String ownerID, String scopeOfChangeRootID, IWorkspaceHandle containerHandle) throws TeamRepositoryException;
	/**
	 * Same inputs as processRules, except the container is a build definition rather than a
	 * workspace.
	 */
	public String processRules2(String rules, String ownerID, String scopeOfChangeRootID, IBuildDefinitionHandle containerHandle) throws TeamRepositoryException;

	public String processRule(String rule, IWorkspaceHandle containerHandle) throws TeamRepositoryException;
	/**
	 * Build-definition counterpart of processRule. processRule3 adds the includeAllBaselines
	 * option on top of it.
	 */
	public String processRule2(String rule, IBuildDefinitionHandle containerHandle) throws TeamRepositoryException;
	// Similar to processRule2, with an option to include all baselines
	public String processRule3(String rule, IBuildDefinitionHandle containerHandle, boolean includeAllBaselines) throws TeamRepositoryException;

	public String evaluateSubset(String subset) throws TeamRepositoryException;

	/**
	 * Migrates the buildable subsets of the old model, stored in JFS, to the new model, and
	 * records the mapping of each old subset slug to its new one. A subset that fails is logged on
	 * the server and the others are still migrated.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void migrateAllBuildableSubsetsToNewModel() throws TeamRepositoryException;

	/**
	 * This method is used to migrate all buildable subsets stored using JFS
	 * into EMF. For build definitions that have buildable subsets -- this also
	 * generates new SQID(s) and store them as buildable subset handles in the
	 * build definition.
	 * 
	 * If there are any errors during migration of a buildable subset; this is logged
	 * on the server and corrective actions must be taken to complete that migration.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void migrateAllBuildableSubsetsToTeamSubsets() throws TeamRepositoryException;

	/**
	 * This method will return true if there are old model subsets
	 * residing in the store.
	 * 
	 * @return true if there are old model subsets available, otherwise false
	 * @throws TeamRepositoryException
	 */
	public boolean containsOldSubsets() throws TeamRepositoryException;
	
	/**
	 * This method will migrate old model subsets into the new subset store.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void migrateSubsetWorkItems() throws TeamRepositoryException;

	/**
	 * Counters returned by migrateSubsetsFromJfsToEmf and migrateSubsetsFromJfsToEmfList.
	 * Completion is reported by isMigrationCompleted, apart from the counts.
	 */
	public static interface MigrationResults {
		public int getTotalCandidates();
		public int getTotalAlreadyMigrated();
		public int getTotalInvalid();
		public int getTotalMigrated();
		public boolean isMigrationCompleted();
	}
	
	/**
	 * This method is used to migrate (all) buildable subsets from
	 * JFS storage into new buildable subset (EMF) model. Upon successful
	 * migration, it is expected that the subset will be distinctly identified
	 * by the same slug(s) that was used in JFS.
	 * 
	 * If there are any errors during migration of a buildable subset; this is logged
	 * on the server and corrective actions must be taken to complete that migration.
	 * 
	 * Managed solution developers, should run this API and in their client
	 * code review the logged output from the server for migration statuses.
	 * 
	 * @param logger - pass in null to use the server logger, or a new logger
	 * 
	 * @return MigrationResults - reporting counters to indicate the migration progress
	 *         and completion status.
	 * 
	 * @throws TeamRepositoryException
	 */
	public MigrationResults migrateSubsetsFromJfsToEmf(Log logger) throws TeamRepositoryException;
	
	/**
	 * This method is used to migrate subsets provided in the list param
	 * from JFS storage into new buildable subset (EMF) model. Upon successful
	 * migration, it is expected that the subset will be distinctly identified
	 * by the same slug(s) that was used in JFS.
	 * 
	 * If there are any errors during migration of a buildable subset; this is logged
	 * on the server and corrective actions must be taken to complete that migration.
	 * 
	 * Managed solution developers, should run this API and in their client
	 * code review the results LIST for migration statuses.
	 * 
	 * @param logger - pass in null to use the server logger, or a new logger
	 * @param handles - the list of subset handles to migrate
	 * 
	 * @return MigrationResults - reporting counters to indicate the migration progress
	 *         and completion status.
	 * 
	 * @throws TeamRepositoryException
	 */
	public MigrationResults migrateSubsetsFromJfsToEmfList(Log logger, List<IBuildableSubsetHandle> handles) throws TeamRepositoryException;
	
	/**
	 * Helper method to map a slug from JFS storage to EMF store
	 * 
	 * @param oldSlug
	 * @return String new slug associated with the oldSlug from the 
	 *         slug mappings (EMF) store. If no mapping exists; 
	 *         null is returned.
	 * @throws TeamRepositoryException
	 */
	public String getNewSlugFromSlugMappings(String oldSlug) throws TeamRepositoryException;

	/**
	 * This method uses the new model to create a buildable subset that
	 * mimics the functionality to the buildable subsets stored in JFS.
	 * 
	 * The buildable subset is created in a transitory state.
	 * 
	 * @param jsonSubsetString
	 * @throws TeamRepositoryException
	 */
	public String createBuildableSubsetBasedOnOldModel(String jsonSubsetString) throws TeamRepositoryException;
	
	/**
	 * This method uses the old model to "update" a buildable subset that was
	 * previously created with this API: createBuildableSubsetBasedOnOldModel(subset)
	 * 
	 * @param subsetSlug
	 * @param jsonSubsetString
	 * @throws TeamRepositoryException
	 */
	public String updateBuildableSubsetBasedOnOldModel(String subsetSlug, String jsonSubsetString) throws TeamRepositoryException;
	
	/**
	 * Returns structured IQueryResults. runSelectQuery takes the same query text and returns a
	 * String instead.
	 */
	public IQueryResults runQuery(String query) throws TeamRepositoryException;

	/**
	 * This method is similar to the API runQuery(String) EXCEPT that it allows callers 
	 * to pass a timestamp (yyyy-MM-ddTHH:mm:ss.SSSZ) to indicate a data set --
	 * limited to everything up to and including the specified date. 
	 * 
	 * Note that this timestamp will have an impact on the resource searching indexer
	 * query behavior.
	 * 
	 * @param query - Sparql query
	 * @param timestamp - see documentation above
	 * @return IQueryResults
	 * @throws TeamRepositoryException
	 */
	public IQueryResults runQueryWithTimestamp(String query, String timestamp) throws TeamRepositoryException;

	/**
	 * This method will run the provided Sparql query (including timestamp).
	 * 
	 * @param query - Sparql query
	 * @param timestamp - see documentation above
	 * @return json string - representing the query results.
	 * @throws TeamRepositoryException
	 */
	public String runSelectQueryWithTimestamp(String query, String timestamp) throws TeamRepositoryException;

	/**
	 * This method accepts criteria for finding existing buildable subsets and returns
	 * a list -- sorted in ascending order of labels. The criteria matching in based
	 * on: project-area, owner(s), and/or label "prefix" (i.e. starts-with). 
	 * 
	 * The returned list will be encoded as json string.
	 * 
	 * See IBuildableSubsetList (interface) and JAXBBuildableSubsetList (implementation) 
	 * for the data encoding/decoding.
	 * 
	 * @param projectAreaHandle selector -- null values are allowed
	 * @param owners owners selector -- null values are allowed
	 * @param labelPrefix the beginning string of a label -- null values are allowed
	 * 
	 * @return JSON-encoded string (raw).
	 * 
	 * @throws TeamRepositoryException
	 */
	public String searchBuildableSubsetsByOwner(IProjectAreaHandle projectAreaHandle, IContributorHandle[] owners, String labelPrefix) throws TeamRepositoryException;
	
	/*
	 * Save a buildable subset. This method should be used instead of calling bsmService.createBuildableSubset() directly
	 */
	public String createBuildableSubsetWithoutProcess(IBuildableSubset subset) throws TeamRepositoryException;

	/*
	 * Delete a buildable subset. This method should be used instead of calling bsmService.deleteBuildableSubset() directly
	 */
	public String deleteBuildableSubsetWithoutProcess(String subsetSlug) throws TeamRepositoryException;
	
	/*
	 * Delete the old storage areas, so we don't have to wait for the retention process to kick in
	 */
	public void deleteStorageAreas() throws TeamRepositoryException;
	
	/*
	 * Disable the BuildableSubsetIndexer and AbstractResourceQuickSearchIndexer (QuickSearch) because
	 * we don't want these jobs processing resources which will soon be deleted and become orphaned resources
	 */
	public void disableIndexers() throws TeamRepositoryException;

	/*
	 * Returns true if the subsetSlug exists in the EMF subset store. False otherwise. This is useful to determine
	 * whether a subset has been migrated to the EMF store.
	 */
	public boolean exists(String subsetSlug) throws TeamRepositoryException;
	
	/*
	 * Fixes the storage area index for old subsets whose content property is not returned from the server.
	 */
	public void fixStorageAreaIndex() throws Exception;

	/*
	 * Removes the history for the storage area resources of the buildable subsets.
	 */
	public void removeStorageAreaHistory () throws Exception;
}
