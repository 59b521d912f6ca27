package com.ibm.team.integration.lqe.lib.dataset;

import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;

import java.io.File;

/**
 * Public interface to a jena dataset.  This interface specifies the lifecycle API as well as
 * some configuration elements needed by the base dataset implementation.
 */
public interface IDatasetProvider extends IGraphStoreProvider, IQueryProvider, DatasetMetricsMXBean
{
    
    /**
     * Attach this dataset provider to the underlying database and open it for use
     */
    void open() throws DatasetProviderException;

    /**
     * Close this dataset provider
     */
    void close() throws DatasetProviderException;

    /**
     * Backup this dataset to the supplied top-level directory.
     * @param parentDirectory - must be existing directory
     */
    void backup(File parentDirectory) throws DatasetProviderException;

    /**
     * Is this dataset provider open for use
     * @return is this dataset provider open for use
     */
    public boolean isOpen();

    /**
     * Invalidate this provider.  This method is basically a destructive close (destroy the files
     * on disk and you can't re-open this dataset).
     */
    public void invalidate() throws DatasetProviderException;

    /**
     * Calculate the size of this dataset (in bytes) not including lucene index folders
     * @return the size of the dataset; -1 if the dataset has not yet been opened
     */
    long sizeOf();

    /**
     * Get the version that the DataPartition is upgrading to.
     * @return the version that the DataPartition is upgrading to
     */
    public String getProviderVersion();

    /**
     * Determine whether the dataset contains at least one registered configuration
     * @return true if at least one configuration if registered
     */
    public boolean containsAnyConfiguration();

    /**
     * Determine whether a configuration with the given URI has been registered
     * @param configUri the configuration uri
     * @return true is a configuration with the given URI is registered
     */
    public boolean containsConfiguration(String configUri);

    /**
     * Set the maximum number of clauses (join conditions) in a single Lucene query.  See:
     * {@code org.apache.lucene.search.BooleanQuery.setMaxClauseCount(int)} for more documentation.
     * @param maxClauses - must be positive
     */
    void setFtsMaxClauses(int maxClauses);
    
    /**
     * Set the maximum number of updates that may be queued
     * @param maxPendingWritebacks
     */
    void setMaxPendingWritebacks(int maxPendingWritebacks);

    /**
     * Set the amount of time to wait in milliseconds for a query to complete once
     * suspension has been initiated
     * @param timeoutInMillis the number of milliseconds to wait
     */
    void setSuspendTimeout(int timeoutInMillis);

    /**
     * Set the upper heap usage threshold which will trigger suspension.
     * @param threshold - some fraction in the range (0,1)
     */
    void setHeapUsageThreshold(float threshold);

    /**
     * Set the period between writing the number of graphs in the dataset to jmx.
     * @param period the number of milliseconds between recalculations of the graph count
     */
    void setMetricsGraphCountPeriod(long period);

    /**
     * Set whether the dataset should validate that existing resource properties from the DM are
     * not "temp" variations.
     */
    public void setRemoveTempProperties(boolean removeTempProperties);
    
    /** 
     * Set whether or not internal properties should be filtered.
     */
    public void setFilterInternalProperties(boolean filterInternalProperties);

    /**
     * Turn heap suspension on/off globally for the dataset
     * @param enabled
     */
    public void setHeapSuspensionEnabled(boolean enabled);

    /**
     * Turn stack suspension on/off globally for the dataset
     * @param enabled
     */
    public void setStackSuspensionEnabled(boolean enabled);

    /**
     * Set the data provider for this dataset.  This provider enables the dataset to access external
     * application data such as whether stored patches for a graph can be mapped to a known
     * configuration.
     * @param provider the data provider for this dataset
     */
    void setConfigurationDataProvider(IConfigurationDataProvider provider);

    /**
     * Update the underlying query config for the dataset.  The query config includes things like
     * tuning parameter for the lucene index and how user-facing query values are mapped into jena/lucene
     * values.
     * @param queryConfig the query config to use for the dataset
     */
    void updateQueryConfig(IQueryConfig queryConfig);

    /**
     * Register a dataset listener for diagnostic purposes.
     * @param listener the listener to register.
     */
    void registerListener(IDatasetListener listener);

    /**
     * Unregister a dataset listener.
     * @param listener the listener to unregister.
     */
    void unregisterListener(IDatasetListener listener);

    /**
     * Get the DataPartitionConfig of this dataset
     * @return the DataPartitionConfig of this dataset
     */
    IDataPartitionConfig getDataPartitionConfig();

    /**
     * Replace the DataPartitionConfig of this dataset
     * @param partitionConfig the new DataPartitionConfig
     */
    public void updateDataPartitionConfig(IDataPartitionConfig partitionConfig);

    /**
     * Attempt to remove an existing TRS configuration.  This method will only remove the
     * configuration metadata entry but will not remove any actual data about the configuration.
     * 
     * @param configurationUri the configuration uri to remove.
     */
    void removeTrsConfigurationData(String configurationUri);

    /**
     * Get access to the {@link IConfigurationDataProvider} supplied to the dataset.
     * 
     * @return the configuration data provider supplied to the dataset
     */
    IConfigurationDataProvider getConfigDataProvider();
}
