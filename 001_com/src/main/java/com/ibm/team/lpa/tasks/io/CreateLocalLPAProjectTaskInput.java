/*
 * Carries the input for creating a local project: HttpContext, HttpParams, description, project
 * name, an LPAProjectConfig and the context URLs. All of them are stored through the inherited
 * attribute helpers, under keys built from this class's canonical name, a dot and the field name.
 * Context URLs can be added as reference id and URL pairs with addContext, read back as a map with
 * getContexts and dropped with clearContexts. clear removes all six keys, including the contexts
 * key.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.templates.internal.model.LPAProjectConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.HttpContext;
import unnamed.HttpParams;

/**
 * 
 * Wrapper for task input
 */
public class CreateLocalLPAProjectTaskInput extends AbstractTaskIO {

	/**
	 * Prefix for every key below. For example, PROJECT_NAME becomes
	 * com.ibm.team.lpa.tasks.io.CreateLocalLPAProjectTaskInput.PROJECT_NAME.
	 */
	private static String NS = CreateLocalLPAProjectTaskInput.class.getCanonicalName() + ".";
	private static String HTTP_CONTEXT = NS + "HTTP_CONTEXT";
	private static String CONTEXT_URLS = NS + "CONTEXT_URLS";
	private static String DESCRIPTION = NS + "DESCRIPTION";
	private static String HTTP_PARAMS = NS + "HTTP_PARAMS";
	private static String PROJECT_NAME = NS + "PROJECT_NAME";
	private static String PROJECT_CONFIG = NS + "PROJECT_CONFIG";

	public CreateLocalLPAProjectTaskInput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(HTTP_CONTEXT);
		removeAttribute(CONTEXT_URLS);
		removeAttribute(DESCRIPTION);
		removeAttribute(HTTP_PARAMS);
		removeAttribute(PROJECT_NAME);
		removeAttribute(PROJECT_CONFIG);
	}

	public HttpContext getHttpContext() {
		return (HttpContext) getHttpContextAttribute(HTTP_CONTEXT);
	}

	/**
	 * Stores the URL under the shared CONTEXT_URLS key, paired with the given reference id, so
	 * getContexts can return it keyed by that id.
	 */
	public void addContext(String refId , String contextUrl) {
		setContext(CONTEXT_URLS, refId, contextUrl);
	}
	
	public void clearContexts() {
		removeAllContexts(CONTEXT_URLS);
	}

	public Map<String, String> getContexts() {
		return getContextsAttribute(CONTEXT_URLS);
	}
	
	public String getDescription() {
		return getStringAttribute(DESCRIPTION);
	}

	public HttpParams getHttpParams() {
		return (HttpParams) getHttpParamsAttribute(HTTP_PARAMS);
	}

	public String getProjectName() {
		return getStringAttribute(PROJECT_NAME);
	}

	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}

	/**
	 * Writes each URL with a plain setAttribute under the same CONTEXT_URLS key that addContext
	 * and getContexts use through the context helpers. An empty list writes nothing, and a null
	 * list throws NullPointerException.
	 */
	public void setContextUrls(List<String> contextUrls) {
		Iterator<String> iter = contextUrls.iterator();
		String uri;
		while (iter.hasNext()) {
			uri = iter.next();
			setAttribute(CONTEXT_URLS, uri);
		}
	}

	public void setDescription(String description) {
		setAttribute(DESCRIPTION, description);
	}

	public void setHttpParams(HttpParams httpParams) {
		setAttribute(HTTP_PARAMS, httpParams);
	}

	public void setProjectName(String projectName) {
		setAttribute(PROJECT_NAME, projectName);
	}

	public void setProjectConfig(LPAProjectConfig projectConfig) {
		setAttribute(PROJECT_CONFIG, projectConfig);
		
	}

	public LPAProjectConfig getProjectConfig() {
		return getProjectConfigAttribute(PROJECT_CONFIG);
	}

}
