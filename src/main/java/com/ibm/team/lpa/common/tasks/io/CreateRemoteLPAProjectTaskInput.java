/*
 * Collects the inputs for creating a remote project: an admin HTTP context, a list of context
 * URLs, a project URI, a description and a project name. The context URLs can be set whole, built
 * up one at a time with addContextUrl, or reset to an empty list. Every value sits under a key
 * prefixed with this class's canonical name, and clear() removes all five keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.protocol.HttpContext;

public class CreateRemoteLPAProjectTaskInput extends AbstractTaskIO {
	
	private static final String	NS					= CreateRemoteLPAProjectTaskInput.class.getCanonicalName() + ".";
	private static final String	ADMIN_CONTEXT		= NS + "ADMIN_CONTEXT";
	private static final String	CONTEXT_URLS		= NS + "CONTEXT_URLS";
	private static final String	LPA_PROJECT_URI		= NS + "LPA_PROJECT_URI";
	private static final String	DESCRIPTION			= NS + "DESCRIPTION";
	private static final String	PROJECT_NAME		= NS + "PROJECT_NAME";
	
	public CreateRemoteLPAProjectTaskInput(IExecutionContext ctx) {
		super(ctx);
	}
	
	@Override
	public void clear() {
		removeAttribute(ADMIN_CONTEXT);
		removeAttribute(CONTEXT_URLS);
		removeAttribute(LPA_PROJECT_URI);
		removeAttribute(DESCRIPTION);
		removeAttribute(PROJECT_NAME);
	}
	
	/**
	 * Reads the current list, starts a new ArrayList if none is stored, appends the URL and writes
	 * the list back. For example, starting from null, adding "a" and then "b" leaves ["a", "b"].
	 */
	public void addContextUrl(String contextUrl) {
		List<String> contextUrls = (List<String>) getAttribute(CONTEXT_URLS);
		if (contextUrls == null) {
			contextUrls = new ArrayList<String>();
		}
		contextUrls.add(contextUrl);
		setAttribute(CONTEXT_URLS, contextUrls);
	}
	
	/**
	 * Stores an empty list instead of removing the key as clear() does, so getContextUrls returns
	 * an empty list afterwards.
	 */
	public void clearContextUrls() {
		setAttribute(CONTEXT_URLS, new ArrayList<String>());
	}
	
	public HttpContext getAdminHttpContext() {
		return getHttpContextAttribute(ADMIN_CONTEXT);
	}
	
	/**
	 * The cast is unchecked: only the List type is checked at runtime, and a null value stays
	 * null.
	 */
	public List<String> getContextUrls() {
		return (List<String>) getAttribute(CONTEXT_URLS);
	}
	
	public URI getLPAProjectUri() {
		return getUriAttribute(LPA_PROJECT_URI);
	} 
	
	public String getDescription() {
		return getStringAttribute(DESCRIPTION);
	}
	
	public String getProjectName() {
		return getStringAttribute(PROJECT_NAME);
	}
	
	public void setAdminHttpContext(HttpContext adminHttpContext) {
		setAttribute(ADMIN_CONTEXT, adminHttpContext);
	}
	
	/**
	 * Replaces any list built up by addContextUrl with the given one.
	 */
	public void setContextUrls(List<String> contextUrls) {
		setAttribute(CONTEXT_URLS, contextUrls);
	}
	
	public void setLPAProjectUri(URI lpaProjectUri) {
		setAttribute(LPA_PROJECT_URI, lpaProjectUri);
	}
	
	public void setDescription(String description) {
		setAttribute(DESCRIPTION, description);
	}
	
	public void setProjectName(String projectName) {
		setAttribute(PROJECT_NAME, projectName);
	}
}
