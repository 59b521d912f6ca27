package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutor;

import java.util.Collection;
import java.util.List;

/**
 * Configuration membership and storage URL queries. All time ranges here include startTime and
 * exclude endTime, so adjacent ranges such as 0 to 100 and 100 to 200 do not overlap. The
 * unreferenced and referenced queries only read data: they set no flag and do not update the
 * unreferencedVersions table. setUnReferencedFlag is the method that writes it. getUpdateJobs and
 * enableOrDisableQueueForJunits are for JUnits only.
 */
public interface IInternalVVCConfigurationCacheService {
	/**
	 * Selects the kind of query for getQueryFilterExecutor and for
	 * IVVCUriConverterFactory.createVVCUriConverter. Each converter is therefore created for one
	 * context. A new constant here reaches every registered factory.
	 */
	public enum QueryExecutorContext {
		STRUCTURED,
		TEXT;
	}
	
	
	/**
	 * Provide a list of unreferencedVersions which are not referenced by any configurations.
	 * The unreferencedVersions are not set any flag and also not updating the unreferencedVersions database.
	 * 
	 * @param startTime the start time stamp(inclusive) in the format of Java timestamp(long) 
	 * @param endTime the end time stamp(exclusive) in the format of Java timestamp(long)
	 * @return the list of unreferencedVersions which are not referenced by any configurations.
	 * @throws TeamRepositoryException if errors occur querying data.
	 */
	public IDataQueryResult getUnreferencedStorageURLsSince(long startTime, long endTime) throws TeamRepositoryException;
	
	/**
	 * Provide a list of unreferencedVersions(with deleted flag <b>false</b>) which are not referenced by any configurations.
	 * When querying for the version, the unreferencedVersions are not set any flag and also not updating the unreferencedVersions database.
	 * 
	 * @param startTime the start time stamp(inclusive) in the format of Java timestamp(long) 
	 * @param endTime the end time stamp(exclusive) in the format of Java timestamp(long)
	 * @return the list of unreferencedVersions which are not referenced by any configurations.
	 * @throws TeamRepositoryException if errors occur querying data.
	 */
	public IDataQueryResult getUnreferencedStorageURLsByModifiedSince(long startTime, long endTime) throws TeamRepositoryException;
	
	/**
	 * Provide a list of referencedVersions and referencedRepositoryStates which not referenced by any configurations.
	 * The referencedVersions/referencedRepositoryStates are not set any flag and also not updating the unreferencedVersions database.
	 * 
	 * @param startTime the start time stamp(inclusive) in the format of Java timestamp(long) 
	 * @param endTime the end time stamp(exclusive) in the format of Java timestamp(long)
	 * @return referencedVersions and referencedRepositoryStates.
	 * @throws TeamRepositoryException if errors occur querying data.
	 */
	public IDataQueryResult getReferencedStorageURLsByModifiedSince(long startTime, long endTime) throws TeamRepositoryException;
	
	/**
	 * Only for JUnits.
	 * Provide a list of UnReferencedVersionsToConsider objects considered for updation in
	 * the process of deletion of unreferenced versions.
	 * 
	 * @return list of UnReferencedVersionsToConsider objects.
	 */
	public List<UnReferencedVersionsToConsider> getUpdateJobs();

	/**
	 * Only for JUnits.
	 */
	public void enableOrDisableQueueForJunits(boolean isQueueDisabledForJUnitTest);
	
	/**
     * Returns whether the versioned component with the specified id exists, and if explicitly selected or
     * implicitly in the supplied configuration. return the explicitly if it sells with explicitly.
     * 
     * @param configurationId the user visible configurationId of the configuration to check.
     * @param componentId The user visible id of the versioned component to check.
     * @param itemId the state in the configurations that we need to check.
     * @param checkExplicitly A flag representing whether we whether check explicity by given value.
     *          if it checks explicitly and it only returns true if it is explicitly selected.
     * @return true if the specified versioned component with the specified item is explicitly or
     * implicitly selected.
     * @throws TeamRepositoryException if errors occur querying the data. or the configuration is not found
     */
    public boolean isVersionInConfiguration(String configurationId, String componentId, String itemId,
                                                  boolean checkExplicitly)
                                                			  throws TeamRepositoryException;
	

    /**
     * Returns whether the versioned component with the specified id exists, and if explicitly selected or
     * implicitly in the supplied configuration. return the explicitly if it sells with explicitly.
     * 
     * @param configurationUserVisibleId the user visible configurationId of the configuration to check.
     * @param conceptId The user visible id of the versioned component to check.
     * @param explicitly A flag representing whether we whether check explicity by given value.
     *          if it checks explicitly and it only returns true if it is explicitly selected.
     * @return true if the specified versioned component with the specified item is explicitly or
     * implicitly selected.
     * @throws TeamRepositoryException if errors occur querying the data. or the configuration is not found
     */
    public boolean isConceptInConfiguration(String configurationUserVisibleId,
                                                  String conceptId, boolean explicitly) 
                                                		  throws TeamRepositoryException;


	/**
     * Returns whether the specified item's storageURL is selected by the supplied configuration, either 
     * explicitly or implicitly.
     * @param configurationUserVisibleId the user visible id of configuration to check
     * @param conceptId the storageURL to check
     * @param explicitly whether to check for configurations that contain the supplied storageURL implicitly or just explicitly
     * @return whether the storageURL is either implicitly or explicitly mapped by the supplied configuration
     * @throws TeamRepositoryException if errors occour querying the data.
     */
    public boolean isStorageURLInConfiguration(String configurationUserVisibleId, String conceptId, boolean explicitly) throws TeamRepositoryException;
    
    /**
     * Returns the Configuration for the supplied configuration user visible id
     * @param configurationUserVisibleId the user visible id of configuration to check
     * @return the Configuration for the user visible configuration id
     * @throws TeamRepositoryException if errors occur querying the data.
     */
    public Configuration getConfiguration(String configurationUserVisibleId) throws TeamRepositoryException;

	/**
     * Returns whether the specified storageURL is selected in at least one of the configurations in the
     * supplied list of configuration user visible ids.
     * @param userVisibleIds the list of configuration user visible ids to search in
     * @param storageURL the storageURL to check for
     * @param explicitly whether to check for in-configuration with the state implicitly or just explicitly
     * @return whether the storageURL is either implicitly or explicitly mapped by a supplied configuration
     * @throws TeamRepositoryException if errors occur querying the data.
     */
    public boolean isStorageURLInConfigurations(Collection<String> userVisibleIds, String storageURL, boolean explicitly) throws TeamRepositoryException;
	
	/**
	 * The executor is built for the given set of configuration ids and one query context. Each
	 * context yields its own executor.
	 */
	public IQueryFilterExecutor getQueryFilterExecutor(Collection<String> versionedConfigurationIds,
			QueryExecutorContext context) throws TeamRepositoryException;
	
	/**
	 * Both registration and removal take the factory instance itself. The caller keeps the
	 * reference it registered so that it can remove the same one later.
	 */
	public void registerUriConverterFactory(IVVCUriConverterFactory vvcUriConverterFactory) throws TeamRepositoryException;
	public void unRegisterUriConverterFactory(IVVCUriConverterFactory vvcUriConverterFactory) throws TeamRepositoryException;

	/**
	 * Sets the unReferenced flag to the unReferencedVersions table for the given storage URL
	 * @param storageURL - the storage url as string
	 * @param scope - the scope whether the storage url is unreferenced
	 * @param unreferencedFlag - the unreferencedFlag needs to be set true or false
	 * @throws TeamRepositoryException
	 */
	public void setUnReferencedFlag(String storageURL, VVCConfigurationCacheService.UnReferencedActionScope scope, boolean unreferencedFlag) throws TeamRepositoryException;
	
	/**
	 * Takes no arguments, so the answer applies to the whole service rather than to one
	 * configuration.
	 */
	public boolean isMigrationInProgress();
}
