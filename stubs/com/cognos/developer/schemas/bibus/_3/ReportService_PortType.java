// Stand-in for com.cognos.developer.schemas.bibus._3.ReportService_PortType of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

import java.rmi.RemoteException;

/**
 * The report service: runs reports in asynchronous conversations.
 */
public interface ReportService_PortType {

	AsynchReply run(SearchPathSingleObject report, ParameterValue[] parameterValues, Option[] options)
			throws RemoteException;

	AsynchReply collectParameterValues(SearchPathSingleObject report, ParameterValue[] parameterValues, Option[] options)
			throws RemoteException;

	AsynchReply getParameters(SearchPathSingleObject report, ParameterValue[] parameterValues, Option[] options)
			throws RemoteException;

	AsynchReply wait(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options)
			throws RemoteException;

	AsynchReply getOutput(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options)
			throws RemoteException;
}
