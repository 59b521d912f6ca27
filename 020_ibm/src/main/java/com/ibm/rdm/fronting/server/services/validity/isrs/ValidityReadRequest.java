/*
 * Answers read-only validity queries for a single link by calling the validity client service and
 * shaping its answer as JSON. The request type given at construction picks one of four queries: an
 * is-valid status, validity info with optional history, valid target versions, or valid source
 * versions. Before the query runs, some OSLC link types have source and target swapped, and
 * validatedBy is renamed to its QM inverse. A 404 from the service is reported as an empty version
 * list or as status 3, and other failures are rethrown unchecked.
 */
package com.ibm.rdm.fronting.server.services.validity.isrs;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.ibm.juno.server.RestException;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.core.IRequestType;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.spi.OrdinaryServiceRequest;
import com.ibm.rdm.fronting.server.services.validity.IValidityService;
import com.ibm.rdm.fronting.server.services.validity.ValidityParams;
import com.ibm.rdm.fronting.server.services.validity.ValidityService;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.validity.IValidityClientService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidityReadRequest extends OrdinaryServiceRequest<ValidityParams> {

	private static Log logger = LogFactory.getLog(ValidityReadRequest.class);
	/**
	 * Compared by identity against the IValidityService.ValidityAction constants to choose which
	 * query to run.
	 */
	private IRequestType parentRequestType;

	private static final long serialVersionUID = 5213906769056419935L;

	public ValidityReadRequest(ValidityParams params, IRequestType requestType) {
		super(params);
		this.parentRequestType = requestType;
	}

	@Override
	protected IServiceResponse executeServiceRequest() {

		// For these link types, swap the src and the target for the link before making the call.
		String linkType = ((ValidityParams)params).getLinkType();
		
		// Only these five link types take the swap; every other link type is queried as given.
		if (OSLCLinkType.ValidatedBy.getWellKnownURI().equals(linkType) || 
			OSLCLinkType.Derives.getWellKnownURI().equals(linkType) || 
			OSLCLinkType.Satisfy.getWellKnownURI().equals(linkType) || 
			OSLCLinkType.Trace.getWellKnownURI().equals(linkType) || 
			OSLCLinkType.Refines.getWellKnownURI().equals(linkType)) {
			
			ValidityParams params = getParameters();
			params = ValidityService.swapSrcAndTarget(params);
			// the oslc validatedBy is the inverse of validatesRequirement
			if (OSLCLinkType.ValidatedBy.getWellKnownURI().equals(linkType)) {
				// The new type is set on the object that swapSrcAndTarget returned.
				params.setLinkType("http://open-services.net/ns/qm#validatesRequirement");
			}
		}


		JSONObject responseObj = new JSONObject();

		// A request type matching none of the four actions yields an empty JSON object rather than
		// an error.
		if (parentRequestType == IValidityService.ValidityAction.IS_VALID) {
			responseObj = doIsValid();
		} else if (parentRequestType == IValidityService.ValidityAction.VALIDITY_INFO) {
			responseObj = doGetInfo();
		} else if (parentRequestType == IValidityService.ValidityAction.VALID_TARGET_VERSIONS) {
			responseObj = doValidTargetVersions();
		} else if (parentRequestType == IValidityService.ValidityAction.VALID_SOURCE_VERSIONS) {
			responseObj = doValidSourceVersions();
		}

		ServiceResponse response = new ServiceResponse().setContentType(HttpContentTypes.ApplicationJSON.getMimeType());
		response.setJSONObject(responseObj);
		return response;
	}

	/**
	 * A 404 is reported as "no valid versions", so the caller gets an empty "validSourceVersions"
	 * array. Any other failure is wrapped by Guava's Throwables.propagate and thrown unchecked.
	 */
	private JSONObject doValidSourceVersions() {
		List<String> validSourceVersions = null;
		IValidityClientService validityService = (IValidityClientService) ServiceManager.getService(this,
				IValidityClientService.class);
		try {
			// The query is keyed by the target's content hash, because it asks which source
			// versions are valid against that target.
			validSourceVersions = validityService.validSourceVersions(new IValidityClientService.QueryValidSourceVersions(((ValidityParams) params).getLinkType(),
																								   ((ValidityParams) params).getSourceConcept(),
																								   ((ValidityParams) params).getTargetConcept(),
																								   ((ValidityParams) params).getTargetContentHash(),
																								   ((ValidityParams) params).getProfileId()));
		} catch (RestException e) {
			if (e.getStatus() == 404) {

				validSourceVersions = new ArrayList<String>();
			} else {
				Throwables.propagate(e);
			}
		} catch (TeamRepositoryException e) {
			Throwables.propagate(e);
		}
		JSONArray validSV = new JSONArray();
		// validSourceVersions is non-null here, because each catch either assigns it or throws.
		validSV.addAll(validSourceVersions);
		JSONObject responseObject = ValidityService.buildResponseObject((ValidityParams) params);
		responseObject.put("validSourceVersions", validSV);
		
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("ValidSourceVersions found: ").append(responseObject.toString()).toString());
		}
		
		return responseObject;
	}

	/**
	 * This is the mirror of doValidSourceVersions: it uses the source's content hash and fills
	 * "validTargetVersions", again with an empty array on 404.
	 */
	private JSONObject doValidTargetVersions() {
		IValidityClientService validityService = (IValidityClientService) ServiceManager.getService(this,
				IValidityClientService.class);
		ValidityParams params = getParameters();
		List<String> validTargetVersions = null;
		try {
			
			validTargetVersions = validityService.validTargetVersions(new IValidityClientService.QueryValidTargetVersions(params.getLinkType(),
																								   params.getSourceConcept(),
																								   params.getSourceContentHash(),
																								   params.getTargetConcept(),
																								   params.getProfileId()));
		} catch (RestException e) {
			if (e.getStatus() == 404) {
				validTargetVersions = new ArrayList<String>();
			} else {
				Throwables.propagate(e);
			}
		} catch (TeamRepositoryException e) {
			Throwables.propagate(e);
		}
		JSONArray validTV = new JSONArray();
		validTV.addAll(validTargetVersions);
		JSONObject responseObject = ValidityService.buildResponseObject(params);
		responseObject.put("validTargetVersions", validTV);
		
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("ValidTargetVersions found: ").append(responseObject.toString()).toString());
		}
		
		return responseObject;
	}

	/**
	 * Returns the status integer from the service. A 404 maps to 3, the same value
	 * buildResponseObject uses when no validity info is found.
	 */
	private JSONObject doIsValid() {
		IValidityClientService validityService = (IValidityClientService) ServiceManager.getService(this,
				IValidityClientService.class);
		ValidityParams params = getParameters();
		Integer status = null;
		try {
			status = validityService.getValidityStatus(new IValidityClientService.IsValidQuery(
																	params.getLinkType(), 
																	params.getSourceConcept(), 
																	params.getSourceContentHash(),
																	params.getTargetConcept(), 
																	params.getTargetContentHash(),
																	params.getProfileId(),
																	new String[] { params.getSourceVersion() }, 
																	new String[] { params.getSourceVersion() }));
		} catch (RestException e) {
			if (e.getStatus() == 404) {
				status = 3;
			} else {
				Throwables.propagate(e);
			}
		} catch (TeamRepositoryException e) {
			Throwables.propagate(e);
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Status from validity service is : ").append(status).toString());
		}

		JSONObject responseObject = ValidityService.buildResponseObject(params);
		responseObject.put("status", status);
		return responseObject;
	}

	/**
	 * Only the first element of the returned array is used; a null or empty array leaves the info
	 * null, and the response then reports status 3.
	 */
	private JSONObject doGetInfo() {
		IValidityClientService validityService = (IValidityClientService) ServiceManager.getService(this,
				IValidityClientService.class);
		ValidityParams params = getParameters();
		IValidityClientService.ValidityInfoWithMetadata[] validityInfoArr = null;
		try {
			validityInfoArr = validityService
					.getValidityInfo(new IValidityClientService.IsValidQuery[] { new IValidityClientService.IsValidQuery(params.getLinkType(),
																								params.getSourceConcept(), 
																								params.getSourceContentHash(),
																								params.getTargetConcept(), 
																								params.getTargetContentHash(),
																								params.getProfileId(),
																								new String[] { params.getSourceVersion() }, 
																								new String[] { params.getSourceVersion() }
																								) });
		} catch (TeamRepositoryException e) {
			Throwables.propagate(e);
		}
		IValidityClientService.ValidityInfoWithMetadata validityInfoInstance = null;
		if (null != validityInfoArr && validityInfoArr.length > 0) {
			validityInfoInstance = validityInfoArr[0];
		}
		JSONObject responseObject = buildResponseObject(params, validityInfoInstance);
		return responseObject;

	}

	/**
	 * With info present, it copies status, contributor and description, and formats the date as
	 * UTC ISO-8601. For example, an instant of 14:05:09 UTC is written as "...T14:05:09Z".
	 */
	private JSONObject buildResponseObject(ValidityParams params, IValidityClientService.ValidityInfoWithMetadata validityInfo) {
		JSONObject responseObject = ValidityService.buildResponseObject(params);
		if (validityInfo != null) {
			responseObject.put("status", validityInfo.status);
			// A new SimpleDateFormat is made on each call, because the class is not thread-safe.
			DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			responseObject.put("modified", dateFormatter.format(validityInfo.date));
			responseObject.put("contributor", validityInfo.user);
			// nullToEmpty makes a missing description come out as "" rather than being left out.
			responseObject.put("validityDescription", Strings.nullToEmpty(validityInfo.validityDescription));
		} else {
			// no validity info found: report the status as unknown
			responseObject.put("status", 3);
		}
		// The "validityHistory" key is added only when details are requested; with no info found
		// it is an empty array.
		if (params.getValidityDetails()) {
			JSONArray validityHistoryArray = new JSONArray();
			if (validityInfo != null) {
				// One JSON entry is added per recorded state, in the order the service returns the
				// states.
				for (IValidityClientService.ValidityInfoStates validityState : validityInfo.states) {
					JSONObject validityStateJSON = new JSONObject();
					validityStateJSON.put("status", validityState.status);
					validityStateJSON.put("modified", validityState.date.toString());
					validityStateJSON.put("contributor", validityState.user);
					validityStateJSON.put("validityDescription", Strings.nullToEmpty(validityInfo.validityDescription));
					validityHistoryArray.add(validityStateJSON);
				}
			}
			responseObject.put("validityHistory", validityHistoryArray);
			return responseObject;
		}

		return responseObject;
	}
}
