package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.enterprise.build.buildmap.compatability.maintenance.BuildmapResourceCollector;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.ResourceFilter;
import com.ibm.team.jfs.sdk.storage.StorageOptions;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Scan through all of the buildmap related storage areas and remove the history of any buildmaps and their
 * associated ChangedFile resources if they are not for a currently known build definition.
 */
public class DeletedBuildDefinitionBuildMapHistoryCleaupTask extends
		AbstractMigrationTask implements IMigrationTask {

	/**
	 * Characters before the build definition UUID in a build map name. Set once in the
	 * constructor.
	 */
	private int prefixLength;

	/**
	 * Decides which resource names go into toDelete. It returns true for every name so that
	 * collection goes on.
	 */
	private class BuildMapCollector extends BuildmapResourceCollector {

		public BuildMapCollector(Set<UUID> deletedBuildDefinitionUUIDs, Log logger) {
			super(deletedBuildDefinitionUUIDs, logger);
		}

		@Override
		public boolean acceptResource(String resourceName) {
			// ChangedFile resources and the migration information resource are always queued,
			// whatever build definition they belong to.
			if (resourceName.startsWith("_changedFiles_buildResultUUID=") || resourceName.equals("buildmap_migration_information")
					) {
				toDelete.add(resourceName);
			} else if ("indexing_rules.rdf".equals(resourceName)) {
				/* ignore, don't delete */
			} else {
				// A name whose UUID cannot be extracted gives null and is never queued.
				UUID uuid = extractBuildDefinitionUUID(resourceName);
				if (null != uuid && !deletedBuildDefs.contains(uuid)) {
					toDelete.add(resourceName);
				}
			}
			return true;
		}

	}

	public static Log logger = LogFactory.getLog(DeletedBuildDefinitionBuildMapHistoryCleaupTask.class);

	/**
	 * 19 characters for "_buildableFileUUID=", 23 for the UUID and 21 for "_buildDefinitionUUID="
	 * give 63.
	 */
	public DeletedBuildDefinitionBuildMapHistoryCleaupTask() {
		/* The number of characters in the buildmap names up to the buildDefinitionUUID */
		prefixLength = "_buildableFileUUID=".length() + 23 + "_buildDefinitionUUID=".length();
	}

	/**
	 * @return
	 * @throws TeamRepositoryException
	 * @see com.ibm.team.enterprise.services.common.migration.IMigrationTask#migrate()
	 */
	public boolean migrate() throws TeamRepositoryException {
		ResourceFilter filter = new ResourceFilter();
		// Live and archived resources are both included, so archived build maps are cleaned too.
		filter.setLiveResourceIncluded(true);
		filter.setArchivedResourceIncluded(true);
		if (logger.isTraceEnabled()) {
			logger.trace("Collecting list of known build definitions"); //$NON-NLS-N$
		}
		BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel root = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(root);
		query.distinct();
		IItemQueryResult result = getService(IServerQueryService.class).queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
		HashSet<UUID> knownBuildDefinitions = new HashSet<UUID>();
		try {
			// This gathers every existing build definition id. An empty repository gives an empty
			// set, and then every parsable build map is queued.
			while(result.hasNext()) {
				knownBuildDefinitions.add(result.nextHandle().getItemId());
			}
		} finally {
			// The query result is closed even if iteration throws.
			result.close();
		}
		if (logger.isTraceEnabled()) {
			logger.trace(new StringBuilder("Found ").append(knownBuildDefinitions.size()).append(" known build definitions").toString()); //$NON-NLS-N$
		}
		BuildMapCollector collector = new BuildMapCollector(knownBuildDefinitions, null);
		try {
			getService(IStorageService.class).collectResources(
					"enterprise_buildmap", //$NON-NLS-1$
					filter,
					collector,
					null);
			deleteJFSBuildMaps("enterprise_buildmap", collector.getToDelete()); //$NON-NLS-N$
			// The same collector is reused for the second area. Clearing toDelete stops
			// enterprise_buildmap names from being deleted again in teamz_buildmap.
			collector.getToDelete().clear();
			getService(IStorageService.class).collectResources(
					"teamz_buildmap", //$NON-NLS-N$
					filter,
					collector,
					null);
			deleteJFSBuildMaps("teamz_buildmap", collector.getToDelete()); //$NON-NLS-N$
			return true;
		} catch (JfsException e) {
			return false;
		}
	}

	@Override
	public void completeMigration() throws TeamRepositoryException {
		IMigrationStatusInfo migrationStatusInfo = getService(ISystemDefinitionMigrationService.class).getMigrationStatusInfo();
		migrationStatusInfo.setDeletedBuildDefinitionBuildMapHistoryCompleted(true);
		getService(ISystemDefinitionMigrationService.class).saveMigrationStatusInfo(migrationStatusInfo);
	}

	/**
	 * This method determines if the remove deleted build definition buildmap history task has already run.
	 */
	public boolean hasMigrationCompleted() {
		try {
			return getService(ISystemDefinitionMigrationService.class).getMigrationStatusInfo().
					isDeletedBuildDefinitionBuildMapHistoryCompleted();
		} catch (Exception e) {
			return false;
		}
	}

	/*
	 * Returns the build definition UUID that follows the buildable file UUID in the build map name,
	 * or null if it cannot be extracted
	 */
	private UUID extractBuildDefinitionUUID(String resourceName) {
		// A name must hold at least 63 + 23 = 86 characters to contain the UUID.
		if (resourceName.length() >= prefixLength + 23) {
			try {
				UUID uuid = UUID.valueOf(resourceName.substring(prefixLength, prefixLength+23));
				return uuid;
			} catch (IllegalArgumentException e) {}
		}
		logger.warn("Was unable to extract Build Definition UUID from buildmap " + resourceName); //$NON-NLS-N$
		return null;
	}

	/**
	 * This method deletes the history of jfs buildmaps in the specified storage area, starting from the
	 * latest revision that is not deleted; buildmaps without such a revision are skipped
	 * @param storage_area - The name of the jfs storage area to connect to
	 * @param resourceNames - The names of the build maps whose history is to be deleted
	 */
	private void deleteJFSBuildMaps(String storage_area, Collection<String> resourceNames) {
		if (logger.isTraceEnabled()) {
			logger.trace(new StringBuilder("Found = ").append(resourceNames.size()).append(" possible buildmaps whose history I can delete in storage area ").append(storage_area).toString()); //$NON-NLS-N$
		}
		IStorageService storageService = getService(IStorageService.class);
		for (Iterator<String> it = resourceNames.iterator(); it.hasNext();) {
			String name = it.next();
			IResource resource = null;
			try {
				resource = storageService.fetchResource(storage_area, name, StorageOptions.fetchLastRevision());
				// The walk goes back past deleted revisions to the latest live one. If every
				// revision is deleted, the result is null.
				while (null != resource && resource.isDeleted()) {
					resource = resource.getPredecessor();
				}
			} catch (JfsException ex) {
			 	logger.warn("Exception attempting to fetch " + name + " from " + storage_area, ex); //$NON-NLS-N$
			}
			// Names that could not be fetched or have no live revision are skipped.
			if (null == resource)
				continue;

			try {
				storageService.deleteResource(resource, StorageOptions.deleteHistory());
			} catch (JfsException e) {
				logger.warn("Exception attempting to delete history for " + name + " from " + storage_area, e); //$NON-NLS-N$
			}
		}
	}

}
