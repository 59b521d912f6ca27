/*
 * Creates a sample by POSTing form fields to the samples form URI. The fields are the name,
 * summary and description, a fixed requirement type, a localized placeholder for the attachment
 * field, and the target and form URIs. The inherited createEntity encodes them as UTF-8, and the
 * request goes through the caller's client with the input's HTTP context and host. A 303 reply
 * means success; anything else raises a TaskException that names the sample. No task output is
 * produced.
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
 * Creates a sample
 * 
 */
public class CreateSampleTask extends AbstractTask {

	/**
	 * The client handed to the constructor and used for the form POST.
	 */
	private HttpClient fHttpClient;
	
	/**
	 * Constructor
	 * @param httpClient fully configured HttpClient to use
	 */
	public CreateSampleTask(HttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#runTask(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		// getTaskInput builds a CreateSampleTaskInput; the cast assumes getInput yields that
		// object.
		CreateSampleTaskInput input = (CreateSampleTaskInput) getInput(context);
		
		// Post the sample form data to the samples form
		HttpEntityEnclosingRequest sampleRequest = new BasicHttpEntityEnclosingRequest(HttpMethod.POST, input.getSamplesFormUri());
		
		// Prepare Sample Form Data
		Map<String, String> requestBody = new HashMap<String, String>();
		// The name and summary keys are plain, while the requirement fields use a Requirement/
		// prefix on the key.
		requestBody.put("name", input.getSampleName()); //$NON-NLS-1$
		requestBody.put("summary", input.getSampleSummary()); //$NON-NLS-1$
		requestBody.put("Requirement/description", input.getSampleDescription()); //$NON-NLS-1$
		// Default pick-list value for Requirement Type
		requestBody.put("Requirement/type", "Functional"); //$NON-NLS-1$   //$NON-NLS-2$
		// Dummy value for File Attachment field
		requestBody.put("Requirement/LPAAttachment", Messages.getString("CreateSampleTask_00"));  //$NON-NLS-1$ //$NON-NLS-2$
		// The target and form values both come from the input and go into the body, apart from the
		// samples form URI that the request is posted to.
		requestBody.put("target", input.getTargetUri()); //$NON-NLS-1$
		requestBody.put("form", input.getFormUri()); //$NON-NLS-1$
		// The map is encoded as a UTF-8 request entity by the inherited createEntity.
		sampleRequest.setEntity(createEntity(requestBody, HTTP.UTF_8));

		// The form returns 303 for success
		HttpResponse sampleResponse = HttpResponseUtil.send(
				fHttpClient, 
				sampleRequest, 
				input.getHttpContext(), 
				new HttpHost(input.getHostName(), input.getHostPort(), input.getScheme()),
				HttpStatus.SC_SEE_OTHER,
				HttpStatus.SC_BAD_REQUEST);

		// Only 303 counts as success, so a 200 or 201 reply still throws and reports the sample
		// name.
		if (HttpStatus.SC_SEE_OTHER != sampleResponse.getStatusLine().getStatusCode()) {
			throw new TaskException(new MessageFormat(Messages.getString("CreateSampleTask_ERROR_SAVE_SAMPLE_FORM")).format(new Object[]{input.getSampleName()})); //$NON-NLS-1$
		}

	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskInput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		// Reads this task's configuration by its id to supply the form URIs, the sample text and
		// the host details.
		return new CreateSampleTaskInput(context.getTaskConfiguration(getId()));
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskOutput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}

}
