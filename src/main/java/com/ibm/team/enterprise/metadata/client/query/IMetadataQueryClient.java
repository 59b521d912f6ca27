package com.ibm.team.enterprise.metadata.client.query;

import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This is the main interface for the metadata query client.
 * 
 */
public interface IMetadataQueryClient
{  
    /**
     * Get an existing query.
     * 
     * @param projectArea
     * @param queryName The query nama
     * @param monitor
     * @return the query (if it was found)
     * @throws TeamRepositoryException
     */
	public IMetadataQuery getMetadataQuery(IProjectAreaHandle projectArea,
												   String queryName,
												   IProgressMonitor monitor)
															throws TeamRepositoryException;

    /**
     * Create a new query.  If the query already exists an exception will be thrown
     * unless the flag to 'override' it is set to true. 
     * 
     * @param query an existing query that needs to be saved.
     * @param override whether an existing query with the same name should be overridden.
     * @param monitor
     * @throws TeamRepositoryException
     */
	public void saveMetadataQuery(IMetadataQuery query, 
							  boolean override,
							  IProgressMonitor monitor) 
									  throws TeamRepositoryException;

    /**
     * Modify an existing query and rename it.  
     * 
     * @param query a changed query that needs to be re-saved.
     * @param oldQueryName name of the query that needs to be changed. The query to be modified.
     * @param monitor
     * @throws TeamRepositoryException
     */
	public void modifyMetadataQuery(IMetadataQuery query, 
							  String oldQueryName,
							  IProgressMonitor monitor) 
										throws TeamRepositoryException;
	
    /**
     * Duplicate an existing query.
     * 
     * @param projectArea
     * @param clonedQueryName name of the query that needs to be cloned
     * @param newQueryName new query name - if it already exists an exception will be thrown
     * @param monitor
     * @return a new clone of the old query
     * @throws TeamRepositoryException
     */
	public IMetadataQuery duplicateMetadataQuery(IProjectAreaHandle projectArea,  
												 String clonedQueryName, 
												 String newQueryName,
												 IProgressMonitor monitor) 
														    throws TeamRepositoryException;
	
    /**
     * Save a copy of an existing query. If the query already exists, or
     * is specified to be saved as a system query, an exception will be thrown.
     * 
     * @param query
     * @param newQueryName the name of the copied query
     * @return a new clone of the old query
     * @param monitor
     * @throws TeamRepositoryException
     */
	public IMetadataQuery saveCopy(IMetadataQuery query,  
								   String newQueryName,
								   IProgressMonitor monitor)
                                        throws TeamRepositoryException;
	
	/**
	 * Delete the specified query
	 * 
	 * @param projectArea
	 * @param queryName
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	public void deleteMetadataQuery(IProjectAreaHandle projectArea,  
									String queryName,
									IProgressMonitor monitor)
									    throws TeamRepositoryException;
	
    /**
     * Delete one or more queries
     * 
     * @param projectArea
     * @param queryNameArray the array of query names to be deleted
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void deleteMetadataQueries(IProjectAreaHandle projectArea,  
                                      String[] queryNameArray,
                                      IProgressMonitor monitor)
                                                throws TeamRepositoryException;
    
    /**
     * Rename a query.
     * 
     * @param projectArea
     * @param oldQueryName
     * @param newQueryName
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void renameMetadataQuery(IProjectAreaHandle projectArea, 
							  String oldQueryName,
							  String newQueryName,
							  IProgressMonitor monitor) 
                                        throws TeamRepositoryException;

	/**
	 * Get a list of all query names - including system queries.
	 * 
	 * @param projectArea
	 * @return the List of all query names
	 * @throws TeamRepositoryException
	 */
	public List<String> getQueryNames(IProjectAreaHandle projectArea)
            throws TeamRepositoryException;

	/**
	 * Get all query descriptors - including system query descriptors.
	 * 
	 * @param projectArea
	 * @return the List of all query descriptors
	 * @throws TeamRepositoryException
	 */
	public IScdQueryDescriptor[] getQueryScdQueryDescriptors(IProjectAreaHandle projectArea) 
			throws TeamRepositoryException ;
	
    /**
     * Save a custom attribute.
     * 
     * @param attribute
     * @param override whether an existing attribute with the same name should be overridden.
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void saveCustomAttribute(IAttribute attribute, 
                                    boolean override,
                                    IProgressMonitor monitor) 
                                            throws TeamRepositoryException;
    
    /**
     * Save an array of custom attributes.
     * 
     * @param attributes
     * @param override whether an existing attribute with the same name should be overridden.
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void saveCustomAttributes(List<IAttribute> attributes, 
                                     boolean override,
                                     IProgressMonitor monitor) 
                                             throws TeamRepositoryException;
    
    /**
     * Modify a custom attribute and rename it as well.
     * 
     * @param attribute
     * @param attributeName the name of the attribute to be changed.
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void modifyCustomAttribute(IAttribute attribute, 
                                      String attributeName,
                                      IProgressMonitor monitor) 
                                              throws TeamRepositoryException;

    /**
     * Delete an existing attribute.
     * 
     * @param attributeName
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void deleteCustomAttribute (String attributeName, 
                                       IProgressMonitor monitor) 
                                               throws TeamRepositoryException;
    
    /**
     * Delete an array existing attribute.
     * 
     * @param attributeNameArray the array of attribute names to be deleted
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void deleteCustomAttributes (String[] attributeNameArray, 
                                        IProgressMonitor monitor) 
                                                throws TeamRepositoryException;

    /**
     * Get all the custom attributes.
     * 
     * @param repository
     * @return a list containing all the custom attributes
     * @throws TeamRepositoryException
     */
    public List<IAttribute> getCustomAttributes(ITeamRepository repository) throws TeamRepositoryException;

    /**
     * Returns the setting from the Enterprise Metadata Preference page 
     * for the maximum number of results returned in an ad hoc query.
     * 
     * @return the maximum number of results returned for an ad hoc query
     */
	public int getMaxReturnedResults();
	
}
