package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.Set;

import unnamed.HttpContext;

/**
 * Describes the inputs of a create-project task as an AbstractTaskIO built from an
 * IExecutionContext. It holds an HttpContext for the requests, the URI of the project areas
 * collection, and the project's name, summary, description and visibility. It also holds a process
 * id, template id and process locale, and a Set of members. Each value has a paired getter and
 * setter. Unlike the other inputs, the HTTP context here is not named as an admin one.
 */
public class CreateProjectTaskInput extends AbstractTaskIO {
	private static String NS;
	
	/**
	 * The key fields are static and shared by every instance. HTTP_CONTEXT stands where the
	 * sibling classes use ADMIN_CONTEXT.
	 */
	private static String HTTP_CONTEXT;
	private static String MEMBERS;
	private static String PROCESS_LOCALE;
	private static String PROCESS_ID;
	private static String PROJECT_TEMPLATE_ID;
	private static String PROJECT_AREAS_COLLECTION_URI;
	private static String PROJECT_DESCRIPTION;
	private static String PROJECT_NAME;
	private static String PROJECT_SUMMARY;
	private static String VISIBILITY;

	public CreateProjectTaskInput(IExecutionContext context) {
		super(null);
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.protocol cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContextAttribute(String) from the type AbstractTaskIO refers to the missing type HttpContext\n\tHttpContext cannot be resolved to a type\n");
	}

	@Override
	public void clear() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public HttpContext getHttpContext() {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContextAttribute(String) from the type AbstractTaskIO refers to the missing type HttpContext\n");
	}

	/**
	 * Members are a Set, so the same member given twice counts once.
	 */
	public Set<String> getMembers() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getProcessId() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getProjectTemplateId() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getProcessLocale() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public URI getProjectAreasCollectionUri() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getProjectDescription() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getProjectName() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getProjectSummary() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Visibility is a free-form String with no shown set of allowed values.
	 */
	public String getVisibility() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setHttpContext(HttpContext context) {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	public void setMembers(Set<String> members) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setProcessId(String processUuid) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setProjectTemplateId(String projectTemplateUuid) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setProcessLocale(String locale) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setProjectAreasCollectionUri(URI projectAreasCollectionUri) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setProjectDescription(String description) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setProjectName(String projectName) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setProjectSummary(String summary) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setVisibility(String visibility) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
