package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.util.Locale;

import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class DeployPredefinedTemplatesTaskInput extends AbstractTaskIO {

	public DeployPredefinedTemplatesTaskInput(IExecutionContext context) {
		super(context);
	}

	/**
	 * The class-name prefix keeps this HTTP_CONTEXT distinct from the HTTP_CONTEXT keys of the
	 * other task IO classes.
	 */
	private static final String NS = DeployPredefinedTemplatesTaskInput.class.getCanonicalName() + ".";

	/*=======================================================
	 * Attribute names
	 *=======================================================
	 */

	/**
	 * RRC admin context
	 */
	private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT";
	/**
	 * The locale
	 */
	private static final String LOCALE = NS + "LOCALE";
	/**
	 * The HTTP parameters
	 */
	private static final String HTTP_PARAMS = NS + "HTTP_PARAMS";

	@Override
	public void clear() {
		// Removes all three keys. Keep this list in step with the constants above.
		removeAttribute(HTTP_CONTEXT);
		removeAttribute(LOCALE);
		removeAttribute(HTTP_PARAMS);
	}

	/**
	 * RRC admin context
	 * @return
	 */
	public HttpContext getHttpContext() {
		return getHttpContextAttribute(HTTP_CONTEXT);
	}

	/**
	 * RRC admin context
	 * @param context
	 */
	public void setHttpContext(HttpContext context) {
		setAttribute(HTTP_CONTEXT, context);
	}

	/**
	 * The locale
	 * @return
	 */
	public Locale getLocale() {
		// This uses a plain cast, unlike the context getter, which goes through
		// getHttpContextAttribute.
		return (Locale) getAttribute(LOCALE);
	}

	/**
	 * The locale
	 * @param locale
	 */
	public void setLocale(Locale locale) {
		setAttribute(LOCALE, locale);
	}

	/**
	 * The HTTP parameters
	 * @param params
	 */
	public void setHttpParams(HttpParams params) {
		setAttribute(HTTP_PARAMS, params);
	}

	/**
	 * The HTTP parameters
	 * @return
	 */
	public HttpParams getHttpParams() {
		return (HttpParams) getAttribute(HTTP_PARAMS);
	}
}
