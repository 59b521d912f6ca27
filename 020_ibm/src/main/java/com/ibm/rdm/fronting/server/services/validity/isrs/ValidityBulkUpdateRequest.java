/*
 * Fans a single bulk validity update out into one update request per link, then builds a combined
 * JSON reply. createRequestSequence builds a child parameter set for each link and registers two
 * bindings per child, one for its JSON result and one for its exception, both feeding one shared
 * synchronized list. The children run together as a bulk step. A sequential step added afterwards
 * copies everything gathered into a "validityDetails" array.
 */
package com.ibm.rdm.fronting.server.services.validity.isrs;

import com.google.common.collect.Lists;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.spi.Binding;
import com.ibm.rdm.fronting.server.core.spi.ErrorGatheringBinding;
import com.ibm.rdm.fronting.server.core.spi.GatheringBinding;
import com.ibm.rdm.fronting.server.core.spi.OrdinaryExecutionServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.OrdinaryServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.RequestSequence;
import com.ibm.rdm.fronting.server.services.validity.DefaultValidityProfile;
import com.ibm.rdm.fronting.server.services.validity.IValidityService;
import com.ibm.rdm.fronting.server.services.validity.SimpleValidityLink;
import com.ibm.rdm.fronting.server.services.validity.ValidityParams;
import com.ibm.rdm.fronting.server.services.validity.ValidityService;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ValidityBulkUpdateRequest extends OrdinaryServiceRequest<ValidityParams> {


	private static final long serialVersionUID = -9127003291719529945L;


	public ValidityBulkUpdateRequest(ValidityParams params) {
		super(params);
	}

	/**
	 * Binds all of each child's outputs before adding the bulk and sequential steps, so the result
	 * list is complete when the final step reads it.
	 */
	protected RequestSequence createRequestSequence() {
		RequestSequence seq = new RequestSequence();
		ValidityParams params = getParameters();
		List<SimpleValidityLink> allLinks = params.getValidityLinks();

		// Shared by every binding and by the final step; the synchronized wrapper serializes adds
		// coming from the bindings.
		Collection<JSONObject> responseObjs = Collections.synchronizedList(Lists.<JSONObject> newArrayList());
		List<IServiceRequest> reqs = new ArrayList<IServiceRequest>();

		for( final SimpleValidityLink thisLink : allLinks) {
			final ValidityParams thisParams = new ValidityParams(); // a proxy for this request, like the one we would
																	// have if we were doing a single update.
			params.init(thisParams);
			// With IGNORE_AND_CONTINUE, one failing link is handed to the error binding instead of
			// aborting the other updates.
			thisParams.setExceptionStrategy(ServiceParams.ExecutionExceptionStrategy.IGNORE_AND_CONTINUE);
			thisParams.setSourceConcept(thisLink.getSource());
			thisParams.setTargetConcept(thisLink.getTarget());
			thisParams.setLinkType(thisLink.getType());
			thisParams.setLinkUri(thisLink.getUri());
			// Status and description come from the parent request, so every link receives the same
			// new validity values.
			thisParams.setValidityStatus(params.getValidityStatus());
			thisParams.setValidityDescription(params.getValidityDescription());

			// Get a request for this update
			IServiceRequest updateValidityReq = IValidityService.UPDATE.create(thisParams);
			reqs.add(updateValidityReq);

			// The successful JSON result of this child is added straight to the shared list.
			seq.addBinding(new GatheringBinding(updateValidityReq, JSONObject.class, responseObjs));
			// A child's exception is turned into an entry shaped like a normal response, so
			// failures show up in the same array.
			seq.addBinding(new ErrorGatheringBinding(updateValidityReq, responseObjs)).setTransform(
					new Binding.ObjectTransform() {

						@Override
						public Object apply(Object input) {
							Exception original = (Exception) input;

							JSONObject jsonObj = ValidityService.buildResponseObject(thisParams);
							jsonObj.put("error", original.getLocalizedMessage());
							// Status -2 marks an entry built from a failure rather than from the
							// service.
							jsonObj.put("status", -2);

							return jsonObj;
						}
					});
		}

		seq.addBulk(reqs);
		// The sequential step receives the same list instance that the bindings fill.
		seq.addSequential(buildBulkResponse(responseObjs, params));
		return seq;
	}

	/**
	 * The local class captures the final list and parameters, and reads them only when the
	 * sequence runs it.
	 */
	private IServiceRequest buildBulkResponse(final Collection<JSONObject> responseObjs, final ValidityParams validityParams) {
		class BulkUpdateResponseRequest extends OrdinaryExecutionServiceRequest {


			private static final long serialVersionUID = 1L;

			@Override
			protected IServiceResponse executeServiceRequest() {
				JSONArray responseArray = new JSONArray();
				JSONObject response = new JSONObject();
				// Entries appear in the order the bindings added them, which need not match the
				// order of the links.
				for( JSONObject thisResponse : responseObjs) {
					responseArray.add(thisResponse);
				}

				// Link types listed in INVALID_REMOTE_TYPES cannot be updated; report an error for them
				if (DefaultValidityProfile.INVALID_REMOTE_TYPES.contains(validityParams.getLinkType())) {
					// This check uses the link type on the parent parameters, not on each link,
					// and adds at most one extra entry with no status field.
					JSONObject jsonObj = ValidityService.buildResponseObject(validityParams);
					jsonObj.put("error", "400: Link type not supported");
					responseArray.add(jsonObj);
				}

				// With no links and a supported type, the reply is simply an empty
				// "validityDetails" array.
				response.put("validityDetails", responseArray);
				ServiceResponse sr = new ServiceResponse().setContentType(HttpContentTypes.ApplicationJSON.getMimeType()).setJSONObject(response);
				return sr;
			}
		}
		return new BulkUpdateResponseRequest();
	}

	@Override
	protected boolean hasRequestSequence() {
		return true;
	}



}
