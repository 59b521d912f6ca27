/*
 * Fetches data over HTTP using the given parameters and returns a response of entries, or throws
 * ConnectorException.
 */
package com.ibm.team.workitem.api.common.connectors;

public interface IHttpConnector extends IDataConnector {
	
	public IResponse get(HttpConnectorParameters parameters) throws ConnectorException;

}
