package com.ibm.team.qp.server.util;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestUtil {
	
	/**
	 * Return an outputstream that may be compressed based on the negociated response encoding
	 * @param 	req 		HttpServletRequest
	 * @param 	resp 		HttpServletResponse
	 * @return 	OutputStream
	 * @throws 	IOException
	 */
	public static OutputStream negotiateOutputStream(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String acceptEncoding = req.getHeader("Accept-Encoding");  //$NON-NLS-1$
		// A substring test on Accept-Encoding decides compression. Content-Encoding is set before
		// the stream is taken. Callers must close the returned stream so that gzip writes its
		// trailer.
		boolean compress = acceptEncoding != null && acceptEncoding.contains("gzip"); //$NON-NLS-1$
		if(compress) {
			resp.setHeader("Content-Encoding", "gzip"); //$NON-NLS-1$ //$NON-NLS-2$
			return new GZIPOutputStream(resp.getOutputStream());
		} else {
			return resp.getOutputStream();
		}
	}
	
	/**
	 * Returns the status it set: 412 when If-Match is present and does not match, and 304 when
	 * If-None-Match matches the tag or "*". Otherwise it returns 202 without setting a status,
	 * which tells the caller to go on. The ETag header is written only after If-Match passes.
	 */
	public static int handleETag(String eTag, HttpServletRequest req, HttpServletResponse resp) {
		String ifMatch = req.getHeader("If-Match");
		if(ifMatch != null) {
			if(!ServerHttpUtil.eTagsMatch(ifMatch, eTag)) {
				resp.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
				return HttpServletResponse.SC_PRECONDITION_FAILED;
			}
		}
		ServerHttpUtil.setETagHeader(resp, eTag);
		if( ServerHttpUtil.eTagsMatch(req, "If-None-Match", eTag) || ServerHttpUtil.eTagsMatch(req, "If-None-Match", "*")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			return HttpServletResponse.SC_NOT_MODIFIED;
		} 
		return HttpServletResponse.SC_ACCEPTED;
	}
	
	/**
	 * Set the HTTP Cache-Control header for GET responses
	 * @param timeout 			maximum age for the cache entry 
	 * @param resp 				the HTTP response
	 */
	public static void setCacheControlHeader(long timeout, HttpServletResponse resp) {
		// The timeout goes into max-age as seconds, so 3600 gives "public, max-age=3600".
		resp.setHeader("Cache-Control", String.format("public, max-age=%d", timeout)); //$NON-NLS-1$
	}
	
	/**
	 * Returns true if the request come from a common 
	 * mobile User-Agent
	 * @param request	HttpServletRequest
	 * @return boolean
	 */
	public static boolean isMobile(HttpServletRequest request ) {
		String userAgent = request.getHeader("User-Agent");  //$NON-NLS-1$
		if(userAgent != null){
			// matches() must cover the whole string, hence ".*" on both sides. A missing
			// User-Agent counts as not mobile.
			if(userAgent.matches(".*(iPhone|iPod|iPad|Android|BlackBerry|Opera Mini|IEMobile|Mobile|Tablet|Opera Mobi).*")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Return true when debug mode is requested
	 * @param req 		HttpServletRequest
	 */
	public static boolean inDebugMode(HttpServletRequest req) {
		return isEnabled(req, "debug"); //$NON-NLS-1$
	}
	
	/**
	 * Return true if the param is present and if the value is true 
	 * @param req 		HttpServletRequest
	 */
	public static boolean isEnabled(HttpServletRequest req, String param) {
		String on = req.getParameter(param);
		// Only "true", ignoring case, enables the flag. A missing value or any other value gives
		// false.
		if(on != null && Boolean.parseBoolean(on)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get a JSON Obects from a request parameter
	 * @param request The request
	 * @param paramName The JSON parameter
	 * @return The parsed JSON Object 
	 * @throws HttpException
	 */
	public static JSONObject getJSON(HttpServletRequest request, String paramName) throws HttpException {
		try {
			// A missing parameter and an unparsable value both give 400, with different messages.
			if(!request.getParameterMap().containsKey(paramName)) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getString("RequestUtil.BAD_REQUEST_JSON_PARAM"), paramName)); //$NON-NLS-1$
			}
			JSONObject result = JSONObject.parse(new StringReader(request.getParameter(paramName)));
			return result;
		} catch (IOException e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getString("RequestUtil.BAD_REQUEST_JSON"), paramName )); //$NON-NLS-1$
		}
	}
	
	/**
	 * Get a JSON Array from a request parameter
	 * @param request The request
	 * @param paramName The JSON parameter
	 * @return The parsed JSON Array 
	 * @throws HttpException
	 */
	public static JSONArray getJSONArray(HttpServletRequest request, String paramName) throws HttpException {
		try {
			if(!request.getParameterMap().containsKey(paramName)) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getString("RequestUtil.BAD_REQUEST_JSON_PARAM"), paramName)); //$NON-NLS-1$
			}
			JSONArray result = JSONArray.parse(new StringReader(request.getParameter(paramName)));
			return result;
		} catch (IOException e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getString("RequestUtil.BAD_REQUEST_JSON_ARRAY"), paramName )); //$NON-NLS-1$
		}
	}
	
	
	/**
	 * Get a JSON Obect from a request body
	 * @param request The request
	 * @return The parsed JSON Object 
	 * @throws HttpException
	 */
	public static JSONObject getJSON(HttpServletRequest request) throws HttpException {
		try {
			// The body is read through getReader. A parse failure reported as IOException becomes
			// 400.
			JSONObject result = JSONObject.parse(request.getReader());
			return result;
		} catch (IOException e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getString("RequestUtil.BAD_REQUEST_PARSE_JSON_OBJECT"), "" )); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Get a JSON Array from a request body
	 * @param request The request
	 * @return The parsed JSON Array 
	 * @throws HttpException
	 */
	public static JSONArray getJSONArray(HttpServletRequest request) throws HttpException {
		try {
			JSONArray result = JSONArray.parse(request.getReader());
			return result;
		} catch (IOException e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("RequestUtil.BAD_REQUEST_PARSE_JSON_ARRAY")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Get a JSON Object or array from a request body
	 * @param request The request
	 * @return The parsed JSON Object or array
	 * @throws HttpException
	 */
	public static Object getJSONAny(HttpServletRequest request) throws HttpException {
		try {
			// The result may be an object or an array. Use getPayload to require one of them.
			Object result = JSONObject.parseAny(request.getReader());
			return result;
		} catch (IOException e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("RequestUtil.BAD_REQUEST_PARSE_JSON_ANY")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Return the payload object with the desired type 
	 * @param object The payload
	 * @param payloadType The desired type 
	 * @return the payload the payload object with the desired type 
	 * @throws HttpException
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getPayload(Object object, Class<T> payloadType) throws HttpException {
		// A null payload also fails isInstance and is rejected with 400.
		if(!payloadType.isInstance(object)) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,  NLS.bind(Messages.getString("RequestUtil.BAD_REQUEST_WRONG_TYPE"), payloadType.getSimpleName())); //$NON-NLS-1$
		}
		return (T) object;
	}
	
	/**
	 * Transform a TeamRepositoryException into an HttpException
	 * @param e TeamRepositoryException
	 * @return HttpException
	 */
	public static HttpException toHttpException(TeamRepositoryException e) {
		// The HTTP status comes from the exception, which is kept as the cause.
		return new HttpException(ServerHttpUtil.toHttpStatusCode(e), e.getMessage(), e);
	} 
	
	/**
	 * Probe for the paremeter value and return null if none
	 * @param p
	 * @param req
	 * @return
	 */
	public static String getStringValue(String p, HttpServletRequest req) {
		// An empty value is treated as absent and gives null.
		return isParameterSet(p, req) ?  req.getParameter(p) : null;
	}
	
	/**
	 * Probe for the paremeter value and return null if none
	 * @param p
	 * @param req
	 * @return
	 */
	public static String[] getStringValues(String p, HttpServletRequest req) {
		// Only the first value is tested, so when it is empty null is returned even if later
		// values are set.
		return isParameterSet(p, req) ?  req.getParameterValues(p) : null;
	}
	
	/**
	 * Return the single item handle 
	 * @param idName The item identifier
	 * @param req HttpServletRequest
	 * @return The item handle
	 * @throws HttpException
	 */
	public static <T extends IItemHandle> T getItemHandleValue(String idName, HttpServletRequest req, IItemType type) throws HttpException {
		List<T> itemHandles = getItemHandleValues(idName, null, req, type);
		// The handle for the first id, or null when the parameter is unset or empty.
		return itemHandles.isEmpty() ? null : itemHandles.get(0);
	}
	
	/**
	 * Return the single item handle looking for an indentifier and state identifier parameter
	 * @param idName The item identifier
	 * @param stateName The state identifier
	 * @param req HttpServletRequest
	 * @return The item handle
	 * @throws HttpException
	 */
	public static <T extends IItemHandle> T getItemHandleValue(String idName, String stateName, HttpServletRequest req, IItemType type) throws HttpException {
		List<T> itemHandles = getItemHandleValues(idName, stateName, req, type);
		return itemHandles.isEmpty() ? null : itemHandles.get(0);
	}
	
	/**
	 * Return a list of matching item handles 
	 * @param idName The identifier parameter 
	 * @param stateName The state identifier parameter
	 * @param req HttpServletRequest
	 * @return A the item handles list
	 * @throws HttpException
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IItemHandle> List<T> getItemHandleValues(String idName, String stateName, HttpServletRequest req, IItemType type) throws HttpException {
		// Repeated ids are dropped. The first occurrence is kept together with the state id at the
		// same position.
		if(isParameterSet(idName, req)) {
			Set<String> ids = new HashSet<String>();
			List<T> handles = new ArrayList<T>();
			String [] itemIds = req.getParameterValues(idName);
			// State ids are used only when stateName is given and set. Otherwise every handle gets
			// a null state. When both are present, the counts must match, so 3 ids with 2 state
			// ids give 400.
			String [] stateIds = stateName != null && isParameterSet(stateName,req) ?  req.getParameterValues(stateName) : null;
			if(stateIds != null && itemIds.length != stateIds.length) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,  NLS.bind(Messages.getString("RequestUtil.BAD_REQUEST_ITEMID_STATE_ID_UNMATCHED"), itemIds.length, stateIds.length)); //$NON-NLS-1$
			}
			for(int ii = 0; ii < itemIds.length; ii++) {
				String itemId = itemIds[ii];
				if(!ids.contains(itemId)) {
					UUID stateId = stateIds != null ? UUID.valueOf(stateIds[ii]) : null;
					handles.add((T)type.createItemHandle(UUID.valueOf(itemId), stateId));
					ids.add(itemId);
				}
			}
			return handles;
		}
		return Collections.emptyList();
	}
	
	/**
	 * Return true if a parameter with the given name is set
	 * @param param The parameter name
	 * @param req HttpServletRequest
	 * @return True if a parameter with the given name is set
	 */
	public static boolean isParameterSet(String param, HttpServletRequest req) {
		final String paramValue = req.getParameter(param);
		// An empty string counts as not set.
		return (paramValue != null && !paramValue.isEmpty());
	}
	
}
