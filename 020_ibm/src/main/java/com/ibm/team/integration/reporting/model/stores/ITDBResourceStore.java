/*
 * Declares the store that reads and changes queries, endpoints, the service description and tags.
 * Queries and endpoints are addressed by an integer index and are offered either as beans or as
 * RDF text. Writes come in bean and RDF-stream forms, and single reads come in plain and
 * owner-scoped forms. Removal is split into a can-remove check and the removal itself.
 * BeanActionHandler reads the lists with getQueryList(null) and getEndpointList(null) and fills
 * incomplete entries through getQuery and getEndpoint.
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

public interface ITDBResourceStore
{

	/**
	 * Exposes the underlying Jena Dataset directly.
	 */
	public Dataset getDataset();

	public SPARQLQueryStore getQueryStore();

	public ServiceBean getService() throws ModelHandleException;

	public String getServiceRDF(String creatorURL);

	/**
	 * BeanActionHandler calls this with a null page; the two-argument form adds a tag filter.
	 */
	public ListBean getQueryList(String page) throws SGGeneralException;

	public ListBean getQueryList(String page, String tagFilter) throws SGGeneralException;

	public String getQueryListRDF(String creatorURL, String tagFilter) throws SGGeneralException;

	public ListBean getEndpointList(String page) throws ModelHandleException;

	public String getEndpointListRDF(String creatorURL, String tagFilter, boolean concise) throws ModelHandleException;

	public QueryBean getQuery(int queryIndex) throws SGGeneralException;

	/**
	 * Owner-scoped variant of getQuery that takes the owner alongside the index.
	 */
	public QueryBean getQueryByOwner(int queryIndex, String owner) throws SGGeneralException;

	public String getQueryRDF(int queryIndex, String ownerURL) throws ModelHandleException;

	public EndpointBean getEndpoint(int endpointIndex) throws ModelHandleException;

	public EndpointBean getEndpointByOwner(int endpointIndex, String ownerURL) throws ModelHandleException;

	public String getEndpointByType(DataSourceTypeRegistry.DataSourceType type) throws ModelHandleException;

	public String getEndpointRDF(int endpointIndex, String ownerURL) throws ModelHandleException;

	// creation

	public int createQuery(QueryBean queryBean, boolean validate) throws SGGeneralException;

	/**
	 * The creators return an int; only the bean forms of query writing take a validate flag.
	 */
	public int createQueryFromRDF(InputStream is, String ownerUrl, String sgURL) throws SGGeneralException;

	public int createEndpoint(EndpointBean endpointBean) throws EndpointAddException, ModelHandleException;

	/**
	 * The RDF form of endpoint creation also receives an EndpointBean next to the stream.
	 */
	public int createEndpointFromRDF(InputStream is, String ownerUrl, String sgURL, EndpointBean endpointBean) throws EndpointAddException,
			ModelHandleException;

	// replacement

	public void replaceQuery(QueryBean queryBean, boolean validate) throws SGGeneralException;

	public void replaceQueryFromRDF(int queryIndex, InputStream is, String ownerUrl, String sgURL) throws SGGeneralException;

	public void replaceEndpoint(EndpointBean endpointBean) throws EndpointAddException, EndpointRemoveException, ModelHandleException;

	public void replaceEndpointFromRDF(int endpointIndex, InputStream is, String ownerUrl, String srURL, EndpointBean endpoint)
			throws EndpointAddException, EndpointRemoveException, ModelHandleException;

	// removal

	public void canRemoveQuery(int queryIndex, HttpServletRequest req, Set<String> permalinksToRemove) throws SGGeneralException;

	public boolean removeQuery(int queryIndex) throws ModelHandleException;

	/**
	 * The can-remove checks return nothing, so a refusal can only surface as SGGeneralException.
	 * They receive the request, and the query and report checks also take a caller-supplied set of
	 * permalinks.
	 */
	public void canRemoveEndpoint(int endpointIndex, HttpServletRequest req) throws SGGeneralException;

	/**
	 * Unlike the checks, the removal methods report through a boolean result as well as through
	 * exceptions.
	 */
	public boolean removeEndpoint(int endpointIndex) throws ModelHandleException;

	public void canRemoveReport(int reportIndex, HttpServletRequest req, Set<String> permalinksToRemove) throws SGGeneralException;

	/**
	 * The size methods count queries and endpoints separately.
	 */
	public int sizeQuery() throws ModelHandleException;

	public int sizeEndpoint() throws ModelHandleException;

	public void updateServiceFromRDF(InputStream is, String eventualContent, String sgURL) throws EndpointAddException, ModelHandleException;

	public void updateService(ServiceBean possibleFallback) throws ModelHandleException;

	public void updateEndpointListFromRDF(InputStream is, String eventualContent, String sgURL) throws EndpointAddException, ModelHandleException;

	public void updateQuerytListFromRDF(InputStream is, String eventualContent, String sgURL) throws EndpointAddException, ModelHandleException;

	public String getDsResourceURL(String endpointUrl) throws ModelHandleException;

	public Set<String> getAllTags() throws ModelHandleException;

	/**
	 * The tag writers declare no checked exception, unlike the readers, and each has an overload
	 * keyed by applicationKey.
	 */
	public void addTags(List<String> tags);

	public void invalidateTags();

	public Set<String> getAllTags(String applicationKey) throws ModelHandleException;

	public void addTags(List<String> tags, String applicationKey);

	public void updateCreator(String from, String to) throws ModelHandleException;

	public void close();

	/**
	 * Reports corruption as a boolean rather than through an exception.
	 */
	public boolean isDatabaseCorrupt();

}
