/*
 * Declares a cache of configurations, each addressed by an id string, that records which version
 * and storage each concept maps to. It also tracks parent and child links, dependencies, an
 * archived flag and a type taken from the four constants below. Callers create a configuration
 * with a parent and type, then update and query its mappings. VersionAndStorage is the value
 * carried by the bulk lookup, the update and the since-timestamp methods.
 */
package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

/**
 * Cache of configurations and their concept-to-version mappings.
 */
public interface IVVCConfigurationCacheService {
	
	/**
	 * Literal of {@link ConfigurationType#STREAM_LITERAL}
	 */
	public static final String CONFIG_TYPE_WORKSPACE = ConfigurationType.STREAM_LITERAL.getLiteral();
	/**
	 * Literal of {@link ConfigurationType#BASELINE_LITERAL}
	 */
	public static final String CONFIG_TYPE_SNAPSHOT = ConfigurationType.BASELINE_LITERAL.getLiteral();
	/**
	 * Literal of {@link ConfigurationType#CHANGE_SET_LITERAL}
	 */
	public static final String CONFIG_TYPE_CHANGE_SET = ConfigurationType.CHANGE_SET_LITERAL.getLiteral();
	/**
	 * Literal of {@link ConfigurationType#CHANGE_SET_IMMUTABLE_LITERAL}
	 */
	public static final String CONFIG_TYPE_CHANGE_SET_IMMUTABLE = ConfigurationType.CHANGE_SET_IMMUTABLE_LITERAL.getLiteral();
	
	/**
	 * @param configurationId desired config
	 * @param parentId parent config id
	 * @param type the type of the config, see {@link ConfigurationType}
	 */
    void createConfiguration(String configurationId, String parentId, String type)
            throws TeamRepositoryException;

    /**
     * Check if a version is a (direct or indirect mapping) in a configuration.
     */
    boolean isVersionInConfiguration(String configurationId, String concept, String version)
            throws TeamRepositoryException;

    /**
     * Check if a version is a explicitly mapped in a configuration.
     */
    boolean isVersionExplicitInConfiguration(String configurationId, String concept,
            String version) throws TeamRepositoryException;

    boolean isConceptInConfiguration(String configurationId, String concept)
            throws TeamRepositoryException;

    boolean isStorageURLInConfiguration(String configurationId, String storage)
            throws TeamRepositoryException;
    
    String getVersionInConfiguration(String configurationId, String concept)
            throws TeamRepositoryException;

    Map<String, VersionAndStorage> getVersionsInConfiguration(String configurationId,
            Collection<String> concepts) throws TeamRepositoryException;

    void updateConfiguration(String configurationId, Map<String, VersionAndStorage> addedOrUpdated, Collection<String> concepts)
            throws TeamRepositoryException;

    void addDependencies(String configurationId, Collection<String> dependencies)
            throws TeamRepositoryException;

    void removeDependencies(String configurationId, Collection<String> dependencies)
            throws TeamRepositoryException;
    
    Collection<String> getDependencies(String configurationId) throws TeamRepositoryException;

    void archiveConfiguration(String configurationId) throws TeamRepositoryException;

    void unArchiveConfiguration(String configurationId) throws TeamRepositoryException;

    boolean isConfigurationArchived(String configurationId) throws TeamRepositoryException;

    String getConfigurationType(String configurationId) throws TeamRepositoryException;

    void makeConfigurationImmutable(String configurationId) throws TeamRepositoryException;

    void deleteConfiguration(String configurationId) throws TeamRepositoryException;

    Collection<String> getExplicitConceptsInConfiguration(String configurationId)
            throws TeamRepositoryException;

    String getParent(String configurationId) throws TeamRepositoryException;

    /**
     * The recursive flag chooses between direct children of parentId and every configuration below
     * it.
     */
    Collection<String> getChildren(String parentId, boolean recursive)
            throws TeamRepositoryException;

    Collection<String> getAllConfigurations() throws TeamRepositoryException;

    void markAllVersionsAsUnReferenced(String configurationUri) throws TeamRepositoryException;

    void markNonCurrentVersionsAsUnReferenced(String cfguri) throws TeamRepositoryException;

    void markSpecifiedVersionsAsUnReferenced(String configurationUri,
            Collection<String> versionUris) throws TeamRepositoryException;

    /**
     * The time stamp is a plain long, not the Timestamp type that VersionAndStorage carries.
     */
    Map<String, VersionAndStorage> getNewMappingsSince(String configurationId,
            long timeStamp) throws TeamRepositoryException;
    
    boolean doesConfigurationExist(String configurationId) throws TeamRepositoryException;
    
    /**
     * Pairs a version with a storage URI. Its fields are public and mutable, so changing version
     * or storage after the object is used as a map key or set element changes its hash code.
     */
    public static class VersionAndStorage implements IVersionInfo {
        public String version;
        public String storage;
        
        /**
         * itemId and creationTime are set only by the four-argument constructor and play no part
         * in equals or hashCode.
         */
        public UUID itemId;
        public Timestamp creationTime;
        
        @Override
        public int hashCode() {
        	// Hashes storage, then version, with the multiplier 31, counting null as 0. With both
        	// fields null the result is 31*(31*1+0)+0 = 961, and it uses the same two fields that
        	// equals compares.
        	int result = 1;
        	result = (31*result) + (storage == null ? 0 : storage.hashCode());
        	result = (31*result) + (version == null ? 0 : version.hashCode());
        	
        	return result;
        }
        
        @Override
        public boolean equals(Object obj) {
        	if(this == obj)
        		return true;
        	
        	if(obj == null)
        		return false;
        	
        	// Comparing runtime classes rather than using instanceof means an instance of any
        	// subclass never equals a plain VersionAndStorage, which keeps equals symmetric.
        	if(getClass() != obj.getClass())
        		return false;
        	
        	VersionAndStorage other = (VersionAndStorage)obj;
        	// A null storage matches only another null storage. Version follows the same rule
        	// below.
        	if(storage == null) {
        		if(other.storage != null)
        			return false;
        	} else if(!storage.equals(other.storage))
        		return false;
        	
        	if(version == null) {
        		if(other.version != null)
        			return false;
        	} else if(!version.equals(other.version))
        		return false;

        	return true;
        }
        
        /**
         * Leaves itemId and creationTime null.
         */
        public VersionAndStorage(String version, String storage) {
            this.version = version;
            this.storage = storage;
        }
        
        public VersionAndStorage(String version, String storage, Timestamp creationTime, UUID item) {
            this.version = version;
            this.storage = storage;
            this.itemId = item;
            this.creationTime = creationTime;
        }
        
        /**
         * Returns the public field directly, so a later write to version shows up here.
         */
        @Override
        public String getVersion() {
            return version;
        }
        
        @Override
        public String getStorage() {
            return storage;
        }
    }

}
