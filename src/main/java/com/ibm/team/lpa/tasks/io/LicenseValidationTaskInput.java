/*
 * Carries the inputs for license validation: an HTTP context, the root services URL as a string
 * and a user id. Setters store each value under a key prefixed with this class's canonical name.
 * Getters return the context through getHttpContextAttribute and the two strings through
 * getAttribute with a cast.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.protocol.HttpContext;

public class LicenseValidationTaskInput extends AbstractTaskIO {

	private static String NS = (new StringBuilder(String.valueOf(LicenseValidationTaskInput.class.getCanonicalName()))).append(".").toString();
	private static String HTTP_CONTEXT;
	private static String JFS_ROOTSERVICES_URL;  


	private static String USER_ID;

	/**
	 * The three static keys are written here, so they stay null until an instance has been
	 * constructed.
	 */
	public LicenseValidationTaskInput(IExecutionContext context) {
		super(context);
		HTTP_CONTEXT = (new StringBuilder(String.valueOf(NS))).append( "HTTP_CONTEXT" ).toString();
		JFS_ROOTSERVICES_URL = (new StringBuilder(String.valueOf(NS))).append( "JFS_ROOTSERVICES_URL" ).toString();
		USER_ID = (new StringBuilder(String.valueOf(NS))).append( "USER_ID" ).toString();
	}

	@Override
	public void clear() {
		removeAttribute(JFS_ROOTSERVICES_URL);
		removeAttribute(USER_ID);

	}


	public HttpContext getHttpContext()    {
		return (HttpContext)getHttpContextAttribute(HTTP_CONTEXT);
	}

	/**
	 * The URL is kept as a String, not a URI, so it is not parsed here; the cast fails with
	 * ClassCastException if another type was stored.
	 */
	public String getJfsRootServicesUrl()   {
		return (String) getAttribute(JFS_ROOTSERVICES_URL);
	}

	/**
	 * The cast throws ClassCastException if the stored value is not a String.
	 */
	public String getUserId()    {
		return (String) getAttribute(USER_ID);
	}

	public void setHttpContext(HttpContext httpContext)    {
		setAttribute(HTTP_CONTEXT, httpContext);
	}

	public void setJfsRootServicesUrl(String url)    {
		setAttribute(JFS_ROOTSERVICES_URL, url );
	}

	public void setUserId(String userId)    {
		setAttribute(USER_ID, userId);
	}


}
