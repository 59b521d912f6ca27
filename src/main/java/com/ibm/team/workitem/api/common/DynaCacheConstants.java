package com.ibm.team.workitem.api.common;

/**
 * Header names the client and server share for work item caching. Changing a value breaks any side
 * that still sends or reads the old name.
 */
public interface DynaCacheConstants {
	
	/**
	 * Cache token header
	 */
	public final static String WORK_ITEM_CACHE_TOKEN_HEADER = "X-com-ibm-workitem-cache-token"; 
	
	/**
	 * Cache state header id
	 */
	public final static String WORK_ITEM_CACHE_STATE_ID_HEADER = "X-com-ibm-workitem-cache-state-id"; 
	
	/**
	 * Cache type header id
	 */
	public final static String WORK_ITEM_CACHE_TYPE_ID_HEADER = "X-com-ibm-workitem-cache-type-id"; 

	
	/**
	 * Cache response header indicating that the response from the server was a cached value 
	 */
	public final static String CACHED_RESPONSE_HEADER = "CACHED_RESPONSE";	
}
