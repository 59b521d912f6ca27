/*
 * Declares the model store that handlers reach through the servlet context attribute "model2". It
 * holds queries and endpoints addressed by integer index and offers their lists, single lookups,
 * and creation, replacement and removal. Each of these is available from a bean or from an RDF
 * input stream with a content type and owner URL. It also covers the service description, tag
 * sets, ownership transfer and closing. BeanActionHandler uses only the list and single-index
 * getters.
 */
package com.ibm.team.integration.reporting.model.stores;

import com.hp.hpl.jena.query.Dataset;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ServiceBean;
import com.ibm.team.integration.reporting.model.exceptions.EndpointAddException;
import com.ibm.team.integration.reporting.model.exceptions.EndpointRemoveException;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public interface ITDBResourceStore {

    /**
     * Accessor for Dataset.
     *
     * @return the dataset.
     */
    public Dataset getDataset();

    public SPARQLQueryStore getQueryStore();

    public ServiceBean getService() throws ModelHandleException;

    public String getServiceRDF( String contentCategoryId );

    /**
     * get list of defined queries.
     *
     * @param ownerURL
     * @return
     * @throws com.ibm.team.integration.reporting.common.exceptions.SGGeneralException
     */
    public ListBean getQueryList(String ownerURL) throws SGGeneralException;

    /**
     * Overload of getQueryList that also takes a file name.
     */
    public ListBean getQueryList(String ownerURL, String fileName) throws SGGeneralException;

    public String getQueryListRDF(String ownerURL, String contentCategoryId) throws SGGeneralException ;

    /**
     * BeanActionHandler passes a null owner here and filters the result by visibility itself.
     */
    public ListBean getEndpointList( String ownerURL ) throws ModelHandleException;

    public String getEndpointListRDF( String ownerURL, String contentCategoryId )
			throws ModelHandleException;

    /**
     * BeanActionHandler calls this to reload a query whose endpoint is null.
     */
    public QueryBean getQuery(int index) throws SGGeneralException;

    /**
     * Index lookup that also takes the requesting owner URL.
     */
    public QueryBean getQueryByOwner( int index, String ownerURL )
			throws SGGeneralException;

    public String getQueryRDF( int index, String contentCategoryId )
			throws ModelHandleException;

    /**
     * BeanActionHandler calls this to reload an endpoint whose URL is null.
     */
    public EndpointBean getEndpoint( int index ) throws ModelHandleException;

    public EndpointBean getEndpointByOwner( int index, String ownerURL )
			throws ModelHandleException;
    /**
     * Looks up by data source type instead of by index and returns a String, not a bean.
     */
    public String getEndpointByType( DataSourceTypeRegistry.DataSourceType dsType ) throws ModelHandleException;

    public String getEndpointRDF( int index, String ownerURL )
			throws ModelHandleException;


    public int createQuery( QueryBean queryBean) throws SGGeneralException;

   public int createQueryFromRDF( InputStream is, String contentType,
            String ownerURL ) throws SGGeneralException;


	public int createEndpoint( EndpointBean newBean ) throws EndpointAddException, ModelHandleException;

	/**
	 * Besides the RDF stream, this takes an EndpointBean argument.
	 */
	public int createEndpointFromRDF( InputStream is, String contentType,
			String ownerURL, EndpointBean endpointBean ) throws EndpointAddException, ModelHandleException;

    public void replaceQuery( QueryBean newBean ) throws SGGeneralException;

    public void replaceQueryFromRDF( int index, InputStream is, String contentType,
            String ownerURL ) throws SGGeneralException;

    /**
     * Can fail with add or remove exceptions as well as ModelHandleException.
     */
    public void replaceEndpoint( EndpointBean newBean ) throws EndpointAddException, EndpointRemoveException, ModelHandleException;

    public void replaceEndpointFromRDF( int index, InputStream is,
            String contentType, String ownerURL, EndpointBean newEndpointBean ) throws
            EndpointAddException, EndpointRemoveException, ModelHandleException;

    /**
     *
     * @param index
     * @param request
	 * @param skipReportNames
     */
    public void canRemoveQuery(int index, HttpServletRequest request, Set<String> skipReportNames)
			throws SGGeneralException;

	/**
	 * Removal reports its outcome as a boolean, separately from the canRemoveQuery check.
	 */
	public boolean removeQuery(int index) throws ModelHandleException;

    /**
     *
     * @param index
     * @param request
     */
    public void canRemoveEndpoint(int index, HttpServletRequest request) throws SGGeneralException;

	public boolean removeEndpoint(int index) throws ModelHandleException;

    /**
     * Same form as canRemoveQuery, applied to reports.
     */
    public void canRemoveReport(int index, HttpServletRequest request, Set<String> skipReportNames)
			throws SGGeneralException;

	/**
	 * Count of stored queries; sizeEndpoint is the endpoint counterpart.
	 */
	public int sizeQuery() throws ModelHandleException;

    public int sizeEndpoint() throws ModelHandleException;

	public void updateServiceFromRDF( InputStream is, String contentType, String ownerURL) throws EndpointAddException, ModelHandleException;
    public void updateService( ServiceBean serviceBean) throws ModelHandleException;

    /**
     * Bulk update of the endpoint list from an RDF stream; the next method does the same for
     * queries.
     */
    public void updateEndpointListFromRDF( InputStream is, String contentType, String ownerURL) throws EndpointAddException, ModelHandleException;
    public void updateQuerytListFromRDF( InputStream is, String contentType, String ownerURL) throws EndpointAddException, ModelHandleException;

    /**
     *
     * @param fileTitle
     * @return
     * @throws ModelHandleException
     */
	public String getDsResourceURL(String fileTitle) throws ModelHandleException;

    /**
     * Access the full list of all endpoint and query tags for this dataset.
     * @return
     * @throws ModelHandleException
     */
	public Set<String> getAllTags() throws ModelHandleException;

    /**
     * Add a new list of tags (strings) to the full list.
     * @param newTags
     */
    public void addTags(List<String> newTags);

    /**
     * Listed next to the tag getters and addTags.
     */
    public void invalidateTags();

    /**
	 * @param ownerURL
	 * @return
	 * @throws ModelHandleException
	 */
	public Set<String> getAllTags(String ownerURL) throws ModelHandleException;

    /**
     * Owner-scoped counterpart of addTags.
     */
    public void addTags(List<String> newTags, String ownerURL);

   /**
     * Update the ResourceBeans from a userid to another userid.
     * @param oldUserId
     * @param newUserId
     * @throws ModelHandleException
     */
   public void updateCreator( String oldUserId, String newUserId) throws ModelHandleException;
    /**
     * Part of the store's lifecycle, after all other calls.
     */
    public void close();
}
