/*
 * Carries the inputs for deploying predefined templates: an HttpContext, a Locale and HttpParams.
 * Each is kept under a key prefixed with this class's canonical name in the inherited attribute
 * store. clear removes all three.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.util.Locale;

import org.apache.http.protocol.HttpContext;
import org.apache.http.params.HttpParams;

public class DeployPredefinedTemplatesTaskInput extends AbstractTaskIO {
	private static String NS = DeployPredefinedTemplatesTaskInput.class
			.getCanonicalName() + ".";
	private static String HTTP_CONTEXT = NS + "HTTP_CONTEXT";
	private static String LOCALE = NS + "LOCALE";
	private static String HTTP_PARAMS = NS + "HTTP_PARAMS";

	public DeployPredefinedTemplatesTaskInput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(HTTP_CONTEXT);
		removeAttribute(LOCALE);
		removeAttribute(HTTP_PARAMS);
	}

	public HttpContext getHttpContext() {
		return super.getHttpContextAttribute(HTTP_CONTEXT);
	}
	
	public void setHttpContext(HttpContext context) {
		super.setAttribute(HTTP_CONTEXT, context);
	}

	/**
	 * Locale has no typed accessor in the base class as used here, so the raw attribute is cast.
	 * Null comes back when nothing was set.
	 */
	public Locale getLocale() {
		return (Locale) super.getAttribute(LOCALE);
	}

	public void setLocale(Locale locale) {
		super.setAttribute(LOCALE, locale);
	}
	
	public void setHttpParams(HttpParams params) {
		super.setAttribute(HTTP_PARAMS, params);
	}

	/**
	 * Like getLocale, this casts the raw attribute. A value put in through setHttpParams always
	 * satisfies the cast.
	 */
	public HttpParams getHttpParams() {
		return (HttpParams) super.getAttribute(HTTP_PARAMS);
	}

}
