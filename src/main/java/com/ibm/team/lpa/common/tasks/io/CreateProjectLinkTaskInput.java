/*
 * Collects the inputs for linking a source project to a target project. On the source side these
 * are an admin HTTP context and a consumer registry URI; on the target side they are the catalog
 * consumer registry, catalog details, catalog services and project name, all strings, plus a link
 * type. Values go through the inherited attribute methods under keys prefixed with this class's
 * canonical name, and clear() removes all seven keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class CreateProjectLinkTaskInput extends AbstractTaskIO {
	
	/**
	 * The prefix makes every key unique to this class, so values stored for other tasks under
	 * similar names do not collide with these.
	 */
	private static final String	NS							= CreateProjectLinkTaskInput.class.getCanonicalName() + ".";
	private static final String	LINK_TYPE					= NS + "LINK_TYPE";
	/**
	 * The two source-side values are typed, as an HTTP context and a URI, while the target catalog
	 * values below are stored and read back as plain strings.
	 */
	private static final String	SOURCE_ADMIN_CONTEXT		= NS + "SOURCE_ADMIN_CONTEXT";
	private static final String	SOURCE_CONSUMER_REGISTRY_URI	= NS + "SOURCE_CONSUMER_REGISTRY_URI";
	private static final String	TARGET_CATALOG_CONSUMER_REGISTRY	= NS + "TARGET_CATALOG_CONSUMER_REGISTRY";
	private static final String	TARGET_CATALOG_DETAILS		= NS + "TARGET_CATALOG_DETAILS";
	private static final String	TARGET_CATALOG_SERVICES		= NS + "TARGET_CATALOG_SERVICES";
	private static final String	TARGET_PROJECT_NAME			= NS + "TARGET_PROJECT_NAME";
	
	public CreateProjectLinkTaskInput(IExecutionContext ctx) {
		super(ctx);
	}
	
	/**
	 * Each declared key has one removal line here; a key added without one would outlive clear().
	 */
	@Override
	public void clear() {
		removeAttribute(LINK_TYPE);
		removeAttribute(SOURCE_ADMIN_CONTEXT);
		removeAttribute(SOURCE_CONSUMER_REGISTRY_URI);
		removeAttribute(TARGET_CATALOG_CONSUMER_REGISTRY);
		removeAttribute(TARGET_CATALOG_DETAILS);
		removeAttribute(TARGET_CATALOG_SERVICES);
		removeAttribute(TARGET_PROJECT_NAME);
	}
	
	public String getLinkType() {
		return getStringAttribute(LINK_TYPE);
	}
	
	public HttpContext getSourceAdminContext() {
		return getHttpContextAttribute(SOURCE_ADMIN_CONTEXT);
	}
	
	public URI getSourceConsumerRegistryUri() {
		return getUriAttribute(SOURCE_CONSUMER_REGISTRY_URI);
	}
	
	public String getTargetCatalogConsumerRegistry() {
		return getStringAttribute(TARGET_CATALOG_CONSUMER_REGISTRY);
	}
	
	public String getTargetCatalogDetails() {
		return getStringAttribute(TARGET_CATALOG_DETAILS);
	}
	
	public String getTargetCatalogServices() {
		return getStringAttribute(TARGET_CATALOG_SERVICES);
	}
	
	public String getTargetProjectName() {
		return getStringAttribute(TARGET_PROJECT_NAME);
	}
	
	/**
	 * Any string is accepted, and no check of the link type happens at this point.
	 */
	public void setLinkType(String linkType) {
		setAttribute(LINK_TYPE, linkType);
	}
	
	public void setSourceAdminContext(HttpContext sourceAdminContext) {
		setAttribute(SOURCE_ADMIN_CONTEXT, sourceAdminContext);
	}
	
	public void setSourceConsumerRegistryUri(URI sourceConsumerRegistryUri) {
		setAttribute(SOURCE_CONSUMER_REGISTRY_URI, sourceConsumerRegistryUri);
	}
	
	public void setTargetCatalogConsumerRegistry(String targetCatalogConsumerRegistry) {
		setAttribute(TARGET_CATALOG_CONSUMER_REGISTRY, targetCatalogConsumerRegistry);
	}
	
	public void setTargetCatalogDetails(String targetCatalogDetails) {
		setAttribute(TARGET_CATALOG_DETAILS, targetCatalogDetails);
	}
	
	public void setTargetCatalogServices(String targetCatalogServices) {
		setAttribute(TARGET_CATALOG_SERVICES, targetCatalogServices);
	}
	
	public void setTargetProjectName(String targetProjectName) {
		setAttribute(TARGET_PROJECT_NAME, targetProjectName);
	}
	
}
