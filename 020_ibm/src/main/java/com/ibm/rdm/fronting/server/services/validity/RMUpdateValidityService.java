/*
 * Handles POSTs that update validity by turning the JSON array body into one validity request per
 * element. All requests run together through CoreServices.bulk, and the results come back as one
 * JSON array encoded as UTF-8. When the last path segment is "bulkUpdate", each element supplies
 * lists of source and target concepts plus one status, description and link type, and becomes a
 * BULK_UPDATE request. Any other segment reads single concept and version pairs and builds UPDATE
 * requests. Bulk results are flattened from each response's "validityDetails" array into the
 * reply, while single updates add their response object unchanged.
 */
package com.ibm.rdm.fronting.server.services.validity;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.services.JSONUtils;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.services.RMRestService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RMUpdateValidityService extends RMRestService {

	private static Log logger = LogFactory.getLog(RMUpdateValidityService.class);

	@Override
	public RRCConstants.Service getServiceInfo() {
		return RRCConstants.Service.UpdateValidity;
	}

	@Override
	public IServiceResponse doPost(RestParams restParams){
		try{
			String lastSegment = restParams.getURI().toLastSegment();
			InputStream stream = restParams.getStream();
			JSONArray json = JSONArray.parse(new InputStreamReader(stream, "UTF-8"));
			List<IServiceRequest> requests = Lists.newArrayList();
			
			// The guard skips turning the whole array into log text when debug logging is off.
			if (logger.isDebugEnabled()) {
				logger.debug(json);
			}
			if ("bulkUpdate".equals(lastSegment)) {
				for (int idx = 0; idx < json.size(); idx++) {
					JSONObject obj = (JSONObject) json.get(idx);
					// Either concept array may be absent from the element; a null array leaves the
					// matching list empty instead of failing.
					JSONArray targetConceptsJSON = (JSONArray)obj.get("targetConcepts");
					JSONArray sourceConceptsJSON = (JSONArray)obj.get("srcConcepts");
					String description = JSONUtils.getJSONString(obj, "validityDescription");
					String linkType = JSONUtils.getJSONString(obj, "linkType");
					int validityStatus = JSONUtils.getJSONInt(obj, "status");
					List<String> sourceConcepts = Lists.newArrayList();
					List<String> targetConcepts = Lists.newArrayList();
					if ( sourceConceptsJSON != null){
						for (Object thisConcept : sourceConceptsJSON) {
							// Each entry is cast to String, so the array must hold only strings;
							// for example ["a","b"] gives a two-element list.
							sourceConcepts.add((String) thisConcept);
						}
					}
					if ( targetConceptsJSON != null ) {
						for (Object thisConcept : targetConceptsJSON) {
							targetConcepts.add((String) thisConcept);
						}
					}
					ValidityParams params = new ValidityParams();
					// The params are filled from the request context first, then the element's own
					// values are set on top.
					restParams.init(params);
					params.setSourceConcepts(sourceConcepts)
							.setTargetConcepts(targetConcepts)
							.setLinkType(linkType)
							.setValidityDescription(description)
							.setValidityStatus(validityStatus);
					requests.add(IValidityService.BULK_UPDATE.create(params));
				}
			} else {
				// Every segment other than "bulkUpdate" ends up here, so there is no bad-request
				// path for an unknown segment.
				for (int idx = 0; idx < json.size(); idx++) {
					JSONObject obj = (JSONObject) json.get(idx);
					ValidityParams params = new ValidityParams();
					restParams.init(params);
					params.setTargetConcept(JSONUtils.getJSONString(obj, "targetConcept"))
						  .setTargetVersion(JSONUtils.getJSONString(obj, "targetVersion"))
						  .setSourceConcept(JSONUtils.getJSONString(obj, "srcConcept"))
						  .setSourceVersion(JSONUtils.getJSONString(obj, "srcVersion"))
						  .setLinkType(JSONUtils.getJSONString(obj, "linkType"))
						  .setValidityDescription(JSONUtils.getJSONString(obj, "validityDescription"))
						  .setValidityStatus(JSONUtils.getJSONInt(obj, "status"));
					requests.add(IValidityService.UPDATE.create(params));
				}
			}
			
			ServiceResponse serviceResponse = new ServiceResponse().setContentType(HttpContentTypes.ApplicationJSON.getMimeType());
			
			StringWriter sw = new StringWriter();
			JSONArray responseArr = new JSONArray();
			// All requests go out in one bulk call, using a CoreParams built from the same request
			// context.
			List<IServiceExchange> exchanges = CoreServices.bulk((CoreParams) restParams.init(new CoreParams()), requests);
			for (IServiceExchange exchange : exchanges) {
				try{
					IServiceResponse response = exchange.getResponse();
					JSONObject obj = (JSONObject)response.getAdapter(JSONObject.class);
					// The request type decides how results are merged. A bulk update's response
					// carries per-link results under "validityDetails", and their entries are
					// appended one by one, so a bulk request covering three links adds three
					// entries. A response without that key adds nothing.
					if (exchange.getRequest().getRequestType() == IValidityService.ValidityAction.BULK_UPDATE){
						if (obj.get("validityDetails") != null) {
							responseArr.addAll((JSONArray) obj.get("validityDetails"));	
						}
					} else {
						responseArr.add(obj);
					} 								
				}catch(NotFoundException nfe){
					// Builds a reply object from the failed request's own parameters and adds the
					// message under "error", so one missing item does not stop the other exchanges
					// from being reported.
					JSONObject obj = ValidityService.buildResponseObject((ValidityParams)exchange.getRequest().getParameters());
					obj.put("error", nfe.getLocalizedMessage());
					responseArr.add(obj);
				}
			}
			responseArr.serialize(sw);
			// Encodes with the same UTF-8 charset that was used to read the request body.
			serviceResponse.setStream(new ByteArrayInputStream(sw.toString().getBytes("UTF-8")));
			return serviceResponse;
		} catch (Exception e){
			// Guava rethrows unchecked exceptions unchanged and wraps checked ones in a
			// RuntimeException.
			throw Throwables.propagate(e);
		}		
	}
}
