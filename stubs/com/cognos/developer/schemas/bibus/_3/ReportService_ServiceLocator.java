// Stand-in for com.cognos.developer.schemas.bibus._3.ReportService_ServiceLocator of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Gives the report service of the server at a dispatcher URL.
 */
public class ReportService_ServiceLocator {

	public ReportService_PortType getreportService(URL dispatcher) throws ServiceException {
		return new ReportServiceStub(ReportingServer.at(dispatcher));
	}
}
