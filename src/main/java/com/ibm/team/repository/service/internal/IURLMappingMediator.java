package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Collection;
import java.util.List;

public interface IURLMappingMediator {

    /**
     * Takes component extension ids as strings, whereas updateQueryableURLMappings takes a UUID.
     */
    public void loadInitialQueryableURLMappingsForComponents(List<String> componentExtensionIds) throws TeamRepositoryException;

    /**
     * Drops every queryable mapping; loadInitialQueryableURLMappingsForComponents is the way to
     * repopulate them.
     */
    public void removeAllQueryableMappings() throws TeamRepositoryException;

    /**
     * <p>
     * Queryable mappings are those that
     * result in the URL columns in the DB being populated with the watchable URLs.
     * </p>
     * <p>
     * Also updates the index if the columns to add entries to the cache.
     * @param componentExtensionId The component whose mappings are to be changed
     * @throws TeamRepositoryException
     */
    public void updateQueryableURLMappings(UUID componentExtensionId) throws TeamRepositoryException;


    /**
     *
     * @param resourceURLs The full legacy URL that will be registered with the mediation service. It is expected that this
     *                     includes the URL context any mappings may use.
     * @throws TeamRepositoryException
     */
    public void updateURLsWithHashes(List<String> resourceURLs) throws TeamRepositoryException;

    /**
     * Takes the same list of full legacy URLs as updateURLsWithHashes.
     */
    public void indexItemURLColumnsWithHashes(List<String> resourceURLs) throws TeamRepositoryException;


    /**
     * Discards cached mapping data, so later lookups have to rebuild it.
     */
    public void invalidateCache() throws TeamRepositoryException;


    /**
     *  <strong> This method should be protected from permissions using a PermissionChecker wrapper!</strong>
     * @param componentIds The components to return mappings for
     * @param urlLookup The set <code>String</code> form of these URLs is used to build a mapped <code>URLInfo</code> only when
     *                  a URL is not found in the JFS URLMappings table and hence requires a live lookup against URLMapping
     * @param contextURI
     * @return a List of <code>URLInfo</code> objects for every incomplete mapping
     * @throws TeamRepositoryException
     */
    public List<URLInfo> getAllPotentialMappingURLs(Collection<String> componentIds, Collection<String> urlLookup, String contextURI)
            throws TeamRepositoryException;

}
