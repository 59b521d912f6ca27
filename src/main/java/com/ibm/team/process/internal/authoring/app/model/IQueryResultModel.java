/*
 * Adds initialize, which takes result text and returns an Exception rather than throwing one.
 */
package com.ibm.team.process.internal.authoring.app.model;

public interface IQueryResultModel extends IQueryResult {

	public Exception initialize(String result);

}
