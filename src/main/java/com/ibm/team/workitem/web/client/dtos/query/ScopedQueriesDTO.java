package com.ibm.team.workitem.web.client.dtos.query;

/**
 * Groups queries under one scope, since QueryDTO has no scope field of its own.
 */
public class ScopedQueriesDTO {
	/**
	 * Scope of the queries
	 */
	public int scope;
	/**
	 * Scope object identifier
	 */
	public String scopeItemId;
	/**
	 * Scope object name
	 */
	public String scopeName;
	/**
	 * Contexted queries
	 */
	public QueryDTO[] queries;
}
