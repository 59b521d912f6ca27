/*
 * Rolls up validity for a set of links around one concept. One is-valid request runs per link, and
 * the results are counted by status. createRequestSequence mirrors the bulk-update pattern: child
 * parameters per link, success and error bindings into one synchronized list, the children run as
 * a bulk step, then a sequential step. That final step tallies the gathered responses into valid,
 * invalid, unknown, excluded and error totals. It can also return the per-link details and the
 * collected error messages.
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
import com.ibm.rdm.fronting.server.services.validity.Validity;
import com.ibm.rdm.fronting.server.services.validity.ValidityParams;
import com.ibm.rdm.fronting.server.services.validity.ValidityService;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ValidityRollUpRequest extends OrdinaryServiceRequest<ValidityParams> {
	
    private static final long serialVersionUID = -9127003291719529945L;


	public ValidityRollUpRequest(ValidityParams params) {
        super(params);
    }

    protected RequestSequence createRequestSequence() {
    	RequestSequence seq = new RequestSequence();
    	ValidityParams params = getParameters();
    	List<SimpleValidityLink> rollupLinks = params.getValidityLinks();

    	// The gathering bindings add to this list and the final step iterates it, so all of them
    	// must share this one instance.
    	Collection<JSONObject> responseObjs = Collections.synchronizedList( Lists.<JSONObject>newArrayList());
    	List<IServiceRequest> reqs = new ArrayList<IServiceRequest>();
    	
		for( final SimpleValidityLink thisLink : rollupLinks) {
			final ValidityParams thisParams = new ValidityParams();  //a proxy for this request, like the one we would have if we were doing a single is valid.
	    	params.init( thisParams);
	    	// Lets one failing is-valid call turn into an error entry instead of failing the whole
	    	// rollup.
	    	thisParams.setExceptionStrategy( ServiceParams.ExecutionExceptionStrategy.IGNORE_AND_CONTINUE );
			thisParams.setSourceConcept( thisLink.getSource() );
			thisParams.setTargetConcept( thisLink.getTarget() );
			thisParams.setLinkType( thisLink.getType() );
			thisParams.setLinkUri( thisLink.getUri() );
			
			//Get a request for this IsValid
			IServiceRequest isValidReq = IValidityService.IS_VALID.create(thisParams);
			reqs.add( isValidReq ); //The IsValid requests are run as a bulk below
			
			seq.addBinding( new GatheringBinding(isValidReq, JSONObject.class, responseObjs ));  //Just add it right to the gathering
			// The error entry carries status -2, which the tally below counts as an error.
			seq.addBinding( new ErrorGatheringBinding(isValidReq, responseObjs ))
					.setTransform( new Binding.ObjectTransform() {

								@Override
								public Object apply(Object input) {
									Exception original = (Exception)input;
									
									JSONObject jsonObj = ValidityService.buildResponseObject(thisParams);
									jsonObj.put("error" , original.getLocalizedMessage());
									jsonObj.put("status", -2);
									
									return jsonObj;
								}
					});	
		}

		seq.addBulk(reqs);
		// Running sequentially after the bulk step, the tally sees every gathered result.
		seq.addSequential( buildRollupResponse( responseObjs, params) ); //Add the logic to add the results together
    	return seq;
    }

	private IServiceRequest buildRollupResponse( final Collection<JSONObject> responseObjs, final ValidityParams validityParams) {
		// The local class captures the final list and parameters, and reads them when the sequence
		// executes it.
		class RollupResponseRequest extends OrdinaryExecutionServiceRequest{
		

			private static final long serialVersionUID = 1L;

			@Override
			protected IServiceResponse executeServiceRequest() {
			JSONObject responseObject = new JSONObject();
			JSONArray detailsArray = new JSONArray();
			JSONArray errorsArray = new JSONArray();
			
			// These five counters partition the responses: each response increments exactly one of
			// them.
			int validCount=0;
			int invalidCount=0;
			int unknownCount=0;
			int excludedCount=0;
			int errorCount=0;
			
			String conceptUri = validityParams.getConceptUri();
			boolean includeDetails = validityParams.getValidityDetails();
			
			for( JSONObject thisResponse : responseObjs) {
				
				boolean ignored = false;
				// The default-profile blacklists apply only when the profile id is the empty
				// string. A blacklisted type is excluded unless the rolled-up concept is the
				// link's source or its target, depending on which blacklist lists the type.
				if ("".equals(validityParams.getProfileId())) {
					String thisSource = (String) thisResponse.get("srcConcept");
					String thisTarget = (String) thisResponse.get("targetConcept");
					String thisType = (String) thisResponse.get("linkType");

					if (DefaultValidityProfile.SOURCE_TYPE_BLACKLIST.contains(thisType) && !conceptUri.equals(thisSource)) {
						ignored = true;
					}
					
					if (DefaultValidityProfile.TARGET_TYPE_BLACKLIST.contains(thisType) && !conceptUri.equals(thisTarget)){
						ignored = true;
					}
				}

				Integer  thisStatus = (Integer) thisResponse.get("status");
				
				// Forcing -1 sends the entry to the excluded count whatever status it had. The
				// flag lets callers viewing the details see why it was excluded.
				if (ignored) {
					thisStatus = -1;
					thisResponse.put("excludedFromRollup", true);
				}
				
				// Example: statuses 1, 2 and -2 plus one excluded link give totalValid 1,
				// totalInvalid 1, totalErrors 1 and totalExcluded 1. A 404 from is-valid arrives
				// as 3 and counts as unknown.
				switch( thisStatus) {
					case 1: validCount++; break;
					case 2: invalidCount++; break;
					case 3: unknownCount++; break;
					case -1: excludedCount++; break;
					// Any status outside 1, 2, 3 and -1 counts as an error, including the -2
					// entries built by the error binding.
					default: errorCount++; break;
					
				}
				
				if (includeDetails) {
					detailsArray.add(thisResponse);
				}
				
				// Error messages are collected whether or not details are requested.
				if (thisResponse.get("error") != null) {
					errorsArray.add(thisResponse.get("error"));
				}
			}
			
			if (includeDetails) {
				responseObject.put( "validityDetails", detailsArray);
			}
			
			responseObject.put( "conceptUri", validityParams.getConceptUri());
			
			responseObject.put( "totalInvalid", invalidCount);
			responseObject.put( "totalUnknown", unknownCount);
			responseObject.put( "totalValid", validCount);
			// The error and excluded totals are keyed by constants from Validity.PARAMS, unlike
			// the three literal keys above.
			responseObject.put( Validity.PARAMS.TOTAL_ERRORS, errorCount);
			responseObject.put( Validity.PARAMS.TOTAL_EXCLUDED, excludedCount);
			
			// The "errors" key appears only when at least one response carried an error.
			if (!errorsArray.isEmpty()){
				responseObject.put( "errors", errorsArray);
			}
			
	        ServiceResponse sr = new ServiceResponse().setContentType(HttpContentTypes.ApplicationJSON.getMimeType()).setJSONObject(responseObject);
	        return sr;
			}
		}
		
		return new RollupResponseRequest();
	}

    @Override
    protected boolean hasRequestSequence() {
    	return true;
    }
    
    
    
}
