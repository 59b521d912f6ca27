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
import com.ibm.rdm.fronting.server.services.validity.Validity;
import com.ibm.rdm.fronting.server.services.validity.ValidityParams;
import com.ibm.rdm.fronting.server.services.validity.ValidityService;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Rolls up the validity of one concept across many links. Each link gets its own IS_VALID request,
 * all of them run as one bulk step, and a last sequential step counts the gathered results into a
 * summary.
 */
public class ValidityRollUpRequest extends OrdinaryServiceRequest<ValidityParams> {

	private static final long serialVersionUID = -9127003291719529945L;

	/**
	 * Constructs request with given params.
	 * 
	 * @param params Parameters for the service request
	 */
	public ValidityRollUpRequest(final ValidityParams params) {
		super(params);
	}
	
	/**
	 * Creates a request sequence which executes the validity delegate with a multi-step request sequence.
	 * @return RequestSequence
	 */
	@Override
	protected RequestSequence createRequestSequence() {
		final RequestSequence seq = new RequestSequence();
		final ValidityParams params = (ValidityParams) getParameters();
		// An empty link list still yields a sequence. The bulk step then has no requests, and the
		// rollup reports every count as zero.
		final List<SimpleValidityLink> rollupLinks = params.getValidityLinks();
		// Collects the per-link response objects, including converted errors
		final Collection<JSONObject> responseObjs = Collections.synchronizedList(Lists.<JSONObject>newArrayList());
		// responseObjs above is shared by the success and error bindings of every link, which is
		// why it is a synchronized list.
		final List<IServiceRequest> reqs = new ArrayList<IServiceRequest>();
		
		for (final SimpleValidityLink thisLink : rollupLinks) {
			// A new params object per link, since the error transform below captures thisParams
			// and must rebuild the response for its own link, not the last one in the loop.
			final ValidityParams thisParams = new ValidityParams();
			
			// Copy over state from the rollup params
			params.init(thisParams);
			// But overrule exception strategy - we never propagate exceptions up on a rollup
			thisParams.setExceptionStrategy(ServiceParams.ExecutionExceptionStrategy.IGNORE_AND_CONTINUE);
			
			thisParams.setSourceConcept(thisLink.getSource());
			thisParams.setTargetConcept(thisLink.getTarget());
			thisParams.setLinkType(thisLink.getType());
			thisParams.setLinkUri(thisLink.getUri());
			
			// Continue building the sequence, add response object transform to the collection of responses

			IServiceRequest isValidReq = IValidityService.IS_VALID.create(thisParams);
			// Requests are only collected here. They go into the sequence as one bulk after the
			// loop, and the rollup step is added after that bulk.
			reqs.add(isValidReq);
			// in this case, just push it right back because the delegate gives us parsed JSON
			seq.addBinding(new GatheringBinding(isValidReq, JSONObject.class, responseObjs));
			// add the error case, converted back to JSON
			seq.addBinding(new ErrorGatheringBinding(isValidReq, responseObjs))
			// Here we bind a thunk of sorts, which accepts the exception and immediately converts it to the generic JSON with error object
			// we can do this here because we don't want to abort the sequence for each failure
			.setTransform(new Binding.ObjectTransform() {
				@Override
				public Object apply(Object input) {
					// build an error response object from this link's params
					final Exception original = (Exception) input;
					final JSONObject jsonObj = ValidityService.buildResponseObject(thisParams);
					jsonObj.put("error", original.getLocalizedMessage());
					// -2 matches no case in the rollup switch, so a failed link is counted under
					// totalErrors. Its message also goes into the errors array.
					jsonObj.put("status", -2);
					return jsonObj;
				}});
		}
		
		// add the batch of requests
		seq.addBulk(reqs);
		// add the final step to aggregate all the responses, turn the collection of JSON objects into a response summary
		seq.addSequential(buildRollupResponse(responseObjs, params));
		
		return seq;

	}
	
	// build the final response object by way of a virtual step in the sequence
	private IServiceRequest buildRollupResponse(final Collection<JSONObject> responseObjs, final ValidityParams validityParams) {

    	// Built as a request so it can run as the last step of the sequence. It reads the shared
    	// responseObjs and the rollup params captured from the enclosing method.
    	class RollupResponseRequest extends OrdinaryExecutionServiceRequest {

			private static final long serialVersionUID = 1L;

			@Override
			protected IServiceResponse executeServiceRequest() {
				final JSONObject responseObject = new JSONObject();
				final JSONArray detailsArray = new JSONArray();
				final JSONArray errorsArray = new JSONArray();
				
				int validCount = 0;
				int invalidCount = 0;
				int unknownCount = 0;
				int excludedCount = 0;
				int errorCount = 0;
				
				final String conceptUri = validityParams.getConceptUri();
				final boolean includeDetails = validityParams.getValidityDetails();
				// iterate through the collected responses and build up our object				
				for (final JSONObject thisResponse : responseObjs) {
					// ignore this entry if it is excluded from rolling up given this validity context
					boolean ignored = false;
					// Exclusion applies only under the DEFAULT_CONTEXT profile. There conceptUri
					// must be non-null whenever a link type is on either blacklist.
					if ("DEFAULT_CONTEXT".equals(validityParams.getProfileId())) {
						final String thisSource = (String) thisResponse.get("srcConcept");
						final String thisTarget = (String) thisResponse.get("targetConcept");
						final String thisType = (String) thisResponse.get("linkType");
						// exclude the link if we are only rolling up on resources where this is either source of the link (outgoing link)
						// or in the case of a link type like implemented by - indicating a parent child relationship, if this resource is a parent/owner resource
						if (DefaultValidityProfile.SOURCE_TYPE_BLACKLIST.contains(thisType) && !conceptUri.equals(thisSource)) {
							ignored = true;
						}
						if (DefaultValidityProfile.TARGET_TYPE_BLACKLIST.contains(thisType) && !conceptUri.equals(thisTarget)) {
							ignored = true;
						}
					}
					// Every response that is not excluded must carry an Integer status, since the
					// switch unboxes it.
					Integer thisStatus = (Integer) thisResponse.get("status");

					if (ignored) {
						// Exclusion reuses status -1, so a link the delegate itself reported as -1
						// is also counted as excluded, but without the excludedFromRollup flag.
						thisStatus = -1;
						thisResponse.put("excludedFromRollup", true);
					}

					// Example: statuses 1, 2, 2, -2 and 7 give totalValid 1, totalInvalid 2 and
					// totalErrors 2.
					switch (thisStatus) {
					case -1:
						excludedCount++;
						break;
					case 1:
						validCount++;
						break;
					case 2:
						invalidCount++;
						break;
					case 3:
						unknownCount++;
						break;
					// any other status is counted as an error
					default:
						errorCount++;
						break;
					}
					
					// whether we are going to need to send back the details or not
					if (includeDetails) {
						// Details keep excluded and failed entries too, carrying the
						// excludedFromRollup flag or the error message.
						detailsArray.add(thisResponse);
					}
					// Messages are gathered whatever the status bucket. A status such as 7 has no
					// error key but still counts as an error, so the errors array length need not
					// equal totalErrors.
					if (thisResponse.get("error") != null) {
						errorsArray.add(thisResponse.get("error"));
					}
				}
				
				if (includeDetails) {
					responseObject.put("validityDetails", detailsArray);
				}
				
				responseObject.put("conceptUri", validityParams.getConceptUri());
				responseObject.put("totalInvalid", invalidCount);
				responseObject.put("totalUnknown", unknownCount);
				responseObject.put("totalValid", validCount);
				responseObject.put(Validity.PARAMS.TOTAL_ERRORS, errorCount);
				responseObject.put(Validity.PARAMS.TOTAL_EXCLUDED, excludedCount);

				// The counters are always written, even at zero, but errors is left out when no
				// response had one.
				if (!errorsArray.isEmpty()) {
					responseObject.put("errors", errorsArray);
				}
				
				final ServiceResponse sr = new ServiceResponse().setContentType(HttpContentTypes.ApplicationJSON.getMimeType())
				             .setJSONObject(responseObject);
				return sr;
			}
    		
    	}
    	
		return new RollupResponseRequest();
	}

	@Override
	protected boolean hasRequestSequence() {
		// Returns true for every instance. The rollup work exists only as the sequence built in
		// createRequestSequence.
		return true;
	}
	
}
