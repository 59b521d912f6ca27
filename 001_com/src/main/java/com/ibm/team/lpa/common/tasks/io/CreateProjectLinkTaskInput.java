/*
 * Describes the inputs of a project-link task as an AbstractTaskIO built from an
 * IExecutionContext. The source side is an admin HttpContext and a consumer registry URI. The
 * target side is a project name plus three catalog strings: consumer registry, details and
 * services. The link type is a String. Every value has a getter and a setter.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class CreateProjectLinkTaskInput extends AbstractTaskIO {
	/**
	 * Static key fields shared by all instances, named after the source and target properties
	 * below.
	 */
	private static String NS;
	private static String LINK_TYPE;
	private static String SOURCE_ADMIN_CONTEXT;
	private static String SOURCE_CONSUMER_REGISTRY_URI;
	private static String TARGET_CATALOG_CONSUMER_REGISTRY;
	private static String TARGET_CATALOG_DETAILS;
	private static String TARGET_CATALOG_SERVICES;
	private static String TARGET_PROJECT_NAME;

	public CreateProjectLinkTaskInput(IExecutionContext context) {
		super(null);
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.protocol cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContextAttribute(String) from the type AbstractTaskIO refers to the missing type HttpContext\n\tHttpContext cannot be resolved to a type\n");
	}

	@Override
	public void clear() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getLinkType() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public HttpContext getSourceAdminContext() {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContextAttribute(String) from the type AbstractTaskIO refers to the missing type HttpContext\n");
	}

	/**
	 * On the source side the consumer registry is a URI, while the target catalog values below are
	 * plain Strings. Converting between the two is left to callers.
	 */
	public URI getSourceConsumerRegistryUri() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getTargetCatalogConsumerRegistry() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getTargetCatalogDetails() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getTargetCatalogServices() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getTargetProjectName() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setLinkType(String linkType) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSourceAdminContext(HttpContext sourceAdminContext) {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	public void setSourceConsumerRegistryUri(URI consumerRegistryURI) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setTargetCatalogConsumerRegistry(String catalog) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setTargetCatalogDetails(String details) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setTargetCatalogServices(String services) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setTargetProjectName(String projectName) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
