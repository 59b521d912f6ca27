/*
 * Starts report generation as an asynchronous command and returns the URI of the started task
 * rather than the report. The PrintParameters overload builds the print request and then the
 * report request before delegating to the second overload. That overload rejects a null request
 * and submits it through the command runner service.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.core.request.async.ICommandRunnerService;
import com.ibm.rdm.fronting.server.core.request.async.internal.IAsyncRRSCommandResult;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.publish.internal.rpe.ReportPostRequest;

public class ArtifactPrinter {

	public String print(PrintParameters params) throws Exception {
		params.generatePrintRequest();
		params.generateReportRequest();
		return print(params.getPubResourceContext(), params.getReportCommand());
	}
	
	public String print(PubResourceContext pubResourceContext, ReportPostRequest printRequest) throws Exception {
		// A null report request, for example one that the parameters failed to build, is turned
		// into a bad-request error before any command is run.
		if (printRequest == null) {
			throw RRSException.newBadRequestParametersException();
		}
		
		ICommandRunnerService commandRunner = (ICommandRunnerService) Activator
		.getInstance().getService(ICommandRunnerService.class);

		IAsyncRRSCommandResult status = commandRunner.runCommandAsync(printRequest);
		
		return status.getTaskUri();
	}
	
}
