/*
 * Records validity information for a link between a source and a target artifact with the validity
 * client service, either for one request or for a batch of them. A single request builds one
 * ValidityInfo from its params, submits it, and answers with a JSON object that carries the
 * requested status. For some link types the source and target are swapped before the info is
 * built. The nested partitioner, returned by getPartitionerFactory, collects the infos of a whole
 * subset into one addValidityInfo call. It then reports to the exchange handler, for every request
 * in the subset, either that request's own response or the one shared failure.
 */
package com.ibm.rdm.fronting.server.services.validity.isrs;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceExchangeHandler;
import com.ibm.rdm.fronting.server.core.jpi.internal.InternalServiceExchange;
import com.ibm.rdm.fronting.server.core.jpi.internal.OrdinaryBulkPartitionerFactory;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.spi.IPartitionerFactory;
import com.ibm.rdm.fronting.server.core.spi.OrdinaryServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.PartitionResult;
import com.ibm.rdm.fronting.server.services.validity.ValidityParams;
import com.ibm.rdm.fronting.server.services.validity.ValidityService;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.validity.IValidityClientService;
import com.ibm.team.repository.service.validity.IValidityClientService.ValidityInfo;

import java.util.List;

public class ValidityUpdateRequest extends OrdinaryServiceRequest<ValidityParams> {

	private static final long serialVersionUID = -8777349541719595125L;

	public ValidityUpdateRequest(ValidityParams params) {
		super(params);
	}

	@Override
	protected IServiceResponse executeServiceRequest() {

		// The service is looked up with this request as the context passed to ServiceManager.
		IValidityClientService validityService = ServiceManager.getService(
				this, IValidityClientService.class);

		ValidityInfo info = prepareValidityInfo(params);
		try {
			validityService
					.addValidityInfo(new IValidityClientService.ValidityInfo[] { info });
		} catch (Exception e) {
			// Guava's propagate rethrows unchecked exceptions as they are and wraps checked ones
			// in a RuntimeException, so a failed add leaves the method before a response is built.
			Throwables.propagate(e);
		}

		return handleResponse(params);
	}

	/**
	 * Shared by the single and bulk paths so both give the same JSON shape: the base object from
	 * ValidityService plus a "status" key.
	 */
	private static IServiceResponse handleResponse(ValidityParams params) {
		JSONObject responseObject = ValidityService.buildResponseObject(params);
		responseObject.put("status", params.getValidityStatus());
		return new ServiceResponse().setJSONObject(responseObject);
	}

	/**
	 * Reached by both paths; any of the five link types below switches source and target, and
	 * ValidatedBy is also renamed so the link is stored in the validatesRequirement direction.
	 */
	private static ValidityInfo prepareValidityInfo(ValidityParams params) {
		// validity depends on the validated by direction. For the link types
		// below the source and targets are swapped.

		String linkType = params.getLinkType();

		String targetConcept = null;
		String targetVersion = null;
		String targetHash = null;
		String sourceConcept = null;
		String sourceVersion = null;
		String sourceHash = null;

		if (OSLCLinkType.ValidatedBy.getWellKnownURI().equals(linkType)
				|| OSLCLinkType.Derives.getWellKnownURI().equals(linkType)
				|| OSLCLinkType.Satisfy.getWellKnownURI().equals(linkType)
				|| OSLCLinkType.Trace.getWellKnownURI().equals(linkType)
				|| OSLCLinkType.Refines.getWellKnownURI().equals(linkType)) {
			// Reassigning params makes every getter below read the swapped values, so for a Trace
			// link the target concept, version and hash come from the caller's source side.
			params = ValidityService.swapSrcAndTarget(params);

			// get links in the correct direction
			if (OSLCLinkType.ValidatedBy.getWellKnownURI().equals(linkType)) {
				linkType = "http://open-services.net/ns/qm#validatesRequirement";
			}
		}
		targetConcept = params.getTargetConcept();
		targetVersion = params.getTargetVersion();
		targetHash = params.getTargetContentHash();
		sourceConcept = params.getSourceConcept();
		sourceVersion = params.getSourceVersion();
		sourceHash = params.getSourceContentHash();

		// Each version is wrapped in a one-element array, and the validity description is passed
		// in two argument positions.
		ValidityInfo info = new ValidityInfo(linkType,
				params.getValidityDescription(), sourceConcept, sourceHash,
				targetConcept, targetHash, params.getValidityStatus(),
				params.getProfileId(), params.getValidityDescription(),
				new String[] { sourceVersion }, new String[] { targetVersion });
		return info;
	}

	@Override
	public IPartitionerFactory getPartitionerFactory() {
		return ValidityBulkUpdatePartitioner.INSTANCE;
	}

	/**
	 * Stateless, so the single INSTANCE is shared by every ValidityUpdateRequest.
	 */
	private static class ValidityBulkUpdatePartitioner extends
			OrdinaryBulkPartitionerFactory {

		public static final ValidityBulkUpdatePartitioner INSTANCE = new ValidityBulkUpdatePartitioner();

		@Override
		public PartitionResult handleBulkRequests(
				List<IServiceRequest> subset,
				ServiceExchangeHandler serviceExchangeHandler) {

			List<ValidityInfo> infos = Lists.newArrayList();

			for (IServiceRequest request : subset) {
				ValidityParams params = (ValidityParams) request
						.getParameters();

				infos.add(prepareValidityInfo(params));
			}

			IValidityClientService validityService = ServiceManager.getService(
					this, IValidityClientService.class);
			// Only a TeamRepositoryException is caught here; an unchecked exception leaves
			// handleBulkRequests without any exchange being reported.
			Exception exception = null;
			try {
				validityService.addValidityInfo(infos
						.toArray(new IValidityClientService.ValidityInfo[infos
								.size()]));
			} catch (TeamRepositoryException e) {
				exception = e;
			}

			// The batch is all or nothing: on success each request gets a response built from its
			// own params, and on failure each gets the same exception.
			for (IServiceRequest request : subset) {
				if (exception == null) {
					InternalServiceExchange x = new InternalServiceExchange(
							request,
							handleResponse((ValidityParams) request
									.getParameters()));
					serviceExchangeHandler.handleExchange(x);
				} else {
					InternalServiceExchange x = new InternalServiceExchange(
							request, exception);
					serviceExchangeHandler.handleExchange(x);
				}
			}
			return new PartitionResult();
		}
	}
}
