/*
 * Creates a project on the server and then a matching configuration resource, using the task's
 * input for name, description, contexts and role rules. It first POSTs a JSON body in which each
 * property maps to an array of type/value objects, with the configuration property left as an
 * empty array. The identifier of the created project then becomes the key of an XML configuration
 * document built from the same contexts plus any role rules, which ConfigsClient stores. The
 * project URL is written to the task output between the two requests.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.configs.internal.Config;
import com.ibm.team.lpa.app.configs.internal.ConfigsClient;
import com.ibm.team.lpa.app.tasks.io.CreateLocalLPAProjectTaskInput;
import com.ibm.team.lpa.app.tasks.io.CreateLocalLPAProjectTaskOutput;
import com.ibm.team.lpa.app.templates.internal.model.LPAProjectConfig;
import com.ibm.team.lpa.app.templates.internal.model.Role;
import com.ibm.team.lpa.app.templates.internal.model.RoleRule;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.clients.ProjectClient;
import com.ibm.team.lpa.common.rdf.Project;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.tasks.io.CreateRemoteLPAProjectTaskInput;
import com.ibm.team.lpa.common.tasks.io.CreateRemoteLPAProjectTaskOutput;
import com.ibm.team.lpa.common.util.XmlUtil;

import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs the two-step project creation and supplies the base class with its input and output types.
 */
public class CreateLPAProjectTask extends AbstractTask implements ITask {

	/**
	 * Type marker for entries whose value is plain text rather than a resource reference.
	 */
	private static final String LITERAL = "literal";
	
	private static final String TYPE = "type";
	
	/**
	 * Type marker for entries whose value is a resource reference.
	 */
	private static final String URI = "uri";

	private static final String VALUE = "value";

	@Override
	public void runTask(final IExecutionContext context) throws TaskException {
		// Input and output both read from and write to the same execution context.
		final CreateLocalLPAProjectTaskInput input = new CreateLocalLPAProjectTaskInput(context);
		final CreateLocalLPAProjectTaskOutput output = new CreateLocalLPAProjectTaskOutput(context);
		final ProjectClient projectClient = new ProjectClient();
		final ConfigsClient configsClient = new ConfigsClient();
		try {
			final HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), LpaConfiguration.getProjectFrontsideUrl(), context);
			final JSONObject postBody = new JSONObject();
			final JSONObject mainObject = new JSONObject();
			
			final JSONArray descriptionArray = new JSONArray();
			final JSONObject descriptionObject = new JSONObject();
			// Every property value is an array of type/value objects, even when it holds a single
			// entry such as the description here.
			descriptionObject.put(TYPE, LITERAL);
			descriptionObject.put(VALUE, input.getDescription());
			descriptionArray.add(descriptionObject);
			mainObject.put("http://purl.org/dc/terms/description", descriptionArray);
			
			// The configuration is published empty.
			final JSONArray configurationArray = new JSONArray();
			mainObject.put("http://galbenia.net/xmlns/foundation/lpa/1.0/configuration", configurationArray);
			
			final JSONArray typeArray = new JSONArray();
			final JSONObject typeObject = new JSONObject();
			typeObject.put(TYPE, URI);
			typeObject.put(VALUE, "http://galbenia.net/xmlns/foundation/lpa/1.0/Project");
			typeArray.add(typeObject);
			mainObject.put("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", typeArray);
			
			final JSONArray titleArray = new JSONArray();
			final JSONObject titleObject = new JSONObject();
			titleObject.put(TYPE, LITERAL);
			titleObject.put(VALUE, input.getProjectName());
			titleArray.add(titleObject);
			mainObject.put("http://purl.org/dc/terms/title", titleArray);
			
			final JSONArray contextArray = new JSONArray();
			
			// Only the map values, the containers, go into the JSON body; the keys are used later
			// as context ids in the XML document.
			for (final Map.Entry<String, String> curContext : input.getContexts().entrySet()) {
				final JSONObject contextObject = new JSONObject();
				contextObject.put(TYPE, URI);
				contextObject.put(VALUE, curContext.getValue());
				contextArray.add(contextObject);
			}
			
			mainObject.put("http://galbenia.net/xmlns/foundation/lpa/1.0/context", contextArray);
			
			postBody.put("", mainObject);
			// UTF-8 is set on the byte encoding and on the content type header, so non-ASCII
			// titles and descriptions reach the server as sent.
			final StringEntity entity = new StringEntity(postBody.toString(), "UTF-8");
			entity.setContentType("application/json;charset=UTF-8");
			entity.setContentEncoding("UTF-8");
			
			req.setEntity(entity);
			
			/*
			 * There are two steps to a publish for a new LPA Project,
			 * 1.) Perform the initial publish with an empty configuration
			 * 2.) Extract the project identifier from the newly created LPA Project and use this identifier to create 
			 *     the associated Config resource.
			 */
			final Project project = new Project(null, req);
			// The identifier is read from the project object after this call, so creation must
			// complete before the Config step, which needs that identifier.
			projectClient.createProject(project);
			final String projectId = project.getResourceName();
			final String projectUrl = LpaConfiguration.getProjectFrontsideUrl(projectId);
			// The URL is set before the Config is created, so it is already in the output even if
			// the later step fails.
			output.setProjectUrl(projectUrl);
			
			// Build the configuration document and create the Config resource.
			final Document configDoc = XmlUtil.getNewXMLDoc();
			final Element configElem = configDoc.createElementNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "configuration");
			
			// A null project config leaves the configuration with context elements only.
			final LPAProjectConfig config = input.getProjectConfig();
			final Map<String, String> contexts = input.getContexts();
			if (contexts != null) {
				for (final Map.Entry<String, String> contextEntry : contexts.entrySet()) {
					final Element contextElem = configDoc.createElement("context");
					contextElem.setAttribute("container", contextEntry.getValue());
					// The first character of each key is dropped, so a key "_abc" gives id "abc";
					// an empty key throws StringIndexOutOfBoundsException, which surfaces as a
					// TaskException.
					contextElem.setAttribute("id", contextEntry.getKey().substring(1));
					configElem.appendChild(contextElem);
				}
			}
			if (config != null) {
				// Each role rule becomes one roleRule element, with all its sourceRole children
				// before all its targetRole children.
				for (final RoleRule roleRule : config.getRoleRules()) {
					final Element roleRuleElem = configDoc.createElement("roleRule");
					for (final Role role : roleRule.getSourceRoles()) {
						final Element roleElem = configDoc.createElement("sourceRole");
						roleElem.setAttribute("context", role.getContextId());
						roleElem.setAttribute("id", role.getRoleId());
						roleRuleElem.appendChild(roleElem);
					}
					for (final Role role : roleRule.getTargetRoles()) {
						final Element roleElem = configDoc.createElement("targetRole");
						roleElem.setAttribute("context", role.getContextId());
						roleElem.setAttribute("id", role.getRoleId());
						roleRuleElem.appendChild(roleElem);
					}
					configElem.appendChild(roleRuleElem);
				}
			}
			// The root element is attached to the document only after all its children are built.
			configDoc.appendChild(configElem);
			configsClient.createConfig(Config.create(projectId, configDoc));
		} catch (final Exception e) {
			throw new TaskException(e);
		} 
	}

	/**
	 * Supplies the base class with the remote input type, while runTask builds its own local input
	 * from the context.
	 */
	@Override
	protected AbstractTaskIO getTaskInput(final IExecutionContext context) {
		return new CreateRemoteLPAProjectTaskInput(context);
	}

	/**
	 * Supplies the base class with the remote output type, while runTask writes the project URL
	 * through its own local output.
	 */
	@Override
	protected AbstractTaskIO getTaskOutput(final IExecutionContext context) {
		return new CreateRemoteLPAProjectTaskOutput(context);
	}

}
