// Stand-in for the report service's client stub of the reporting server's SDK (its SOAP API), which
// no registry serves. It asks the in-process ReportingServer, which has no report engine.
package com.cognos.developer.schemas.bibus._3;

import com.cognos.org.apache.axis.AxisFault;

import java.rmi.RemoteException;

/**
 * The report service of a server, reached through this stub. The in-process server has no report
 * engine: a report that is not in its content store is refused as unknown, one that is as not
 * runnable, and no conversation is ever open to wait on.
 */
class ReportServiceStub extends ServiceStub implements ReportService_PortType {

	ReportServiceStub(ReportingServer server) {
		super(server);
	}

	private AsynchReply start(SearchPathSingleObject report) throws RemoteException {
		logon();
		String path = report.get_value();
		if (server.find(path).length == 0) {
			throw new AxisFault("No report at " + path); //$NON-NLS-1$
		}
		throw new AxisFault("This server has no report engine to run " + path); //$NON-NLS-1$
	}

	/** Goes on with a conversation: none is ever open on this server. */
	private AsynchReply resume(AsynchRequest conversation) throws RemoteException {
		logon();
		throw new AxisFault("No open conversation " + (conversation == null ? null : conversation.getConversationContext())); //$NON-NLS-1$
	}

	public AsynchReply run(SearchPathSingleObject report, ParameterValue[] parameterValues, Option[] options)
			throws RemoteException {
		return start(report);
	}

	public AsynchReply collectParameterValues(SearchPathSingleObject report, ParameterValue[] parameterValues,
			Option[] options) throws RemoteException {
		return start(report);
	}

	public AsynchReply getParameters(SearchPathSingleObject report, ParameterValue[] parameterValues, Option[] options)
			throws RemoteException {
		return start(report);
	}

	public AsynchReply wait(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options)
			throws RemoteException {
		return resume(conversation);
	}

	public AsynchReply getOutput(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options)
			throws RemoteException {
		return resume(conversation);
	}
}
