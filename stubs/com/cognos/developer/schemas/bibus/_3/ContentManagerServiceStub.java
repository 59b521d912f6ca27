// Stand-in for the content manager's client stub of the reporting server's SDK (its SOAP API), which
// no registry serves. It asks the in-process ReportingServer.
package com.cognos.developer.schemas.bibus._3;

import java.rmi.RemoteException;

/**
 * The content manager of a server, reached through this stub.
 */
class ContentManagerServiceStub extends ServiceStub implements ContentManagerService_PortType {

	ContentManagerServiceStub(ReportingServer server) {
		super(server);
	}

	public QueryReply[] queryMultiple(QueryRequest[] requests) throws RemoteException {
		logon();
		QueryReply[] replies = new QueryReply[requests.length];
		for (int i = 0; i < requests.length; i++) {
			replies[i] = new QueryReply(server.find(requests[i].getSearch()));
		}
		return replies;
	}

	public BaseClass[] query(SearchPathMultipleObject search, PropEnum[] properties, Sort[] sortBy, QueryOptions options)
			throws RemoteException {
		logon();
		return server.find(search.get_value());
	}
}
