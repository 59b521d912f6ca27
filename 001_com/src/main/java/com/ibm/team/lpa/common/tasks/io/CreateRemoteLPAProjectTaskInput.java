package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.List;

import unnamed.HttpContext;

/**
 * Describes the inputs of a task that creates a remote LPA project, as an AbstractTaskIO built
 * from an IExecutionContext. It carries an admin HttpContext, a list of context URLs, the LPA
 * project URI, a description and a project name. The context URLs can be changed three ways: add
 * one, clear them all, or replace the whole list.
 */
public class CreateRemoteLPAProjectTaskInput extends AbstractTaskIO {
	private static String NS;
	private static String ADMIN_CONTEXT;
	/**
	 * Key for the context URL list that addContextUrl, clearContextUrls and setContextUrls all
	 * change. Keep the three in step when changing how the list is stored.
	 */
	private static String CONTEXT_URLS;
	private static String LPA_PROJECT_URI;
	private static String DESCRIPTION;
	private static String PROJECT_NAME;

	public CreateRemoteLPAProjectTaskInput(IExecutionContext context) {
		super(null);
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.protocol cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContextAttribute(String) from the type AbstractTaskIO refers to the missing type HttpContext\n\tHttpContext cannot be resolved to a type\n");
	}

	@Override
	public void clear() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Adds a single URL to the list, where setContextUrls replaces it whole.
	 */
	public void addContextUrl(String contextUrl) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Empties only the context URL list, while clear() resets the input object as a whole.
	 */
	public void clearContextUrls() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public HttpContext getAdminHttpContext() {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContextAttribute(String) from the type AbstractTaskIO refers to the missing type HttpContext\n");
	}

	public List<String> getContextUrls() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public URI getLPAProjectUri() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getDescription() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getProjectName() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setAdminHttpContext(HttpContext adminUser) {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	public void setContextUrls(List<String> contextUrls) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setLPAProjectUri(URI projectUri) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setDescription(String description) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setProjectName(String projectName) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
