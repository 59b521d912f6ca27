package com.ibm.team.jrs.service;

import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.service.internal.lucene.ILuceneQueryPage;
import com.ibm.team.jrs.service.internal.lucene.LuceneProperty;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.lucene.store.Directory;

/**
 * This interface defines a set of operations on the lucene index.
 */
public interface IJRSLuceneService {

    public static final List<LuceneProperty> NO_PROPERTIES = null;

    public static final String CFG_INDEX_DIRECTORY = "lucene.directory";
    public static final String CFG_USE_ALL_DOCS = "lucene.alldocscollector.enabled";

    // --- system properties:
    public static final String SYS_PROPERTY_CONTENT = "content"; //$NON-NLS-1$

    public static final String SYS_PROPERTY_WEIGHTED = "weighted"; //$NON-NLS-1$

    public static final String SYS_PROPERTY_FORMAT = "format"; //$NON-NLS-1$
    public static final String SYS_PROPERTY_URI = "uri"; //$NON-NLS-1$
    public static final String SYS_PROPERTY_PROCESS_AREA = "processArea"; //$NON-NLS-1$
    public static final String SYS_PROPERTY_SCOPE = "_scope"; //$NON-NLS-1$

    /**
     * Add the resource as a lucene document for storageId.
     *
     * @param resource the resource to index
     * @param storageId contentId
     * @param properties properties to store
     */
    public void add(IResource resource, String storageId, List<LuceneProperty> properties);

    /**
     * Delete the resource, if present, from the underlying lucene index.
     *
     * @param resourceUri the resource to remove
     */
    public void remove(IResource resourceUri);

    /**
     * Searches the lucene index with the given query.
     *
     * @param searchQuery search query
     * @param paging whether the results are paged
     * @return available lucene query results
     */
    public ICacheableQueryResults<ILuceneQueryPage> search(String searchQuery, boolean paging);

    /**
     * @return the luceneAnalyzerClass
     */
    public Class<?> getLuceneAnalyzerClass();

    /**
     * @return the lucene directory
     */
    public Directory getLuceneStorageDirectory();

    /**
     * Returns the work queue contents.
     *
     * @return the work queue contents.
     */
    public ArrayBlockingQueue<?> getWorkQueue();

}
