package com.ibm.team.jfs.app;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.ProtocolVersion;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Reads the servlet request values that the application container stores on an HttpRequest's
 * params (HttpTransformUtil.updateRequestParams) under the "com.ibm.team.jfs.*" names.
 */
public final class RequestParams {

	private static final String CONTEXT_PATH = "com.ibm.team.jfs.request.context.path"; //$NON-NLS-1$
	private static final String LOCALE = "com.ibm.team.jfs.request.locale"; //$NON-NLS-1$
	private static final String LOCALES = "com.ibm.team.jfs.request.locales"; //$NON-NLS-1$
	private static final String PATH_INFO = "com.ibm.team.jfs.request.path.info"; //$NON-NLS-1$
	private static final String PARAMETER_MAP = "com.ibm.team.jfs.request.parameter.map"; //$NON-NLS-1$
	private static final String SERVLET_REQUEST = "com.ibm.team.jfs.servlet.request"; //$NON-NLS-1$
	private static final String CONTEXT_INIT_PARM_MAP = "com.ibm.team.jfs.servlet.context.init.parm.map"; //$NON-NLS-1$
	private static final String APP_STATIC_CONTEXT = "com.ibm.team.jfs.app.static.context"; //$NON-NLS-1$
	private static final String PROCESS_FORM_CONTENT = "com.ibm.team.jfs.request.process.form.content"; //$NON-NLS-1$

	private RequestParams() {
	}

	/**
	 * The servlet context path without a trailing slash, "" for the root context, or null when
	 * the params carry none.
	 */
	public static String getContextPath(HttpParams params) {
		return (String) params.getParameter(CONTEXT_PATH);
	}

	/**
	 * The servlet path info; "" when the request had none or only "/".
	 */
	public static String getPathInfo(HttpParams params) {
		return (String) params.getParameter(PATH_INFO);
	}

	/**
	 * The servlet request's parameter map; an empty map when the params carry none.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String[]> getParameterMap(HttpParams params) {
		Map<String, String[]> map = (Map<String, String[]>) params.getParameter(PARAMETER_MAP);
		if (map == null) {
			return Collections.emptyMap();
		}
		return map;
	}

	/**
	 * The servlet context's init parameters; an empty map when the params carry none.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getContextInitParms(HttpParams params) {
		Map<String, String> map = (Map<String, String>) params.getParameter(CONTEXT_INIT_PARM_MAP);
		if (map == null) {
			return Collections.emptyMap();
		}
		return map;
	}

	/**
	 * The application's static context, or null when the params carry none.
	 */
	public static IAppStaticContext getAppStaticContext(HttpParams params) {
		return (IAppStaticContext) params.getParameter(APP_STATIC_CONTEXT);
	}

	public static HttpServletRequest getServletRequest(HttpParams params) {
		return (HttpServletRequest) params.getParameter(SERVLET_REQUEST);
	}

	/**
	 * The client's preferred locale (the servlet request's).
	 */
	public static Locale getLocale(HttpParams params) {
		return (Locale) params.getParameter(LOCALE);
	}

	/**
	 * The client's locales, most preferred first; an empty list when the params carry none.
	 */
	@SuppressWarnings("unchecked")
	public static List<Locale> getLocales(HttpParams params) {
		List<Locale> locales = (List<Locale>) params.getParameter(LOCALES);
		if (locales == null) {
			return Collections.emptyList();
		}
		return locales;
	}

	/**
	 * Whether a url-encoded form body is to be rebuilt from the request's parameters; true
	 * unless the params set the Boolean to false.
	 */
	public static boolean getProcessFormContent(HttpParams params) {
		Object value = params.getParameter(PROCESS_FORM_CONTENT);
		return !(value instanceof Boolean) || ((Boolean) value).booleanValue();
	}

	/**
	 * The request's HTTP protocol version (HTTP/1.1 when the params set none).
	 */
	public static ProtocolVersion getVersion(HttpParams params) {
		return HttpProtocolParams.getVersion(params);
	}
}
