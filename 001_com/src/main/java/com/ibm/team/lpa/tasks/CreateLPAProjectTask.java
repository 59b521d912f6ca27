/*
 * Creates a project through a form POST to the project-form URI. The form fields are JSON
 * fragments for the name, the asset-management flag and, when all five are supplied, the
 * automation connector settings. Unlike the other tasks here, it takes no client in its
 * constructor: each run builds a new DefaultHttpClient from the input's HTTP params. The fragments
 * are assembled with the inherited encloseInQuotes and buildJson helpers and encoded by
 * createEntity. A 303 reply means success; anything else raises a TaskException that names the
 * project.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HTTP;

/**
 * Creates a LPA project
 * 
 */
public class CreateLPAProjectTask extends AbstractTask implements ITask {

	/**
	 * These keys make up the fragments below. Each fragment pairs a value with the type key:
	 * either the uri key with the literal type, or the value key with a boolean type.
	 */
	private static final String TYPE = "type";  //$NON-NLS-1$
	private static final String LITERAL = "literal";  //$NON-NLS-1$
	private static final String VALUE = "value";  //$NON-NLS-1$
	private static final String URI = "uri";   //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public CreateLPAProjectTask() {
		super();
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#runTask(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		// The cast matches the CreateLocalLPAProjectTaskInput that getTaskInput builds from this
		// task's configuration.
		CreateLocalLPAProjectTaskInput input = (CreateLocalLPAProjectTaskInput) getInput(context);
		HttpEntityEnclosingRequest projectRequest = new BasicHttpEntityEnclosingRequest(
				HttpMethod.POST, input.getLPAProjectFormUri());
		projectRequest.addHeader(HttpConstants.ACCEPT_ENCODING, HttpConstants.ACCEPT_ENCODING_VALUE);
		projectRequest.addHeader(HttpConstants.ACCEPT, HttpConstants.ACCEPT_VALUE_ATOM);
		projectRequest.addHeader(HttpConstants.CONTENT_TYPE, HttpConstants.CONTENT_TYPE_XML_VALUE);
		projectRequest.addHeader(HttpConstants.ATOM_SVC_CLIENT, HttpConstants.ATOM_CLIENT_VALUE);

		// Prepare Form Data that includes name parameter and asset-mgmt-internal parameter
		Map<String, String> requestBody = new HashMap<String, String>();
	
		// The name is sent as a literal JSON value
		String jsonName = encloseInQuotes(URI) + ':' + encloseInQuotes(input.getName())
				+ ',' + encloseInQuotes(TYPE) + ':' + encloseInQuotes(LITERAL);
		
		// The jsonName fragment is the quoted URI key, a colon, the quoted project name, a comma,
		// then the quoted TYPE key, a colon and the quoted LITERAL; buildJson then wraps it.
		requestBody.put("jsonName", buildJson(jsonName)); //$NON-NLS-1$
		
		// Append internal parameter
		requestBody.put(
				"jsonProps",  //$NON-NLS-1$
				buildJson(encloseInQuotes(VALUE) + ':' + encloseInQuotes(String.valueOf(input.isAssetMgmtProject())) + ',' 
						+ encloseInQuotes(TYPE) + ':' + encloseInQuotes("boolean"))); //$NON-NLS-1$
		
		//If the LPA Project is to be created with predefined Automation Settings, then add the settings
		if(input.getRepositoryUri() != null && input.getBuildDefinitionUri() != null 
				&& input.getService() != null && input.getCrendentialsUri() != null 
				&& input.getTargetEnvironmentUri() != null) {
			
			// This block runs only when all five settings are non-null. If any one of them is
			// null, none of the five connector fields is sent. Each fragment has the same
			// uri/literal shape as jsonName.
			String jsonRepositoryUri = encloseInQuotes(URI) + ':' + encloseInQuotes(input.getRepositoryUri()) + ',' 
										+ encloseInQuotes(TYPE) + ':' + encloseInQuotes(LITERAL);
			
			String jsonBuildDefinitionUri = encloseInQuotes(URI) + ':' + encloseInQuotes(input.getBuildDefinitionUri()) + ',' 
											+ encloseInQuotes(TYPE) + ':' + encloseInQuotes(LITERAL);
					
			String jsonService = encloseInQuotes(URI) + ':' + encloseInQuotes(input.getService()) + ',' 
									+ encloseInQuotes(TYPE) + ':' + encloseInQuotes(LITERAL);
			
			String jsonCredentialsUri = encloseInQuotes(URI) + ':' + encloseInQuotes(input.getCrendentialsUri()) + ',' 
										+ encloseInQuotes(TYPE) + ':' + encloseInQuotes(LITERAL);
					
			String jsonTargetEnviromentUri = encloseInQuotes(URI) + ':' + encloseInQuotes(input.getTargetEnvironmentUri()) + ',' 
											+ encloseInQuotes(TYPE) + ':' + encloseInQuotes(LITERAL);
			
			
			// Each form key names a connector field, and each is paired with the matching fragment
			// built above.
			requestBody.put("ConfigRepository/jsonConnector", buildJson(jsonRepositoryUri)); //$NON-NLS-1$
			requestBody.put("ProjectConfigBuild/jsonConnector", buildJson(jsonBuildDefinitionUri)); //$NON-NLS-1$
			requestBody.put("DeployAgentDefinition/jsonConnector", buildJson(jsonService)); //$NON-NLS-1$
			requestBody.put("winCfgUser/jsonConnector", buildJson(jsonCredentialsUri)); //$NON-NLS-1$
			requestBody.put("ProjectConfigFile/jsonConnector", buildJson(jsonTargetEnviromentUri)); //$NON-NLS-1$
	
		}
		
	
		// The map is encoded as a UTF-8 request entity by the inherited createEntity.
		projectRequest.setEntity(createEntity(requestBody, HTTP.UTF_8));
	
		// The project area form returns 303 for success
		HttpResponse projectResponse= HttpResponseUtil.send(
				new DefaultHttpClient(input.getHttpParams()), 
				projectRequest, 
				input.getHttpContext(), 
				new HttpHost(input.getHostName(), input.getHostPort(), input.getScheme()),
				HttpStatus.SC_SEE_OTHER,
				HttpStatus.SC_BAD_REQUEST);

		// Only 303 counts as success, so even a 200 or 201 reply throws and reports the project
		// name.
		if (HttpStatus.SC_SEE_OTHER !=  projectResponse.getStatusLine().getStatusCode()) {
			throw new TaskException(new MessageFormat(Messages.getString("CreateProjectAreaTask_ERROR_CREATE_PROJECTAREA")).format(new Object[]{input.getName()})); //$NON-NLS-1$
		}

	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskInput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		// Wraps this task's configuration, found by its id, which holds the form URI, the name,
		// the flags, the optional settings and the HTTP params.
		return new CreateLocalLPAProjectTaskInput(
				context.getTaskConfiguration(getId()));
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskOutput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		// Returns null because creating the project records no output for later tasks.
		return null;
	}

}
