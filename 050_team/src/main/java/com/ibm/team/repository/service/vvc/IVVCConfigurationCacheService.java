package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

/**
 * Interface representing a cache for information on VVC Configurations.
 *
 */
public interface IVVCConfigurationCacheService
{
	/**
	 * Representation of the recognized type of configurations.
	 */
    public final static String CONFIG_TYPE_WORKSPACE = ConfigurationType.STREAM_LITERAL.getLiteral();
    /**
     * Same literal as ILocalConfigurationManagementService.CONFIG_TYPE_BASELINE, just as WORKSPACE
     * above equals CONFIG_TYPE_STREAM, so the two naming schemes compare equal as strings. These
     * values are read at class initialization, so they are not compile-time constants.
     */
    public final static String CONFIG_TYPE_SNAPSHOT = ConfigurationType.BASELINE_LITERAL.getLiteral();
    public final static String CONFIG_TYPE_CHANGE_SET = ConfigurationType.CHANGE_SET_LITERAL.getLiteral();
    public final static String CONFIG_TYPE_CHANGE_SET_IMMUTABLE = ConfigurationType.CHANGE_SET_IMMUTABLE_LITERAL.getLiteral();
	
	/**
	 * Create information about a configuration in the cache.
	 * @param configId globally (New)VVC enabled unique id for the configuration.
	 * @param type the type of the configuration, from one of the constants defined
	 *        above.
	 * @param headerData this is a chunk of data that can be interpreted as appropriate
	 *        to the configuration type.
     * @throws TeamRepositoryException
     */
    public void createConfiguration(String configId, String type, String headerData)
    		throws TeamRepositoryException ;
    /**
     * Checks if an item version pair exist in a specified configuration. If version
     * is passed in as ALT_ID, then false will always be returned.
     * If the version is passed in as UUID, then return true if the pair exists.
     * @param configId - globally unique id.
     * @param itemId - item globally unique
     * @param itemVersion - UUID
     * @return - true if exists, false otherwise.
     * @throws TeamRepositoryException
     */
    public boolean isVersionInConfiguration(String configId, String itemId, String itemVersion)
        throws TeamRepositoryException;
    /**
     * Checks if an item version pair exist in a specified configuration. If version
     * is passed in as ALT_ID, then false will always be returned.
     * If the version is passed in as UUID, then return true if the pair exists.
     * @param configId - globally unique id.
     * @param itemId - item globally unique
     * @param itemVersion - UUID
     * @return - true if exists, false otherwise.
     * @throws TeamRepositoryException
     */
    public boolean isVersionExplicitInConfiguration(String configId, String itemId, String itemVersion)
        throws TeamRepositoryException;
    /*
     * Returns whether or not a given concept is associated with a given configuration
     */
    public boolean isConceptInConfiguration(String config, String concept) throws TeamRepositoryException;
    /*
     * Check if a given storage/version already exists in provided configuration.
     */
    public boolean isStorageURLInConfiguration(String storage, String streamId)
        throws TeamRepositoryException;
    
    /**
     * @param configId - globally unique id
     * @param itemId - item globally unique
     * @return the data chunk representing the version referred to for an itemId, for a configuration id.
     * @throws TeamRepositoryException
     */
    public String getVersionInConfiguration(String configId, String itemId)
        throws TeamRepositoryException;
    /**
     * @param configId - globally unique id
     * @param itemIds - collection of item ids.
     * @return A map versionUUID -> data chunk, explicitly specified to configId.
     * @throws TeamRepositoryException
     */
    public Map<String,VersionAndStorage> getVersionsInConfiguration(String configId, Collection<String> itemIds) 
            throws TeamRepositoryException;
    /**
     * This is a bulk creation of mappings, from versions to storage.  This will set
     * the list of explicitly specified versions for the configuration.
     * @param configId the configuration that will be updated (added to).
     * @param versions the list of versions or mappings that we're updating the configuration with.  This
     *        is a map from version uuid -> data chunk representing the mapping for that version.
     * @throws TeamRepositoryException
     */
    public void updateConfiguration(String configId, Map<String, VersionAndStorage> versions,
    		Collection<String> triggeringDependencies) 
        throws TeamRepositoryException;
    /**
     * Add dependencies for a specified configuration.
     * @param configId - globally unique id of the configuration.
     * @param dependencyIds - configurations that are dependencies.
     * @throws TeamRepositoryException
     */
    public void addDependencies(String configId, Collection<String> dependencyIds) throws TeamRepositoryException;
    /**
     * Remove dependencies for a specified configuration.
     * @param configId - globally unique id of the configuration.
     * @param dependencyIds - configurations that are dependencies to be removed.
     * @throws TeamRepositoryException
     */
    public void removeDependencies(String configId, Collection<String> dependencyIds) throws TeamRepositoryException;
    /**
     * These are the set of explicitly specified dependencies.
     * @param configId
     * @return set of dependencies.
     * @throws TeamRepositoryException
     */
    public Collection<String> getDependencies(String configId) throws TeamRepositoryException;
    /**
     * Mark configuration being archived.
     * @param configId - globally unique config id
     * @throws TeamRepositoryException
     */
    public void archiveConfiguration(String configId) throws TeamRepositoryException;
    /**
     * Un-archive (activate) the configuration marked archived in archiveConfiguration()
     * @param configId - globally unique config id
     * @throws TeamRepositoryException
     */
    public void unArchiveConfiguration(String configId) throws TeamRepositoryException;
    /**
     * This will check if the configuration is archived.
     * @param configId - globally unique config id
     * @return true if the configuration is archived, false if configuration is active.
     * @throws TeamRepositoryException
     */
    public boolean isConfigurationArchived(String configId) throws TeamRepositoryException;
    /**
     * @param configId
     * @return the configuration type.
     * @throws TeamRepositoryException
     */
    public String getConfigurationType(String configId) throws TeamRepositoryException;
    /**
     * @param configId the configuration to make immutable
     * @throws TeamRepositoryException
     */
    public void makeConfigurationImmutable(String configId) throws TeamRepositoryException;
    /**
     * Deletes a configuration.
     * @param configId the configuration to be deleted.
     * @throws TeamRepositoryException
     */
    public void deleteConfiguration(String configId) throws TeamRepositoryException;
    /**
     * @param configId Configuration ID
     * @return the concepts that are directly in the given configuration.
     * @throws TeamRepositoryException
     */
    public Collection<String> getExplicitConceptsInConfiguration(String configId) throws TeamRepositoryException;
    /**
     * @param configId Configuration ID
     * @return parent if any, null otherwise.
     * @throws TeamRepositoryException
     */
    public String getParent(String configId) throws TeamRepositoryException;
    /**
     * @param configId Configuration ID
     * @param transitive if true, then get the full set of transitive children, to arbitrary depth.
     * @return the set of all children configurations.
     * @throws TeamRepositoryException
     */
    public Collection<String> getChildren(String configId, boolean transitive) throws TeamRepositoryException;
    /**
     * @return the full list of all configurations.
     * @throws TeamRepositoryException
     */
    public Collection<String> getAllConfigurations() throws TeamRepositoryException;
    /**
     * Marks all *explicitly specified* versions for this configuration as having been 
     * unreferenced.
     * @param configId - globally unique id
     * @throws TeamRepositoryException
     */
    public void markAllVersionsAsUnReferenced(String configId) throws TeamRepositoryException;
    /**
     * Marks all *explicitly specified* versions for this configuration as having been 
     * unreferenced, UNLESS the item/version is the current
     * mapping for the corresponding type in the same configuration.
     * 
     * @param configId - globally unique id
     * @throws TeamRepositoryException
     */
    public void markNonCurrentVersionsAsUnReferenced(String configId) throws TeamRepositoryException;
    /**
     * @param configId - globally unique id
     * @param versionIds the versions to be marked as unreferenced.
     * @throws TeamRepositoryException
     */
    public void markSpecifiedVersionsAsUnReferenced(String configId, Collection<String> versionIds) throws TeamRepositoryException;

    /**
     * Mapping of a version to its storage.  Equality only considers version and storage.
     *
     */
    public static class VersionAndStorage implements IVersionInfo {
        /**
         * Only version and storage define identity. itemId and creationTime are carried along but
         * ignored by equals and hashCode, so two mappings that differ only in item or time
         * collapse into one entry in a set or map. All four fields are public and mutable.
         * Changing version or storage after an instance is put in a hash-based collection leaves
         * the entry under a stale hash.
         */
        public String version;
        public String storage;
        public UUID itemId;
        public Timestamp creationTime;
        @Override
		public int hashCode() {
			// 31-multiplier hash over storage then version, with null counted as 0. For example,
			// with both null: 31 * (31 * 1 + 0) + 0 = 961.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((storage == null) ? 0 : storage.hashCode());
			result = prime * result
					+ ((version == null) ? 0 : version.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class comparison: an instance of a subclass never equals a VersionAndStorage,
			// which keeps equals symmetric.
			if (getClass() != obj.getClass())
				return false;
			VersionAndStorage other = (VersionAndStorage) obj;
			// A null field equals only null, which matches the 0 that hashCode uses for null.
			if (storage == null) {
				if (other.storage != null)
					return false;
			} else if (!storage.equals(other.storage))
				return false;
			if (version == null) {
				if (other.version != null)
					return false;
			} else if (!version.equals(other.version))
				return false;
			return true;
		}
		/**
		 * Leaves itemId and creationTime null. Equality is unaffected, since it ignores both.
		 */
		public VersionAndStorage(String version, String storage) {
			this.version = version;
			this.storage = storage;
		}
        /**
         * The arguments come in the order version, storage, creationTime, itemId, while the fields
         * declare itemId before creationTime.
         */
        public VersionAndStorage(String version, String storage, Timestamp creationTime, UUID itemId) {
            this.version = version;
            this.storage = storage;
            this.itemId = itemId;
            this.creationTime = creationTime;
        }
		/* (non-Javadoc)
		 * @see com.ibm.team.repository.service.vvc.IVersionInfo#getVersion()
		 */
		@Override
		public String getVersion() {
			// Returns the public field directly, so a later write to version shows here at once.
			return version;
		}
		/* (non-Javadoc)
		 * @see com.ibm.team.repository.service.vvc.IVersionInfo#getStorage()
		 */
		@Override
		public String getStorage() {
			return storage;
		}
    }
    /**
     * Get the mappings for versions that are new in this configuration as of a given timestamp.
     * @param configId the ID of the configuration to look for new versions in
     * @param timestamp the timestamp at which we're looking to get the new mappings for
     * @return map of (version id) -> (mapping data)
     * @throws TeamRepositoryException
     */
    public Map<String,VersionAndStorage> getNewMappingsSince(String configId, long timestamp) throws TeamRepositoryException;
	/**
	 * Check if an id exists in the cache.
	 * @param configId Configuration ID
	 * @return true if exists false otherwise
	 * @throws TeamRepositoryException
	 */
	boolean doesConfigurationExist(String configId) throws TeamRepositoryException;
}
