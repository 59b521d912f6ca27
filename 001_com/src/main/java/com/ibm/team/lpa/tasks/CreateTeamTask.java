/*
 * Creates a team by POSTing form fields to the form URI from the input. The fields are name,
 * summary, description, the project area URI, a hand-built member string and the parent process
 * area. The member string gets one add entry per member and one per admin; admin entries also
 * carry an itemId equal to ROLE_PROCESS_ADMINISTRATOR. The request goes through the caller's
 * client with the input's HTTP context and host. A 303 reply means success; anything else raises a
 * TaskException that names the team.
 */
package com.ibm.team.lpa.tasks;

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
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HTTP;

/**
 * Creates a team
 * 
 */
public class CreateTeamTask extends AbstractTask implements ITask {

	/**
	 * These keys name the form fields and the keys used inside the JSON fragments built in
	 * runTask.
	 */
	private static final String NEW = "new";  //$NON-NLS-1$
	private static final String ADD = "add";  //$NON-NLS-1$
	private static final String TYPE = "type";  //$NON-NLS-1$
	private static final String NAME = "name";  //$NON-NLS-1$
	private static final String SUMMARY = "summary";  //$NON-NLS-1$
	private static final String DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String PROJECT_AREA = "projectArea";  //$NON-NLS-1$
	private static final String JSON_MEMBERS = "jsonMembers";  //$NON-NLS-1$
	private static final String JSON_ADMINS = "jsonAdmins";  //$NON-NLS-1$
	private static final String ITEM_ID = "itemId";  //$NON-NLS-1$
	private static final String JSON_PARENT_PROCESS_AREA = "jsonParentProcessArea";  //$NON-NLS-1$
	/**
	 * The client handed to the constructor and used for the team form POST.
	 */
	private HttpClient fHttpClient;

	/**
	 * Constructor
	 * @param httpClient fully configured HttpClient to use
	 */
	public CreateTeamTask(HttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#runTask(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		CreateTeamTaskInput input = (CreateTeamTaskInput)getInput(context);

		HttpEntityEnclosingRequest teamRequest = new BasicHttpEntityEnclosingRequest(HttpMethod.POST, input.getFormUri());

		// Prepare Team form data XML for entity
		Map<String, String> requestBody = new HashMap<String, String>();
		requestBody.put(NAME, input.getName());
		requestBody.put(SUMMARY, input.getSummary());
		requestBody.put(DESCRIPTION, input.getDescription());
		requestBody.put(PROJECT_AREA, input.getProjectAreaUri());

		// The string starts with "{" so that, when both lists are empty, the trailing-comma check
		// below sees '{', leaves it alone, and the field becomes "{}".
		String jsonMembers = "{"; //$NON-NLS-1$
		// Each member appends the quoted ADD key, a colon, the quoted bracketed uri/literal pair
		// and a comma. With two members and one admin, three entries and three commas are written
		// before the last comma is cut.
		for (String member : input.getMembersUriList()) {
			jsonMembers += encloseInQuotes(ADD) + ':' + 
					encloseInQuotes(new StringBuilder()
					.append('[')
					.append(encloseInQuotes(URI)).append(':').append(encloseInQuotes(member)).append(',')
					.append(encloseInQuotes(TYPE)).append(':').append(encloseInQuotes(LITERAL))
					.append(']').toString()
	        ) + ',';

		}
		// Admin entries repeat the member layout and add an itemId pair. A user who appears in
		// both lists therefore gets two add entries.
		for (String admin : input.getAdminsUriList()) {
			jsonMembers += encloseInQuotes(ADD) + ':' + 
					encloseInQuotes(new StringBuilder()
					.append('[')
					.append(encloseInQuotes(URI)).append(':').append(encloseInQuotes(admin)).append(',')
					.append(encloseInQuotes(TYPE)).append(':').append(encloseInQuotes(LITERAL)).append(',')
					.append(encloseInQuotes(ITEM_ID)).append(':').append(encloseInQuotes(ROLE_PROCESS_ADMINISTRATOR))
					.append(']').toString()
	        ) + ',';
		}
		// Drop the trailing separator, if any entry was added
		if (jsonMembers.charAt(jsonMembers.length() - 1) == ',') {
			// Only the single final comma is removed; commas between entries stay as separators.
			jsonMembers = jsonMembers.substring(0, jsonMembers.length()-1);
		}
		jsonMembers += '}';
		requestBody.put(JSON_MEMBERS, jsonMembers);
		// The parent process area URI is quoted and then wrapped by buildJson, unlike jsonMembers,
		// which is assembled entirely here.
		requestBody.put(JSON_PARENT_PROCESS_AREA, buildJson(encloseInQuotes(input.getParentProcessAreaUri())));

		teamRequest.setEntity(createEntity(requestBody, HTTP.UTF_8));

		HttpResponse teamResponse = HttpResponseUtil.send(
				fHttpClient, 
				teamRequest, 
				input.getHttpContext(),
				new HttpHost(input.getHostName(), input.getHostPort(), input.getScheme()),
				HttpStatus.SC_SEE_OTHER,
				HttpStatus.SC_BAD_REQUEST);

		// Only 303 counts as success; any other status throws and reports the team name.
		if (HttpStatus.SC_SEE_OTHER != teamResponse.getStatusLine().getStatusCode()) {
			throw new TaskException(new MessageFormat(Messages.getString("CreateTeamTask_ERROR_SAVE_TEAM_WIDGET")).format(new Object[]{input.getName()})); //$NON-NLS-1$
		}

	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskInput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		// Wraps this task's configuration, found by its id, which supplies the names, the URIs and
		// the member and admin lists.
		return new CreateTeamTaskInput(context.getTaskConfiguration(getId()));
	}

	/**
	 * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskOutput(com.ibm.team.lpa.automation.IExecutionContext)
	 */
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}

}
