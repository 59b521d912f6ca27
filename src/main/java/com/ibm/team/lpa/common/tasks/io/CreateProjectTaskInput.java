/*
 * Gathers the inputs for creating a project: an HTTP context, a set of member strings, process id,
 * template id and locale, the project areas collection URI, and the project's description, name,
 * summary and visibility. Each value is kept under its own prefixed key through the inherited
 * attribute methods. clear() removes all ten keys, so any new key must be added there as well.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.Set;

import org.apache.http.protocol.HttpContext;

public class CreateProjectTaskInput extends AbstractTaskIO {
	
	/**
	 * Prefixing with the canonical class name keeps, for example, PROJECT_NAME here apart from the
	 * PROJECT_NAME key in the remote project input class.
	 */
	private static final String	NS								= CreateProjectTaskInput.class.getCanonicalName() + ".";
	private static final String	HTTP_CONTEXT					= NS + "HTTP_CONTEXT";
	private static final String	MEMBERS						= NS + "MEMBERS";
	private static final String	PROCESS_LOCALE				= NS + "PROCESS_LOCALE";
	private static final String	PROCESS_ID					= NS + "PROCESS_ID";
	private static final String	PROJECT_TEMPLATE_ID				= NS + "PROJECT_TEMPLATE_ID";
	private static final String	PROJECT_AREAS_COLLECTION_URI	= NS + "PROJECT_AREAS_COLLECTION_URI";
	private static final String	PROJECT_DESCRIPTION			= NS + "PROJECT_DESCRIPTION";
	private static final String	PROJECT_NAME					= NS + "PROJECT_NAME";
	private static final String	PROJECT_SUMMARY				= NS + "PROJECT_SUMMARY";
	private static final String	VISIBILITY					= NS + "VISIBILITY";
	
	public CreateProjectTaskInput(IExecutionContext ctx) {
		super(ctx);
	}
	
	/**
	 * The removals follow a different order from the declarations, but all ten declared keys
	 * appear. When adding a key, check it against the declaration list rather than by position.
	 */
	@Override
	public void clear() {
		removeAttribute(HTTP_CONTEXT);
		removeAttribute(MEMBERS);
		removeAttribute(PROCESS_ID);
		removeAttribute(PROJECT_TEMPLATE_ID);
		removeAttribute(PROCESS_LOCALE);
		removeAttribute(PROJECT_AREAS_COLLECTION_URI);
		removeAttribute(PROJECT_DESCRIPTION);
		removeAttribute(PROJECT_NAME);
		removeAttribute(PROJECT_SUMMARY);
		removeAttribute(VISIBILITY);
	}
	
	public HttpContext getHttpContext() {
		return getHttpContextAttribute(HTTP_CONTEXT);
	}
	
	/**
	 * Unchecked cast: only the Set type is verified at runtime, not that the elements are Strings.
	 */
	public Set<String> getMembers() {
		return (Set<String>) getAttribute(MEMBERS);
	}
	
	public String getProcessId() {
		return getStringAttribute(PROCESS_ID);
	}
	
	public String getProjectTemplateId() {
		return getStringAttribute(PROJECT_TEMPLATE_ID);
	}
	
	public String getProcessLocale() {
		return getStringAttribute(PROCESS_LOCALE);
	}
	
	/**
	 * This is the only URI-typed value here; all the other values except the context and the
	 * members are strings.
	 */
	public URI getProjectAreasCollectionUri() {
		return getUriAttribute(PROJECT_AREAS_COLLECTION_URI);
	}
	
	public String getProjectDescription() {
		return getStringAttribute(PROJECT_DESCRIPTION);
	}
	
	public String getProjectName() {
		return getStringAttribute(PROJECT_NAME);
	}
	
	public String getProjectSummary() {
		return getStringAttribute(PROJECT_SUMMARY);
	}
	
	/**
	 * Visibility is a free string, and this class does no check on its value.
	 */
	public String getVisibility() {
		return getStringAttribute(VISIBILITY);
	}
	
	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}
	
	public void setMembers(Set<String> members) {
		setAttribute(MEMBERS, members);
	}
	
	/**
	 * The parameter is named processUuid, but the value goes under PROCESS_ID, which getProcessId
	 * reads.
	 */
	public void setProcessId(String processUuid) {
		setAttribute(PROCESS_ID, processUuid);
	}
	
	public void setProjectTemplateId(String projectTemplateId) {
		setAttribute(PROJECT_TEMPLATE_ID, projectTemplateId);
	}
	
	public void setProcessLocale(String processLocale) {
		setAttribute(PROCESS_LOCALE, processLocale);
	}
	
	public void setProjectAreasCollectionUri(URI projectAreasCollectionUri) {
		setAttribute(PROJECT_AREAS_COLLECTION_URI, projectAreasCollectionUri);
	}
	
	public void setProjectDescription(String projectDescription) {
		setAttribute(PROJECT_DESCRIPTION, projectDescription);
	}
	
	public void setProjectName(String projectName) {
		setAttribute(PROJECT_NAME, projectName);
	}
	
	public void setProjectSummary(String projectSummary) {
		setAttribute(PROJECT_SUMMARY, projectSummary);
	}
	
	public void setVisibility(String visibility) {
		setAttribute(VISIBILITY, visibility);
	}
}
