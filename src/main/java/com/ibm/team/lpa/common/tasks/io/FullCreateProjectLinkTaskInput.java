/*
 * Carries the inputs for a full create-project-link task: an HTTP context, a link type, and for
 * each of a source and a target side a project name, a domain and a root services URI. Every value
 * is stored as an attribute of the AbstractTaskIO base under a key prefixed with this class's
 * canonical name, read back through typed helpers and removed by clear().
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class FullCreateProjectLinkTaskInput extends AbstractTaskIO {

	private static final String NS = FullCreateProjectLinkTaskInput.class.getCanonicalName() + ".";
	private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT";
	private static final String LINK_TYPE = NS + "LINK_TYPE";
	/**
	 * Source and target fields come in matched pairs with their own keys, so a value set through a
	 * source setter is only visible through the matching source getter.
	 */
	private static final String SOURCE_PROJECT_NAME = NS + "SOURCE_PROJECT_NAME";
	private static final String TARGET_PROJECT_NAME = NS + "TARGET_PROJECT_NAME";
	private static final String SOURCE_ROOT_SERVICES_URI = NS + "SOURCE_ROOT_SERVICES_URI";
	private static final String TARGET_ROOT_SERVICES_URI = NS + "TARGET_ROOT_SERVICES_URI";
	private static final String SOURCE_DOMAIN = NS + "SOURCE_DOMAIN";
	private static final String TARGET_DOMAIN = NS + "TARGET_DOMAIN";

	public FullCreateProjectLinkTaskInput(IExecutionContext context) {
		super(context);
	}

	/**
	 * Removes all eight keys, covering both the source and the target set.
	 */
	@Override
	public void clear() {
		removeAttribute(HTTP_CONTEXT);
		removeAttribute(LINK_TYPE);
		removeAttribute(SOURCE_PROJECT_NAME);
		removeAttribute(TARGET_PROJECT_NAME);
		removeAttribute(SOURCE_ROOT_SERVICES_URI);
		removeAttribute(TARGET_ROOT_SERVICES_URI);
		removeAttribute(SOURCE_DOMAIN);
		removeAttribute(TARGET_DOMAIN);
	}

	public HttpContext getHttpContext() {
		return getHttpContextAttribute(HTTP_CONTEXT);
	}

	public String getLinkType() {
		return getStringAttribute(LINK_TYPE);
	}

	public String getSourceProjectName() {
		return getStringAttribute(SOURCE_PROJECT_NAME);
	}

	public String getTargetProjectName() {
		return getStringAttribute(TARGET_PROJECT_NAME);
	}

	public String getTargetDomain() {
		return getStringAttribute(TARGET_DOMAIN);
	}

	public String getSourceDomain() {
		return getStringAttribute(SOURCE_DOMAIN);
	}

	/**
	 * The root services locations are held as URI objects, unlike the domains and project names,
	 * which are plain Strings.
	 */
	public URI getSourceRootServicesUri() {
		return getUriAttribute(SOURCE_ROOT_SERVICES_URI);
	}

	public URI getTargetRootServicesUri() {
		return getUriAttribute(TARGET_ROOT_SERVICES_URI);
	}

	public void setHttpContext(HttpContext httpContext) {
		setAttribute(HTTP_CONTEXT, httpContext);
	}

	public void setLinkType(String linkType) {
		setAttribute(LINK_TYPE, linkType);
	}

	/**
	 * The source and target project-name setters share the parameter name projectName; only the
	 * method name decides which key is written.
	 */
	public void setSourceProjectName(String projectName) {
		setAttribute(SOURCE_PROJECT_NAME, projectName);
	}

	public void setTargetProjectName(String projectName) {
		setAttribute(TARGET_PROJECT_NAME, projectName);
	}

	public void setTargetDomain(String domain) {
		setAttribute(TARGET_DOMAIN, domain);
	}

	public void setSourceDomain(String domain) {
		setAttribute(SOURCE_DOMAIN, domain);
	}

	public void setSourceRootServicesUri(URI sourceRootServicesUri) {
		setAttribute(SOURCE_ROOT_SERVICES_URI, sourceRootServicesUri);
	}

	public void setTargetRootServicesUri(URI targetRootServicesUri) {
		setAttribute(TARGET_ROOT_SERVICES_URI, targetRootServicesUri);
	}
	

}
