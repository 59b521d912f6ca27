package com.ibm.es.nuvo.client.api;

import com.ibm.es.nuvo.client.util.QueryProperties;
import com.ibm.es.nuvo.client.util.ResultSet;

/**
 * The Interface SearchService.
 * 
 */
public interface SearchService extends BaseService
{

	/**
	 * Searches defined collection using the provided query search string.
	 * The query search parameters can be used to set various property of search such as hit count, locale, duplicate removal, etc.
	 * 
	 * @param collectionName the name of the collection to query
	 * @param query a search expression
	 * @param queryProps the properties of the query search expression
	 * @return the queries results object
	 * @throws CollectionNotExistsException is thrown in a specified collection does not exist
	 * @throws InvalidQuerySyntaxException is thrown in case of the invalid query search expression
	 * @throws InvalidSearchPropertyException is thrown in a query search property is invalid
	 * @throws ServiceException is thrown if a general error occurs
	 */
	public ResultSet search (String collectionName, String query, QueryProperties queryProps) throws CollectionNotExistsException,InvalidQuerySyntaxException, InvalidSearchPropertyException, ServiceException;
}
