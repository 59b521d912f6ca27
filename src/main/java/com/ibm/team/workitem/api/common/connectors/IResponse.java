/*
 * Iterator-style sequence of response entries, read by calling hasNext and then next.
 */
package com.ibm.team.workitem.api.common.connectors;

public interface IResponse {

	boolean hasNext();
	

	IResponseEntry next();
}
