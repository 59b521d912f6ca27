package com.ibm.rdm.client.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers to send with one REST call, and what the call answered: its status code, response
 * headers and response text. The client that makes the call fills in the response side.
 */
public class RestMethodObject {

	/** request header naming the configuration to work in */
	private static final String CONFIGURATION_HEADER = "vvc.configuration"; //$NON-NLS-1$

	/** request header naming the project (owning context) of the resource */
	private static final String RESOURCE_CONTEXT_HEADER = "net.galbenia.jfs.owning-context"; //$NON-NLS-1$

	private static final String LOCATION_HEADER = "Location"; //$NON-NLS-1$

	private static final String ETAG_HEADER = "ETag"; //$NON-NLS-1$

	private Map<String, String> requestHeaderAttributes = new HashMap<String, String>();

	private final Map<String, String> responseHeaderAttributes = new HashMap<String, String>();

	private int responseCode;

	private String responseText;

	public RestMethodObject() {
	}

	/**
	 * @param configuration
	 *            the configuration the call works in; <code>null</code> sends none
	 */
	public RestMethodObject(String configuration) {
		if (configuration != null) {
			requestHeaderAttributes.put(CONFIGURATION_HEADER, configuration);
		}
	}

	/**
	 * Sets the project (owning context) the call works in.
	 */
	public void setResourceContext(String resourceContext) {
		if (resourceContext == null) {
			requestHeaderAttributes.remove(RESOURCE_CONTEXT_HEADER);
		} else {
			requestHeaderAttributes.put(RESOURCE_CONTEXT_HEADER, resourceContext);
		}
	}

	public Map<String, String> getRequestHeaderAttributes() {
		return requestHeaderAttributes;
	}

	public void setRequestHeaderAttributes(Map<String, String> requestHeaderAttributes) {
		this.requestHeaderAttributes = requestHeaderAttributes;
	}

	public Map<String, String> getResponseHeaderAttributes() {
		return responseHeaderAttributes;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	/**
	 * @return the Location header of the response
	 */
	public String getLocation() {
		return responseHeaderAttributes.get(LOCATION_HEADER);
	}

	/**
	 * @return the ETag header of the response
	 */
	public String getEtag() {
		return responseHeaderAttributes.get(ETAG_HEADER);
	}

	@Override
	public String toString() {
		return "RestMethodObject[requestHeaders=" + requestHeaderAttributes + ", responseCode=" + responseCode //$NON-NLS-1$ //$NON-NLS-2$
				+ ", responseHeaders=" + responseHeaderAttributes + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
