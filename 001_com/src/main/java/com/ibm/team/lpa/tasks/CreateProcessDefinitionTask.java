/*
 * Uploads a process definition by streaming a local file as the body of a POST to the
 * process-definitions URI from the input. The file path comes from the input; if the file cannot
 * be opened, a TaskException carries its absolute path and the cause. The request goes through the
 * caller's client with the input's HTTP context and host. The reply must be 201 Created; otherwise
 * the exception reports both the path and the status actually received. No task output is
 * produced.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;

/**
 * Upload a process definition to a Team Concert server
 * 
 */
public class CreateProcessDefinitionTask extends AbstractTask {

	/**
	 * The client handed to the constructor and used for the upload.
	 */
	private HttpClient fHttpClient;
	/**
	 * Constructor
	 * @param httpClient fully configured HttpClient to use
	 */
	public CreateProcessDefinitionTask(HttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#runTask(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected void runTask(IExecutionContext context) throws TaskException {
		CreateProcessDefinitionTaskInput input = (CreateProcessDefinitionTaskInput)getInput(context);

		HttpEntityEnclosingRequest createProcessDefRequest = null;

		createProcessDefRequest = new BasicHttpEntityEnclosingRequest(HttpMethod.POST, input.getProcessDefinitionsURI());

		// Prepare Process Definition XML for entity
		File processDefinitionFile = new File(input.getProcessDefinitionLocation());
		InputStream processDefinitionXML = null;
		try {
			// The file is opened before any request is sent. A FileNotFoundException covers a
			// missing path, a directory, or a file that cannot be read, and it becomes a
			// TaskException with the absolute path.
			processDefinitionXML = new FileInputStream(processDefinitionFile);
		} catch (FileNotFoundException e1) {
			throw new TaskException(new MessageFormat(Messages.getString("CreateProcessDefinitionTask_ERROR_OPEN_PROCESS_DEFINITION_FILE")).format(new Object[]{processDefinitionFile.getAbsolutePath()}), e1); //$NON-NLS-1$
		}

		// The entity declares the length File.length returns at this moment, so the file must keep
		// that size until the stream has been sent.
		createProcessDefRequest.setEntity(new InputStreamEntity(processDefinitionXML, processDefinitionFile.length()));

		// 201 and 400 are passed to send; the returned status is still checked below.
		HttpResponse createProcessDefResponse = HttpResponseUtil.send(
				fHttpClient, 
				createProcessDefRequest, 
				input.getHttpContext(), 
				new HttpHost(input.getHostName(), input.getHostPort(), input.getScheme()),
				HttpStatus.SC_CREATED,
				HttpStatus.SC_BAD_REQUEST);

		if (HttpStatus.SC_CREATED != createProcessDefResponse.getStatusLine().getStatusCode()) {
			// Besides the file path, the message carries the received status as an Integer, for
			// example 409 after a rejected upload.
			throw new TaskException(new MessageFormat(Messages.getString("CreateProcessDefinitionTask_ERROR_CREATE_PROCESS_DEFINITION")).format(new Object[]{processDefinitionFile.getAbsolutePath(), Integer.valueOf(createProcessDefResponse.getStatusLine().getStatusCode())})); //$NON-NLS-1$
		}

	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskInput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		// Builds the input from this task's configuration, found by its id, which supplies the
		// file location and the target URI.
		return new CreateProcessDefinitionTaskInput(context.getTaskConfiguration(getId()));
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskOutput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}

}
