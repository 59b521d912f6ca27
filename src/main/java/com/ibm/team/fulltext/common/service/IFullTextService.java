package com.ibm.team.fulltext.common.service;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Service to manipulate with the full text index.
 *
 */
public interface IFullTextService {
    /**
     * Enumeration of the supported searches.
     */
    public enum SearchType {
        /**
         * FIND is the default searchType in SearchOptions. The *_BY_REFERENCE types identify the
         * source item through SearchOptions.id rather than its content.
         * FIND_BY_CONTAINER_REFERENCE is the only type documented to read containerReferences.
         * FIND_DUPLICATE_BY_REFERENCE also uses SearchOptions.type. Adding a constant here means
         * every search implementation must decide how to build a query for it.
         */
        FIND, FIND_DUPLICATE, FIND_DUPLICATE_BY_REFERENCE, FIND_RELATED, FIND_RELATED_BY_REFERENCE, FIND_BY_CONTAINER_REFERENCE 
    }

    /**
     * This class contains a set of values used to control search behavior. These options are used
     * to construct queries to perform searching.
     */
    class SearchOptions {
        /** The type of search to execute */
        public SearchType searchType = SearchType.FIND;

        /** Name or title of the searchable artifact */
        public String name;

        /**
         * Content of artifact to be searched.
         * For duplicate search: content to be search
         * For related search: content associated with a given item
         */
        public String content;

        /**
         * List of reference addresses to be searched. The searches will scope to the content of the items in this list.
         * Only used in FIND_BY_CONTAINER_REFERENCE
         */
        public URIReference[] containerReferences;

        /** The language of the content to be searched */
        public String language;

        /** List of containers to be searched; only items in these list will be used. */
        public String[] searchScope;

        /** Type constraint applied to the search */
        public String constrainType;

        /**
         * List of (uuid) owners. If set then only items that reference one of these owners will be returned.
         */
        public UUID[] owners;

        /** For Duplicate by reference search: the type of item being queried */
        public String type;

        /** For Duplicate or related by reference search: the id/address string of the item */
        public String id;
    }

    /**
     * Index the given information artifacts.
     * 
     * @param informationArtifact Collection of information artifacts
     * @param clean
     * @throws TeamRepositoryException
     */
    void index(Collection<IInformationArtifact> informationArtifact, boolean clean) throws TeamRepositoryException;

    /**
     * Delete an artifact
     * 
     * @param id
     * @param cid
     * @throws TeamRepositoryException
     */
    public void delete(URIReference id, URIReference cid) throws TeamRepositoryException;

    /**
     * Perform a full text search against the search index and return an array of
     * IScoredResult.
     * 
     * @param text Text to search
     * @param cid container reference to the indexed document
     * @param language language of the content
     * @param owners
     * @return Array of scored results
     * @throws TeamRepositoryException
     */
    public IScoredResult[] find(String text, String[] cid, String language, UUID[] owners) throws TeamRepositoryException;

    /**
     * Perform search the reference ID and return the related search results.
     * 
     * @param id The reference id to be searched for
     * @param context The UUID of the context of the artifact
     * @return a list of results that are related to the reference
     * @throws TeamRepositoryException
     */
    public IScoredResult[] findRelatedByReference(String id, String context) throws TeamRepositoryException;

    /**
     * Perform a search on the given content and return the related search results.
     * 
     * @param content The content to be searched
     * @param context The UUID of the context of the artifact
     * @return a list of results that are related to the content
     * @throws TeamRepositoryException
     */
    public IScoredResult[] findRelated(String content, String context) throws TeamRepositoryException;

    /**
     * Perform duplication search on the artifact with the given reference.
     * 
     * @param id id of the source artifact
     * @param constrainType type constraint of the search
     * @param language language of the source artifact
     * @param context The UUID of the context of the artifact
     * @param cid
     * @param owners
     * @return the result of the duplication search.
     * @throws TeamRepositoryException
     */
    public IScoredResult[] findDuplicateByReference(String id, String constrainType, String language, String context, String[] cid, UUID[] owners) throws TeamRepositoryException;

    /**
     * Perform duplication search on the passed content. The search name contains the title of the item being searched.
     * 
     * @param name the title of the item being searched
     * @param content
     * @param context The UUID of the context of the artifact
     * @param cid
     * @param owners
     * @return the result of the duplication search.
     * @throws TeamRepositoryException
     */
    public IScoredResult[] findDuplicate(String name, String content, String context, String[] cid, UUID[] owners) throws TeamRepositoryException;

    /**
     * The new general search function. The search action is controlled by the values in the searchOptions object
     * 
     * @param searchOptions
     * @return
     * @throws TeamRepositoryException
     */
    public IScoredResult[] search(SearchOptions searchOptions) throws TeamRepositoryException;

    /**
     * Ask the underlying search service to reindex it's search indexes when appropriate
     * 
     * @param monitor A reference to the calling monitor.
     * @return true if an update was done. false if no indexing was needed.
     * @throws TeamRepositoryException
     */
    public boolean updateIndex(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Backup the search index to the given zip stream.
     * 
     * @param noZipClose An output stream that will be used for the backup. The stream should not be closed.
     * @param location The name of the backup/restore client.
     * @param existingSizes A map of existing sizes in the NL/index folder
     * @throws IOException
     */
    public void backup(ZipOutputStream noZipClose, String location, Map<String, Long> existingSizes) throws IOException;

    /**
     * Return the index location
     * 
     * @return index location
     */
    public String getIndexLocation();

    /**
     * Return the index folder disk space
     * 
     * @return index folder size
     */
    public long getIndexDiskSpace();

    /**
     * Return the full text index name
     * 
     * @return index name
     */
    public String getFullIndexName();

    /**
     * @param backupLocation
     * @return the size of the index that would be backed-up
     */
    public long getBackupIndexSize(String backupLocation) throws IOException;

    /**
     * Clear the backupset that match the provided location.
     * 
     * @param fullPath location of the backup
     * @throws IOException
     */
    public void clearBackup(String fullPath) throws IOException;

    /**
     * 
     * @return "true", if indexes are corrupted; "false" otherwise
     */
    public boolean corruptedIndexes();

    /**
     * Display the indexing status
     */
    public void renderProgress(PrintStream stream);

    /**
     * Clean up unused index versions
     */
    public void cleanUpUnusedVersions();
}
