/*
 * Serves the datagen REST endpoint. POSTs to a URI whose local name ends in "revisions" start a
 * background revision task for every subject in an RDF/XML body. All other POSTs go to the base
 * service. The caller gets 202 with the task URI as Location and can follow progress there.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Throwables;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.request.async.ICommandRunnerService;
import com.ibm.rdm.fronting.server.core.request.async.internal.IAsyncRRSCommandResult;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RMRestService;
import com.ibm.rdm.fronting.server.services.RRCConstants;

import java.util.ArrayList;
import java.util.List;

public class DatagenService extends RMRestService {


	@Override
	public RRCConstants.Service getServiceInfo() {
		return RRCConstants.Service.Datagen;
	}

	@Override
	public IServiceResponse doPost(RestParams params) {
		if (params.getURI().getLocalName().endsWith("revisions")) {
			return doCreateRevisions(params);
		} else {
			return super.doPost(params);
		}
	}

	private IServiceResponse doCreateRevisions(RestParams params) {
		ICommandRunnerService commandRunner =
			(ICommandRunnerService)Activator.getInstance().getService(ICommandRunnerService.class);
		IRRSServiceCommand remoteCommand = null;

		String contentType = params.getContentType();
		FakeContext fakeContext = FakeContext.fakeContext(params);
		fakeContext.getResponse().setStatusCode(200);

		// Only RDF/XML bodies are accepted; any other or missing content type is a bad request
		// before any command is built.
		if (contentType != null && contentType.startsWith(HttpContentTypes.RdfXml.getMimeType())) {
			List<String> resourceURIs = new ArrayList<String>();
			Model model = RRMModel.initialiseRRMModel();
			// The body is parsed as RDF/XML, with the fixed base URI resolving relative
			// references.
			model.read(params.getStream(),"http://emptyAboutUrlWorkaround",null);
			// Every distinct subject of the body becomes one URI to revise, in the order the model
			// lists them.
			List<Resource> resources = (List<Resource>) model.listSubjects().toList();
			for (Resource resource : resources) {
				resourceURIs.add(resource.getURI());
			}
			remoteCommand = ArtifactTouchCommand.create(fakeContext, params, resourceURIs);
		} else {
			throw RRSException.newBadRequestException();
		}
		IAsyncRRSCommandResult status = null;
		try {
			status = commandRunner.runCommandAsync(remoteCommand);
		} catch (Exception e) {
			// Guava rethrows the exception unchanged if it is unchecked, and otherwise wraps it in
			// a RuntimeException.
			Throwables.propagate(e);
		}
		RMRestResponse response = new RMRestResponse();
		// This status is overwritten by the 202 below, so the returned code is always 202.
		response.setStatusCode(fakeContext.getResponse().getStatusLine().getStatusCode());
		response.setLocation(status.getTaskUri());
		// HTTP 202 with the task Location header
		response.setStatusCode(202);

		return response;
	}

}
