/*
 * Creates a project in two steps. First it POSTs an RDF-style JSON description of the project to
 * the project service. Then it stores a matching XML configuration for the new project through the
 * configs service. The project id for the second step comes from the Location header of the first
 * response, so the order is fixed. The resulting project URL is written to the task output, and
 * any failure in either step surfaces as a TaskException.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.clients.ProjectClient;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.tasks.io.CreateRemoteLPAProjectTaskInput;
import com.ibm.team.lpa.common.tasks.io.CreateRemoteLPAProjectTaskOutput;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.lpa.configs.internal.Config;
import com.ibm.team.lpa.configs.internal.ConfigsClient;
import com.ibm.team.lpa.rdf.Project;
import com.ibm.team.lpa.tasks.io.CreateLocalLPAProjectTaskInput;
import com.ibm.team.lpa.tasks.io.CreateLocalLPAProjectTaskOutput;
import com.ibm.team.lpa.templates.internal.model.LPAProjectConfig;
import com.ibm.team.lpa.templates.internal.model.Role;
import com.ibm.team.lpa.templates.internal.model.RoleRule;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("unchecked")
public class CreateLPAProjectTask extends AbstractTask implements ITask{
	/**
	 * Keys and type tags for the value objects in the JSON body: each property maps to an array of
	 * objects, each with a type of uri or literal and a value.
	 */
	private static final String TYPE="type";
	private static final String VALUE="value";
	private static final String URI="uri";
	private static final String LITERAL="literal";
	
	public void runTask(final IExecutionContext context) throws TaskException {
		CreateLocalLPAProjectTaskInput input = new CreateLocalLPAProjectTaskInput(context);
		CreateLocalLPAProjectTaskOutput output = new CreateLocalLPAProjectTaskOutput(context);
		HttpContext httpContext = input.getHttpContext();
		HttpParams httpParams = input.getHttpParams();
		// Both clients share the HTTP parameters and context taken from the input.
		ProjectClient projectClient = new ProjectClient(httpParams,httpContext);
		ConfigsClient configsClient = new ConfigsClient(httpParams,httpContext);
		try {
			StringEntity entity;
			HttpResponse response;
			// The POST targets the project front-side URL; the same URL is reused later to build
			// the new project's URL.
			final HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), LpaParams.getProjectFrontsideUrl(httpParams), context);
			JSONObject json=new JSONObject();
			JSONObject obj=new JSONObject();
			JSONArray desc=new JSONArray();
			JSONObject descVal=new JSONObject();
			descVal.put(TYPE, LITERAL);
			descVal.put(VALUE, input.getDescription());
			desc.add(descVal);
			obj.put("http://purl.org/dc/terms/description", desc);
			
			JSONArray config=new JSONArray();
			// The configuration property is sent as an empty array; the actual configuration is
			// stored separately as XML once the project exists.
			obj.put("http://galbenia.net/xmlns/foundation/lpa/1.0/configuration", config);
			JSONArray type=new JSONArray();
			JSONObject typeVal=new JSONObject();
			typeVal.put(TYPE, URI);
			typeVal.put(VALUE, "http://galbenia.net/xmlns/foundation/lpa/1.0/Project");
			type.add(typeVal);
			obj.put("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", type);
			JSONArray title=new JSONArray();
			JSONObject titleVal=new JSONObject();
			titleVal.put(TYPE, LITERAL);
			titleVal.put(VALUE, input.getProjectName());
			title.add(titleVal);
			obj.put("http://purl.org/dc/terms/title", title);
			JSONArray contextArr=new JSONArray();
			// One uri value per context entry; only the map values are sent here, while the keys
			// are used later as context ids in the XML.
			for(Map.Entry<String,String> curContext : input.getContexts().entrySet()){
				JSONObject context1=new JSONObject();
				context1.put(TYPE, URI);
				context1.put(VALUE, curContext.getValue());
				contextArr.add(context1);
			}
			obj.put("http://galbenia.net/xmlns/foundation/lpa/1.0/context", contextArr);
			json.put("", obj);
			entity = new StringEntity(json.toString(),"UTF-8");
			entity.setContentType("application/json;charset=UTF-8");
			req.setEntity(entity);
			response = projectClient.createProject(new Project(null, req), httpParams, httpContext);
			// Only the text after the last slash is kept, e.g. a Location ending in /projects/p42
			// gives projectId p42 and a project URL of the front-side URL plus /p42.
			String location = response.getFirstHeader("Location").getValue();
			String projectId = location.substring(location.lastIndexOf("/")+1);
			String projectUrl = LpaParams.getProjectFrontsideUrl(httpParams)+"/"+projectId;
			output.setProjectUrl(projectUrl);
			
			//Creating the xml configurations doc
			Document configXML = XmlUtil.getNewXMLDoc();
			Element rootElem = configXML.createElementNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "configuration");
			LPAProjectConfig projectConfig = input.getProjectConfig();
			Map<String, String> contexts =  input.getContexts();
			if(contexts != null){
				Iterator<Map.Entry<String, String>> contextIt = contexts.entrySet().iterator();
				while(contextIt.hasNext()){
					Map.Entry<String, String> curContext = contextIt.next();
					Element contextElem = configXML.createElement("context");
					contextElem.setAttribute("container", curContext.getValue());
					// The first character of each key is dropped, so key _c1 becomes id c1; keys
					// must therefore be at least one character long.
					contextElem.setAttribute("id", curContext.getKey().substring(1));
					rootElem.appendChild(contextElem);
				}
			}
			// Each role rule becomes a roleRule element whose sourceRole and targetRole children
			// carry the role's context id and role id, with sources written before targets.
			if(projectConfig != null){
				List<RoleRule> roleRules = projectConfig.getRoleRules();
				Iterator<RoleRule> roleRulesIt = roleRules.iterator();
				while (roleRulesIt.hasNext()){
					RoleRule currRoleRule = roleRulesIt.next();
					Element roleRuleElem = configXML.createElement("roleRule");
					List<Role> sourceRoles = currRoleRule.getSourceRoles();
					Iterator<Role> sourceRolesIt = sourceRoles.iterator();
					while(sourceRolesIt.hasNext()){
						Role currRole = sourceRolesIt.next();
						Element sourceRole = configXML.createElement("sourceRole");
						sourceRole.setAttribute("context", currRole.getContextId());
						sourceRole.setAttribute("id", currRole.getRoleId());
						roleRuleElem.appendChild(sourceRole);
					}
					List<Role> targetRoles = currRoleRule.getTargetRoles();
					Iterator<Role> targetRolesIt = targetRoles.iterator();
					while(targetRolesIt.hasNext()){
						Role currRole = targetRolesIt.next();
						Element targetRole = configXML.createElement("targetRole");
						targetRole.setAttribute("context", currRole.getContextId());
						targetRole.setAttribute("id", currRole.getRoleId());
						roleRuleElem.appendChild(targetRole);
					}
					rootElem.appendChild(roleRuleElem);
				}
			}
			configXML.appendChild(rootElem);
			// The configuration is keyed by the id of the project just created, which is why it
			// can only be stored after the POST succeeds.
			configsClient.createConfig(Config.create(projectId, configXML), httpParams, httpContext);
		} catch(Exception e){
			throw new TaskException(e);
		}
		
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new CreateRemoteLPAProjectTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return new CreateRemoteLPAProjectTaskOutput(context);
	}

}
