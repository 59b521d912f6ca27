package com.ibm.es.nuvo.client.api;

/**
 * The Interface PropertyNames.
 */
public interface PropertyNames
{
	
	/** The Constant RESULT_LANGUAGE. */
	public static final String RESULT_LANGUAGE = "resultLanguage";
	
	/** The Constant QUERY_LANGUAGE. */
	public static final String QUERY_LANGUAGE = "queryLanguage";
	
	/**
	 * Specifies the maximum time that is allowed for the query to be executed.
	 */
	public static final String PARAM_QUERY_TIMEOUT = "queryTimeout";
	
	/** Specifies whether duplicate results should be removed.*/
	public static final String PARAM_REMOVE_DUPLICATES = "filter";
	
	/** The start index of a first result returned by a search query. */
	public static final String PARAM_START_OFFSET    = "start";
	
	/** The number of maximum results to be returned in a search query. */
	public static final String PARAM_SIZE            = "results";	
	
	/**
	 * The locale in which the language independent query string is interpreted.
	 */
	public static final String PARAM_LOCALE = "locale";	
	
	/**
	 * The format of the output result of a query.
	 */
	public static final String PARAM_RESPONSE_FORMAT = "output";
	
	/** The name of the collection to query. */
	public static final String PARAM_COLLECTION_NAME = "collection";
	
	/**  A query search expression. */
	public static final String PARAM_QUERY = "query";
	
}
