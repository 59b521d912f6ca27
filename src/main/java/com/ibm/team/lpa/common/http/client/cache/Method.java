package com.ibm.team.lpa.common.http.client.cache;

/**
 * HTTP request methods.
 */
public enum Method {
	/**
	 * Declaration order fixes ordinal() and the order of values().
	 */
	GET, HEAD, POST, PUT, DELETE;
}
