package com.ibm.team.enterprise.metadata.query.client;

import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Metadata Query Client API
 *
 */
public interface IMetadataQueryClient {
    
    /**
     * Returns a IMetadataQuery
     *
     * @param dateEntryProjectArea
     * @param queryName
     * @param monitor
     * @return IMetadataQuery
     * @throws TeamRepositoryException
     */
    public IMetadataQuery getMetadataQuery(final IProjectAreaHandle dateEntryProjectArea,
            final String queryName, final IProgressMonitor monitor) throws TeamRepositoryException;
    /**
     * Saves a Matadata Query Item
     *
     * @param iQuery:
     *            IMetadataQuery - the date entry query to save
     * @param overwrite:
     *            boolean - whether or not this should overwrite an existing
     *            Matadata Query with the same name if one exists
     * @param monitor:
     *            IProgressMonitor
     * @return void
     * @throws TeamRepositoryException
     */
    public void saveMetadataQuery(final IMetadataQuery iQuery,
            final boolean overwrite, final IProgressMonitor monitor)
            throws TeamRepositoryException;
    /**
     * Modifies a Matadata Query Item
     *
     * @param iQuery:
     *            IMetadataQuery - the date entry query to modify
     * @param oldQueryName
     * @param monitor:
     *            IProgressMonitor
     * @return void
     * @throws TeamRepositoryException
     */
    public void modifyMetadataQuery(IMetadataQuery iQuery, String oldQueryName, IProgressMonitor monitor) throws TeamRepositoryException;
    /**
     * Duplicate a existing Matadata Query Item
     *
     * @param dateEntryProjectArea
     * @param oldQueryName
     * @param newQueryName
     * @param monitor:
     *            IProgressMonitor
     * @return IMetadataQuery duplicated query
     * @throws TeamRepositoryException
     */
    public IMetadataQuery duplicateMetadataQuery(
            final IProjectAreaHandle dateEntryProjectArea,
            final String oldQueryName, final String newQueryName, final IProgressMonitor monitor)
            throws TeamRepositoryException;
    /**
     * Saves a copy of Matadata Query Item
     *
     * @param iQuery:
     *            IMetadataQuery - the date entry query to save
     * @param monitor:
     *            IProgressMonitor
     * @return IMetadataQuery duplicated query
     * @throws TeamRepositoryException
     */
    IMetadataQuery saveCopy(final IMetadataQuery iQuery, String newQueryName, IProgressMonitor monitor)
            throws TeamRepositoryException;
    /**
     * Deletes a Matadata Query Item
     *
     * @param dateEntryProjectArea
     * @param queryName
     * @param monitor:
     *            IProgressMonitor
     * @return void
     * @throws TeamRepositoryException
     */
    public void deleteMetadataQuery(
            final IProjectAreaHandle dateEntryProjectArea,
            final String queryName, final IProgressMonitor monitor)
            throws TeamRepositoryException;
    /**
     * Deletes a set of existing Matadata Query Items
     *
     * @param dateEntryProjectArea
     * @param queryNames
     * @param monitor:
     *            IProgressMonitor
     * @return void
     * @throws TeamRepositoryException
     */
    public void deleteMetadataQueries(
            final IProjectAreaHandle dateEntryProjectArea,
            final String[] queryNames, final IProgressMonitor monitor)
            throws TeamRepositoryException;
    /**
     * Renames an existing Matadata Query Item
     *
     * @param dateEntryProjectArea
     * @param oldQueryName
     * @param newQueryName
     * @param monitor:
     *            IProgressMonitor
     * @return void
     * @throws TeamRepositoryException
     */
    public void renameMetadataQuery(
            final IProjectAreaHandle dateEntryProjectArea,
            final String oldQueryName, final String newQueryName,final IProgressMonitor monitor)
            throws TeamRepositoryException;
    /**
     * Get query name list
     *
     * @param projectArea
     *            The project area to get query list from
     * @return List<String> query name list.
     * @throws TeamRepositoryException
     */
    public List<String> getQueryNames(
            final IProjectAreaHandle projectArea) throws TeamRepositoryException;
    
    /**
     * Saves a single custom attribute. Unlike the query operations, no project area is passed, so
     * custom attributes are addressed without one. The overwrite flag is named as in
     * saveMetadataQuery.
     */
    public void saveCustomAttribute(
            final IAttribute iCustomAttribute,
            final boolean overwrite, final IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * Saves a list of custom attributes in one call, with one overwrite flag applying to all of
     * them.
     */
    public void saveCustomAttributes(
            final List<IAttribute> iCustomAttributes,
            final boolean overwrite, final IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * Modifies a custom attribute. oldCustomAttributeName names the stored one, so the given
     * attribute may carry a new name, as with modifyMetadataQuery.
     */
    public void modifyCustomAttribute(IAttribute iCustomAttribute,
            String oldCustomAttributeName, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * Deletes a custom attribute by its name alone; the name is the only key the delete methods
     * take.
     */
    public void deleteCustomAttribute(final String customAttributeName,
            final IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Deletes several custom attributes by name in one call.
     */
    public void deleteCustomAttributes(final String[] customAttributeNames,
            final IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Returns the custom attributes of the given repository. The scope here is the repository, not
     * a project area as in getQueryNames.
     */
    public List<IAttribute> getCustomAttributes(ITeamRepository repository) throws TeamRepositoryException;

    /**
     * Returns the limit on how many results a query returns.
     */
    public int getMaxReturnedResults();
}
