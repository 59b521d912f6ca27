/*
 * Declares the operations of a resource store over a Jena Dataset and a SPARQLQueryStore, covering
 * the service description, queries, endpoints and tags. Queries and endpoints are addressed by int
 * index. Most readers come in pairs, one returning a bean and one an RDF string. Each create and
 * replace comes in a bean form and an RDF-stream form. The caller passes ownership as user URL
 * strings.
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
	public Dataset getDataset();

	public SPARQLQueryStore getQueryStore();

	public ServiceBean getService() throws ModelHandleException;

	public String getServiceRDF(String baseURL);
	
	public ListBean getQueryList(String baseURL)
			throws SGGeneralException;

	/**
	 * This overload takes no base URL; it takes a user URL to hide and a column name to group by.
	 */
	public ListBean getQueryList(String hideBelongingToUserURL, String groupEntityByColumn)
			throws SGGeneralException;

	public String getQueryListRDF(String baseURL, String hideBelongingToUserURL)
			throws SGGeneralException;

	public ListBean getEndpointList(String baseURL)
			throws ModelHandleException;

	public String getEndpointListRDF(String baseURL,
			String hideBelongingToUserURL, boolean reevaluateRDF)
			throws ModelHandleException;

	public QueryBean getQuery(int queryIndex) throws SGGeneralException;

	/**
	 * The ByOwner variants add the current user's URL to the index, while the plain getters take
	 * only the index.
	 */
	public QueryBean getQueryByOwner(int queryIndex, String currentUserURL)
			throws SGGeneralException;
	
	public String getQueryRDF(int queryIndex, String hideBelongingToUserURL)
			throws ModelHandleException;

	public EndpointBean getEndpoint(int endpointIndex)
			throws ModelHandleException;

	public EndpointBean getEndpointByOwner(int endpointIndex,
			String currentUserURL) throws ModelHandleException;
	
	/**
	 * Selects by DataSourceType and returns a String, not an EndpointBean.
	 */
	public String getEndpointByType(DataSourceTypeRegistry.DataSourceType dataSourceType)
			throws ModelHandleException;

	public String getEndpointRDF(int endpointIndex, String currentUserURL)
			throws ModelHandleException;

	/**
	 * Returns an int, the same type the other query methods take as an index.
	 */
	public int createQuery(QueryBean queryBean, boolean overwrite)
			throws SGGeneralException;

	public int createQueryFromRDF(InputStream rdfStream,
			String inputResourceURL,
			String currentUserURL) throws SGGeneralException;
	
	public int createEndpoint(EndpointBean endpointBean)
			throws EndpointAddException, ModelHandleException;

	/**
	 * Unlike the bean form, the RDF form of endpoint create also takes the previous EndpointBean.
	 */
	public int createEndpointFromRDF(InputStream rdfStream,
			String baseURL, String currentUserURL,
			EndpointBean oldEndpointBean) throws EndpointAddException,
			ModelHandleException;

	public void replaceQuery(QueryBean queryBean, boolean isShared)
			throws SGGeneralException;

	public void replaceQueryFromRDF(int queryIndex,
			InputStream rdfStream, String inputResourceURL, String ownerURL)
			throws SGGeneralException;

	/**
	 * May throw both the add and the remove exception, so callers must handle both.
	 */
	public void replaceEndpoint(EndpointBean endpointBean)
			throws EndpointAddException, EndpointRemoveException,
			ModelHandleException;

	public void replaceEndpointFromRDF(int endpointIndex,
			InputStream rdfStream, String inputResourceURL,
			String currentUserURL, EndpointBean oldEndpointBean)
			throws EndpointAddException, EndpointRemoveException,
			ModelHandleException;

	/**
	 * Returns nothing, so a refusal can reach the caller only as a thrown SGGeneralException; the
	 * caller supplies the dependentNames set.
	 */
	public void canRemoveQuery(int queryIndex, HttpServletRequest request, Set<String> dependentNames)
			throws SGGeneralException;
	
	/**
	 * Reports its outcome as a boolean, separate from the canRemoveQuery check, which callers
	 * invoke on their own.
	 */
	public boolean removeQuery(int queryIndex) throws ModelHandleException;

	public void canRemoveEndpoint(int endpointIndex, HttpServletRequest request)
			throws SGGeneralException;
	
	public boolean removeEndpoint(int endpointIndex) throws ModelHandleException;

	public void canRemoveReport(int reportIndex, HttpServletRequest request,
			Set<String> dependentNames) throws SGGeneralException;

	public int sizeQuery() throws ModelHandleException;

	public int sizeEndpoint() throws ModelHandleException;

	public void updateServiceFromRDF(InputStream rdfStream,
			String inputResourceURL, String currentUserURL)
			throws EndpointAddException, ModelHandleException;

	public void updateService(ServiceBean serviceBean) throws ModelHandleException;

	public void updateEndpointListFromRDF(InputStream rdfStream,
			String inputResourceURL, String currentUserURL)
			throws EndpointAddException, ModelHandleException;
	
	public void updateQuerytListFromRDF(InputStream rdfStream,
			String inputResourceURL, String currentUserURL)
			throws EndpointAddException, ModelHandleException;
	
	public String getDsResourceURL(String hrefId) throws ModelHandleException;

	public Set<String> getAllTags() throws ModelHandleException;

	/**
	 * The tag methods come in overloads with and without a user URL, and none of them declares a
	 * checked exception.
	 */
	public void addTags(List<String> queryTags);

	public void invalidateTags();

	public Set<String> getAllTags(String userURL) throws ModelHandleException;

	public void addTags(List<String> queryTags, String userURL);

	/**
	 * Takes the old and new user URLs; both are strings, not beans.
	 */
	public void updateCreator(String oldUserURL, String newUserURL) throws ModelHandleException;

	public void close();

}
