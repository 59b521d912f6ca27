package com.ibm.team.jfs.rdf.internal.jena.provider;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.Syntax;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager;
import com.ibm.team.jfs.indexing.service.internal.MergeIndexService;
import com.ibm.team.jfs.indexing.service.internal.task.IndexStoreInfo;
import com.ibm.team.jfs.rdf.api.IRDFService;
import com.ibm.team.jfs.rdf.internal.jena.ICallbackService;

import java.util.List;

public interface IJenaProviderFactory {

    IRDFService.JenaProviderType getProviderType();

    /**
     * Create a Jena Provider implementation to handle indexing and query on a single index.
     * 
     * 
     * @param callbackService
     * @param storagePath
     * @param persistenceType
     * @param interfaceId
     *            Used to uniquely identify the specific service index calling this index. Must be unique on this server only.
     * @param repositoryId
     *            the context id. The same index can be referenced in multiple repsitories. Must be unique across network
     *            partitions, so server dependent.
     * @param persistenceId - Id that is saved in a property file to track identity across file copies.
     * @param queryMonitor
     * @return A Jena Provider for the jena indexes.
     */
    IJenaProvider createJenaProvider(ICallbackService callbackService, String storagePath, String interfaceId, String repositoryId, int persistenceType,
            boolean readOnly, String persistenceId, IJenaQueryMonitor queryMonitor);
    
    /**
     * Bad query text surfaces as the checked SparqlSyntaxException. The syntax argument selects
     * the grammar used for parsing.
     */
    Query createQuery( String queryString, Syntax syntax) throws SparqlSyntaxException;

    /**
     * Reports through its boolean result and may fail with IndexPropertyException, as
     * updateIndexVersion does.
     */
    boolean mergeIndex( MergeIndexService.MergedIndexInfo mergeInfo, MergeIndexService.IndexInfo oldIndex,
            List<MergeIndexService.IndexInfo> inputIndexes,
            ICallbackService callbackService) throws IIndexPropertyManager.IndexPropertyException;

    boolean updateIndexVersion(MergeIndexService.IndexInfo oldIndex, ICallbackService callbackService)
            throws IIndexPropertyManager.IndexPropertyException;

    boolean providerPossible();

    /**
     * Takes the index id and repository context id as strings, the same pair
     * IJenaProvider.getXmlIndexDescriptions accepts.
     */
    IndexStoreInfo getIndexStoreInfo(String indexId, String repositoryContextId);
}
