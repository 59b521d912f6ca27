/*
 * Assigns a license by sending a POST to the URI taken from the input, with XML Accept and
 * Content-Type headers and no entity. The request goes through the caller's client, using the
 * input's HTTP context and a host built from its host name, port and scheme. Any final status
 * other than 200 raises a TaskException that names the license id and the licensee. getTaskOutput
 * wraps the context's stored output for this task's id in an AssignLicenseTaskOutput.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.eclipse.osgi.util.NLS;

/**
 * Assigns a license to a user.
 * 
 */
public class AssignLicenseTask extends AbstractTask {

	/**
	 * The client handed to the constructor and used for every license request.
	 */
	private HttpClient fHttpClient;

	/**
	 * Constructor
	 * 
	 * @param httpClient
	 *            the fully configured HTTP client used to send request to the server
	 */
	public AssignLicenseTask(HttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#runTask(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected void runTask(IExecutionContext context) throws TaskException {
		AssignLicenseTaskInput input = (AssignLicenseTaskInput)getInput(context);
		// Assign a license
		HttpEntityEnclosingRequest assignRequest = new BasicHttpEntityEnclosingRequest("POST", input.getUri(), HttpVersion.HTTP_1_1); //$NON-NLS-1$
		assignRequest.addHeader("Accept", "application/xml, application/xml");  //$NON-NLS-1$//$NON-NLS-2$
		assignRequest.addHeader("Content-Type", "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
		HttpResponse assignResponse = null;
		// 200 and 400 are passed to send. Whatever response send returns is checked again below,
		// so only a 200 lets the task finish.
		assignResponse = HttpResponseUtil.send(
				fHttpClient, 
				assignRequest, 
				input.getHttpContext(), 
				new HttpHost(input.getHostName(), input.getHostPort(), input.getScheme()),
				HttpStatus.SC_OK,
				HttpStatus.SC_BAD_REQUEST);
		if (HttpStatus.SC_OK != assignResponse.getStatusLine().getStatusCode()) {
			// NLS.bind fills the message placeholders in order: the license id first, then the
			// licensee name.
			throw new TaskException(NLS.bind(Messages.getString("AssignLicenseTask_ERROR_ASSIGN_LICENSE"), new Object[]{input.getLicenseId(), input.getLicenseeName()})); //$NON-NLS-1$
		}
		
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskInput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		// Reads this task's configuration by its id so the input getters below can reach the URI,
		// the host and the HTTP context.
		return new AssignLicenseTaskInput(context.getTaskConfiguration(getId()));
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskOutput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return new AssignLicenseTaskOutput(context.getTaskOutput(getId()));
	}

}
