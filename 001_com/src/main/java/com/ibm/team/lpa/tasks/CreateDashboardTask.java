/*
 * Creates a dashboard by POSTing three form fields to the project URI taken from the input: name,
 * summary and a fixed owning application. The inherited createEntity encodes the fields as UTF-8.
 * The request goes through the caller's client with the input's HTTP context and host. Any status
 * other than 201 Created raises a TaskException that names the dashboard. The task produces no
 * output object.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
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
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HTTP;

/**
 * Creates a dashboard
 * 
 */
public class CreateDashboardTask extends AbstractTask {

	private HttpClient fHttpClient;
	/**
	 * Sent as the application field of every dashboard request, because the input supplies no
	 * owning application.
	 */
	private static final String DEFAULT_OWNING_APPLICATION_VALUE = "none"; //$NON-NLS-1$
	
	/**
	 * Constructor
	 * @param httpClient fully configured HttpClient to use
	 */
	public CreateDashboardTask(HttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#runTask(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		CreateDashboardTaskInput input = (CreateDashboardTaskInput)getInput(context);
		// The dashboard is created by posting straight to the project URI rather than to a
		// separate form URI.
		HttpEntityEnclosingRequest dashboardRequest = new BasicHttpEntityEnclosingRequest(HttpMethod.POST, input.getProjectUri());

		// Prepare Create Dashboard HTTP post request
		Map<String, String> requestBody = new HashMap<String, String>();
		requestBody.put("name", input.getDashboardName()); //$NON-NLS-1$
		requestBody.put("summary", input.getDashboardSummary()); //$NON-NLS-1$
		// Append default owning application
		requestBody.put("application", DEFAULT_OWNING_APPLICATION_VALUE); //$NON-NLS-1$
		// The map is encoded as a UTF-8 request entity by the inherited createEntity before
		// sending.
		dashboardRequest.setEntity(createEntity(requestBody, HTTP.UTF_8));
		HttpResponse dashboardResponse= HttpResponseUtil.send(
				fHttpClient, 
				dashboardRequest, 
				input.getHttpContext(), 
				new HttpHost(input.getHostName(), input.getHostPort(), input.getScheme()),
				HttpStatus.SC_CREATED,
				HttpStatus.SC_BAD_REQUEST);

		// Only 201 counts as success, so a 200 or a 303 reply still throws and the dashboard name
		// is reported.
		if (HttpStatus.SC_CREATED != dashboardResponse.getStatusLine().getStatusCode()) {
			throw new TaskException(new MessageFormat(Messages.getString("CreateDashboardTask_ERROR_CREATE_DASHBOARD")).format(new Object[]{input.getDashboardName()})); //$NON-NLS-1$
		}

	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskInput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new CreateDashboardTaskInput(context.getTaskConfiguration(getId()));
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskOutput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		// Returns null because this task records nothing for later tasks to read.
		return null;
	}

}
