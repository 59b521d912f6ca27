// Stand-in for com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

import java.rmi.RemoteException;

/**
 * The content manager: queries of the content store.
 */
public interface ContentManagerService_PortType {

	/** Runs the queries; one reply per query, in order. */
	QueryReply[] queryMultiple(QueryRequest[] requests) throws RemoteException;

	/** The objects the search path names, with the properties asked for. */
	BaseClass[] query(SearchPathMultipleObject search, PropEnum[] properties, Sort[] sortBy, QueryOptions options)
			throws RemoteException;
}
