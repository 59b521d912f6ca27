/*
 * Carries the input for assigning a license: the HttpContext, the user id, the license id and the
 * license service URI. Each value is held through the inherited attribute helpers under a key made
 * of this class's canonical name and the field name. Each setter and getter share one key, and
 * clear removes all four keys.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * 
 * Wrapper for task input
 */
public class AssignLicenseTaskInput extends AbstractTaskIO {
	
	private static String NS = AssignLicenseTaskInput.class.getCanonicalName()+".";
	private static String HTTP_CONTEXT = NS+"HTTP_CONTEXT";
	private static String USER_ID = NS+"USER_ID";

	private static String LICENSE_ID = NS+"LICENSE_ID";
	private static String LICENSE_SERVICE_URI = NS + "LICENSE_SERVICE_URI";
	

	public AssignLicenseTaskInput(IExecutionContext context) {
		super(context);
	}
	
	@Override
	public void clear() {
		removeAttribute(HTTP_CONTEXT);
		removeAttribute(USER_ID);
		removeAttribute(LICENSE_SERVICE_URI);
		removeAttribute(LICENSE_ID);
	}
	
	public HttpContext getHttpContext() {
		return (HttpContext) getHttpContextAttribute(HTTP_CONTEXT);
	}
	
	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}
	
	public void setUserId(String userId) {
		setAttribute(USER_ID, userId);
	}

	public String getUserId() {
		return getStringAttribute(USER_ID);
	}
	
	public void setLicenseId(String licenseId) {
		setAttribute(LICENSE_ID, licenseId);
		
	}

	public String getLicenseId() {
		return getStringAttribute(LICENSE_ID);
	}


	/**
	 * Kept as the URI object and read back through getUriAttribute under the same key.
	 */
	public void setLicenseServiceUri(URI licenseServiceUri) {
		setAttribute(LICENSE_SERVICE_URI, licenseServiceUri);
		
	}

	public URI getLicenseServiceUri() {
		return getUriAttribute(LICENSE_SERVICE_URI);
	}

}
