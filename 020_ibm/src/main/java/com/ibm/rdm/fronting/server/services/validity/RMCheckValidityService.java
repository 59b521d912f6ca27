/*
 * Answers a POST whose body is a JSON array of link descriptions by turning each element into a
 * validity request and running all of them together through CoreServices.bulk. The last path
 * segment picks the action. Each exchange adds one JSON object to the reply array. A
 * NotFoundException on an exchange becomes an object built from that request's parameters plus an
 * "error" message, so the whole call does not fail. The reply is the serialized array, encoded as
 * UTF-8 with a JSON content type.
 */
package com.ibm.rdm.fronting.server.services.validity;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.ibm.rdm.fronting.server.common.CharSet;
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
import com.ibm.rdm.fronting.server.exception.RRSException;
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

public class RMCheckValidityService extends RMRestService{

	Log logger = LogFactory.getLog(RMCheckValidityService.class);
	
	@Override
	public RRCConstants.Service getServiceInfo() {
		return RRCConstants.Service.CheckValidity;
	}
	
	@Override
	public IServiceResponse doPost(RestParams restParams){
		// The last URI segment selects the action for every element: ".../isValid" builds IS_VALID
		// requests and ".../rollup" builds ROLLUP requests.
		String lastSegment = restParams.getURI().toLastSegment();
		List<IServiceRequest> requests = Lists.newArrayList();
		try{
			InputStream stream = restParams.getStream();
			// The body must be a JSON array whose elements are objects, since each one is cast to
			// JSONObject below.
			JSONArray jsonArray = JSONArray.parse(new InputStreamReader(stream, CharSet.Utf8.getJavaCanonicalForm()));
			JSONArray responseArr = new JSONArray();
			boolean includeValidityDetails = false;
			// Only the exact string "true" turns details on; any other value, or no parameter at
			// all, leaves it false for every element.
			if ("true".equals(restParams.getURI().getFirstParamValue("validityDetails"))){
				includeValidityDetails = true;
			}
			
			for (int i = 0; i<jsonArray.size(); i++){
				JSONObject obj = (JSONObject)jsonArray.get(i);
				ValidityParams params = new ValidityParams();
				// Each element gets its own ValidityParams, filled from the shared request context
				// before the element's own fields are set on it.
				restParams.init(params);
				params.setValidityDetails(includeValidityDetails);
				params.setTargetConcept(JSONUtils.getJSONString(obj, "targetConcept"))
				.setTargetVersion(JSONUtils.getJSONString(obj, "targetVersion"))
				.setSourceConcept(JSONUtils.getJSONString(obj, "srcConcept"))
				.setSourceVersion(JSONUtils.getJSONString(obj, "srcVersion"))
				.setLinkType(JSONUtils.getJSONString(obj, "linkType"))
				.setLinkUri(JSONUtils.getJSONString(obj, Validity.PARAMS.LINK_URI))
				.setConceptUri(JSONUtils.getJSONString(obj, "conceptUri"));
			
				if ("isValid".equals(lastSegment)){
					requests.add(IValidityService.IS_VALID.create(params));
				}else if ("rollup".equals(lastSegment)){
					requests.add(IValidityService.ROLLUP.create(params));
				}else if ("getInfo".equals(lastSegment)){
					requests.add(IValidityService.VALIDITY_INFO.create(params));
				}else if("validTargetVersions".equals(lastSegment)){
					requests.add(IValidityService.VALID_TARGET_VERSIONS.create(params));
				}else if("validSourceVersions".equals(lastSegment)){
					requests.add(IValidityService.VALID_SOURCE_VERSIONS.create(params));
				}
				
				else{
					// The segment is checked inside the loop, so an unknown segment fails only
					// when the array has at least one element; an empty array reaches the bulk
					// call with no requests.
					throw RRSException.newBadRequestException("Invalid request path");
				}
			
			}
			// All requests go out in one bulk call, using a CoreParams built from the same request
			// context.
			List<IServiceExchange> exchanges = CoreServices.bulk((CoreParams)restParams.init(new CoreParams()), requests);
			for (IServiceExchange exchange : exchanges){
				try{
					IServiceResponse response = exchange.getResponse();
					JSONObject obj = (JSONObject)response.getAdapter(JSONObject.class);
					responseArr.add(obj);
				}catch (NotFoundException e){
					// The cast to ValidityParams holds because every request in this list was
					// created from one.
					JSONObject obj = ValidityService.buildResponseObject((ValidityParams)exchange.getRequest().getParameters());
					obj.put("error", e.getLocalizedMessage());
					responseArr.add(obj);
				}	
			}
			
			ServiceResponse response = new ServiceResponse().setContentType(HttpContentTypes.ApplicationJSON.getMimeType());	
			StringWriter sw = new StringWriter();
			responseArr.serialize(sw);
			response.setStream(new ByteArrayInputStream(sw.toString().getBytes(CharSet.Utf8.getJavaCanonicalForm())));
			
			return response;
		}catch(Exception e){
			// Guava rethrows unchecked exceptions unchanged and wraps checked ones in a
			// RuntimeException.
			throw Throwables.propagate(e);
		}
	}
}
