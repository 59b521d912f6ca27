package com.ibm.team.jfs.rdf.internal.jena.provider;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.common.internal.diagnostic.DiagnosticResult;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.RdfRuleProperty;
import com.ibm.team.jfs.indexing.service.XmlIndexDescription;
import com.ibm.team.jfs.indexing.service.internal.task.AbstractIndexAgent;
import com.ibm.team.jfs.indexing.service.internal.task.IndexStoreInfo;
import com.ibm.team.jfs.rdf.api.IRDFService;
import com.ibm.team.jfs.rdf.api.IndexOperation;
import com.ibm.team.jfs.sdk.common.InternalServerErrorException;
import com.ibm.team.jfs.sdk.common.ServiceUnavailableException;
import com.ibm.team.repository.common.UUID;

import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

public interface IJenaProvider {

    /**
     * Sentinel value -1 for no limit. HttpQueryContext starts its wait time at this value, so test
     * for it before treating a value as milliseconds.
     */
    int LIMIT_UNLIMITED = -1;

    /**
     * Both counter names differ only by the trailing digit, so keep them distinct when editing.
     */
    String RDF_QUERY_COUNTER_NAME_1 = "Jena RDF Query Statistics 1"; //$NON-NLS-1$

    String RDF_QUERY_COUNTER_NAME_2 = "Jena RDF Query Statistics 2"; //$NON-NLS-1$

    /**
     * Facet labels appear in statistics output, and the suffix gives the unit as milliseconds.
     */
    String QUERY_ABORT_FACET = "Query Abort Time (ms)"; //$NON-NLS-1$
    
    String QUERY_RESET_WAIT_FACET = "Query Abort Time (ms)"; //$NON-NLS-1$

    String PERMITTED_QUERY_FACET = "Overtaking queries per index request"; //$NON-NLS-1$

    String PARALLEL_PERMITTED_QUERY_FACET = "Parallel overtaking queries"; //$NON-NLS-1$

    String TOTAL_PARALLEL_QUERY_FACET = "Total parallel executing queries"; //$NON-NLS-1$

    /**
     * These strings are the lookup keys for configuration properties. Changing them stops existing
     * settings from being found.
     */
    String LOG_QUERY_THRESHOLD_PROPERTY_NAME = "jena.query.log.time.threshold"; //$NON-NLS-1$

    String LOG_INDEX_THRESHOLD_PROPERTY_NAME = "jena.index.log.time.threshold"; //$NON-NLS-1$

    String QUERY_ABORT_PROPERTY_NAME = "jena.query.abort.timeout"; //$NON-NLS-1$

    String CFG_DESCRIBE_STRATEGY = "jena.query.describe.strategy"; //$NON-NLS-1$

    String CFG_IN_MEMORY_QUERY_RESULTS = "jena.in.memory.results"; //$NON-NLS-1$

    String MAX_NUMBER_OF_RESOURCE_PER_CLEANUP_TRANSACTION = "jena.tdb.transaction.size.cleanup.task"; //$NON-NLS-1$

    /**
     * The outcome of the last call is read back through isConnectableIndexes and
     * hasConnectionProblem.
     */
    void connect();

    /**
     * Return true if either the last attempt to connect to load the persitent indexes
     * succeeded or if none of the persistent indexes could be connected due to no
     * indexes existing.
     * 
     * @return <code>false</code> if the last attempt to load the persitent indexes in
     * a connect call failed and some persitent indexes exist.
     */
    boolean isConnectableIndexes();
    
    
    /**
     * @param cannotConnect
     *            Set this value to <code>true</code> to force subsequent calls
     *            to isConnectableIndexes to return false. Setting this value to
     *            <code>false</code> will reset any force and return the result
     *            to the default result. Values will be as follows:
     *            <ul>
     *            <li><b>default</b>: returns <code>connectivityProblem</code>
     *            which is set to be false on success and true on failure on
     *            <code>connect</code></li>
     *            <li><b>Force OFF</b>: <code>false</code></li>
     *            ;
     *            <li><b>Force ON</b>: <code>true</code></li>
     *            </ul>
     */
    void forceCannotConnect( boolean cannotConnect );

    /**
     * @return <code>true</code> if the last attempt to load the persitent
     *         indexes in a connect call failed and some persitent indexes
     *         exist.
     */
    boolean hasConnectionProblem();

    /**
     * 
     * @param repositoryRootId
     *            the id of the repository to remove
     * @param timeLastProcessed
     *            the last order timestamp processed for this index
     * 
     * @return the number of milliseconds it took to delete the triples
     */
    long delete( String repositoryRootId, long timeLastProcessed );

    /**
     * 
     * @param repositoryRootId
     *            the id of the repository to remove
     * @param timeLastProcessed
     *            the last order timestamp processed for this index
     * 
     * @return the number of milliseconds it took to delete the triples
     */
    long deleteAny( String repositoryRootId, long timeLastProcessed );

    /**
     * Both methods take a repository id alone, unlike delete and deleteAny, which also take a
     * timestamp. Failures surface as the checked TripleStoreWriteException.
     */
    void deleteAllInStorageArea( String repositoryId ) throws TripleStoreWriteException;

    void deleteBaselineReferences( String repositoryId ) throws TripleStoreWriteException;

    boolean exists( String repositoryRootId );

    /**
     * Findings go into the supplied result object, since nothing is returned.
     */
    void diagnose( DiagnosticResult result );

    void disconnect();

    /**
     * Returns the whole IndexStoreInfo. getBackupIndexSize, cleanUpUnusedVersion and
     * indexesCompaction take it back as input.
     */
    IndexStoreInfo getLastProcessedTimestamp();

    String getIndexRepositoryRootId();

    /**
     * Retrieve the list of RDF rule properties for the given namespace URL and
     * the rule attribute.
     * 
     * @param ns
     * @param ruleAttr
     * @return
     */
    RdfRuleProperty[] getRdfRulePropertieByNS( String ns, String ruleAttr );

    /**
     * 
     * Will retrieve the expected xml index description objects from the internal data in the rdf index.
     * 
     * @param indexId the UUID of the index to search for
     * @param repositoryContextId the UUID of the repository
     * @param baselineJPI the JPI of the baseline
     * @return an array of valid XMLIndex descriptions
     */
    XmlIndexDescription[] getXmlIndexDescriptions(String indexId, String repositoryContextId, String baselineJPI);
    
    /**
     * The two arrays and size are passed together in one call.
     */
    void bulk( String[] repositoryRootId, IndexOperation[] action, int size );

    /**
     * insert and replace take the same arguments: a root id, a model and a creation time.
     */
    void insert( String repositoryRootId, Model model, long timeCreated );

    /**
     * return true if this index is referenced to another index.
     * 
     * @param repositoryRootId
     * @return true if this index is referenced to another index, false otherwise.
     */
    boolean isReferenced( String repositoryRootId );

    /**
     * In the case where the index of the given Index.Store is referencing another index, it will dereference that
     * index copying the content of the referenced index into the given Index.Store.
     * If the index of the given Index.Store is not referencing any another index, then it will be expanded.
     * 
     * @param context
     * @param providers
     * @param indexNames
     */
    void optimize( UUID context, IJenaProvider[] providers, String... indexNames );
    
    void persist( IndexStoreInfo indexInfo );

    void prepareReindex();

    void prepareIndexForReconnection();

    void replace( String repositoryRootId, Model model, long timeCreated );

    /**
     * Backup the jena indexes to the specified output stream (zip output stream)
     * 
     * @param out
     * @param timestampOfBackups
     * @param rdfIndexingContextId
     */
    void backupIndexes( ZipOutputStream out, Map<String, Long> timestampOfBackups, String rdfIndexingContextId ) throws IOException;

    /**
     * Takes an HttpQueryContext, whose output stream buffers and can abort, and reports failures
     * as HTTP exceptions. query below uses QueryContext and the SDK exceptions instead.
     */
    int queryHttp( Query query, String sparqlQueryString, HttpQueryContext queryContext,
            String[] baseline, IHttpIndexingService indexingService,
            AbstractIndexAgent indexAgent, HttpServletRequest request )
            throws TripleStoreQueryException, HttpServiceUnavailableException, HttpInternalServerErrorException;

    /**
     * diagnoseUnderlyingRepository is the only flag that query has and queryHttp lacks.
     */
    void query( Query query, String sparqlQueryString, QueryContext queryContext, String[] baseline,
            IHttpIndexingService indexingService, AbstractIndexAgent indexAgent, boolean diagnoseUnderlyingRepository )
            throws ServiceUnavailableException, InternalServerErrorException, TripleStoreQueryException;

    long getTripleIndexSize();

    /**
     * Takes both the parsed Query and its source string.
     */
    QueryExecution createQueryExecution( Query query, String sparqlQueryString, IQueryContext queryContext );

    IRDFService.JenaProviderType getProviderType();

    /**
     * Returns the size of the backup indexes associated with this instance of the jena index.
     * This is the sum of the unused backup indexes and the backup index snapshot,
     * which are going to be deleted or truncated by the JFS_Index background task.
     * 
     * @param indexId
     *            the ID of the index which the backup job was done for
     * @return the total size of the backup indexes.
     */
    long getBackupIndexSize(String indexId, IndexStoreInfo lastProcessedTimestamp);

    /**
     * Clears the backup indexes associated with the given index id
     * 
     * @param backupJpi
     */
    void clearBackup(String backupJpi);

    /**
     * Cleanup any unused version of this index
     *
     * @return the number of deleted JenaIndex directories
     */
    int cleanUpUnusedVersion(IndexStoreInfo lastProcessedTimestamp);

    
    /**
     * Try to compact the indexes when possible
     * 
     * @param storeInfo containing index version information
     * @return the number of compacted indexes
     */
    int indexesCompaction(IndexStoreInfo storeInfo);
    
    /**
	 * Diagnose the cleanup of unused index version
	 */
    void diagnoseUnusedVersionsCleanUp(DiagnosticResult diagnosticResult);
    
    /**
	 * Diagnose whether index are compacted
	 */
    void diagnoseCompaction(DiagnosticResult diagnosticResult);

    /**
	 * Returns the last time when the index has been cleaned up, if any
	 */
    long getLastIndexCleanupTime();

	/**
	 * Stop all the unused version clean up tasks or tasks in progress on this index on the Provider
	 */
	void stopUnusedVersionsCleanUp();
}
