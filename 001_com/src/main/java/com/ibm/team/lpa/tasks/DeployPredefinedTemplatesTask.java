/*
 * The constructor keeps the given TemplateClient in a final field. getTaskInput wraps the
 * execution context in a new DeployPredefinedTemplatesTaskInput on each call. getTaskOutput
 * returns null, so the task supplies no output object. Three string constants hold a templates
 * path prefix and the .xml and .properties suffixes.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.DeployPredefinedTemplatesTaskInput;
import com.ibm.team.lpa.templates.internal.TemplateClient;

import org.apache.http.client.HttpClient;

/**
 * A client task that deploys the predefined templates.
 */
public class DeployPredefinedTemplatesTask extends AbstractTask {
	
	/**
	 * Final, so it is set once in the constructor and never reassigned; the constructor does no
	 * null check, so it holds whatever reference the caller passed.
	 */
	private final TemplateClient fTemplateClient;
	/**
	 * Starts and ends with a slash, so text added directly after it falls inside the templates
	 * path segment without a separator of its own.
	 */
	private static final String TEMPLATE_PREFIX = "/templates/";
	/**
	 * The suffix includes its leading dot, so adding it to a bare name such as base gives
	 * base.xml.
	 */
	private static final String XML_SUFFIX = ".xml";
	/**
	 * Same form as the XML suffix: base plus this constant gives base.properties.
	 */
	private static final String PROPERTIES_SUFFIX = ".properties";
	
	public DeployPredefinedTemplatesTask(HttpClient httpClient, TemplateClient templateClient) {
		// A final field may only be assigned in a constructor or initializer, so this is the
		// single place the template client is set.
		fTemplateClient = templateClient;
	}
   
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void runTask(IExecutionContext context) throws TaskException {
		throw new Error("Unresolved compilation problems: \n\tThe method getHttpParams() from the type DeployPredefinedTemplatesTaskInput refers to the missing type HttpParams\n\tThe method getHttpContext() from the type DeployPredefinedTemplatesTaskInput refers to the missing type HttpContext\n\tThe method getHttpParams() from the type DeployPredefinedTemplatesTaskInput refers to the missing type HttpParams\n\tThe method getHttpContext() from the type DeployPredefinedTemplatesTaskInput refers to the missing type HttpContext\n");
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		// Builds a new input object around the context on every call; nothing is cached between
		// calls.
		return new DeployPredefinedTemplatesTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		// Returns null, so any code that calls this hook for this task has to accept a null
		// result.
		return null;
	}

}
