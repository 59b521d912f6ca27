// Stand-in for com.cognos.developer.schemas.bibus._3.ContentManagerService_ServiceLocator of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Gives the content manager of the server at a dispatcher URL.
 */
public class ContentManagerService_ServiceLocator {

	public ContentManagerService_PortType getcontentManagerService(URL dispatcher) throws ServiceException {
		return new ContentManagerServiceStub(ReportingServer.at(dispatcher));
	}
}
