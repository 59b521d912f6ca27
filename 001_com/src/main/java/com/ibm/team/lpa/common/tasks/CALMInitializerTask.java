/*
 * Defines a composite task that prepares servers for tests. Its nested SetupCreateUserTask creates
 * the function-test user by posting a form to the repository's contributor admin service. The post
 * is made with the admin HttpContext taken from the task input. The base URL and the licenses to
 * grant are left to subclasses. Status 200 counts as success, and 403 or 400 are taken to mean the
 * user already exists. Input is read from the execution context through CALMInitializerTaskInput,
 * and the task produces no output object.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.CALMInitializerTaskInput;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

import unnamed.BasicNameValuePair;
import unnamed.HttpStatus;
import unnamed.NameValuePair;

public class CALMInitializerTask extends AbstractCompositeTask {

	private static final String PATH_ROOTSERVICES = "/rootservices"; //$NON-NLS-1$
	private static final String PATH_INSTALL = "/install"; //$NON-NLS-1$
	private static final String PATH_CONFIGURE = "/configure"; //$NON-NLS-1$
	private static final String PATH_CONFIGURE_STATUS = PATH_CONFIGURE+"/status"; //$NON-NLS-1$
	private static final String PATH_DEPLOY_PROCESS_DEFS = "process/templates/predefined"; //$NON-NLS-1$

	private static final String DOORS_RP = "DOORS RP"; //$NON-NLS-1$
	private static final String DOORS_RP_FRONTING_APP = "DOORS RP Fronting App"; //$NON-NLS-1$
	private static final String DOORS_RP_JTS = "DOORS RP JTS"; //$NON-NLS-1$
	private static final String RTC = "RTC";
	private static final String RQM = "RQM";
	private static final String RRS_DAEMON = "rrs-daemon";

	
	public CALMInitializerTask(HttpClient httpClient) {
		super();
	}

	private abstract class SetupCreateUserTask implements ITask {
		private static final String PATH_CONTRIBUTOR_SERVICE = "/service/com.ibm.team.repository.service.internal.IAdminRestService/contributor"; //$NON-NLS-1$

		public void run(IExecutionContext context) throws TaskException {
			CALMInitializerTaskInput input = (CALMInitializerTaskInput) getTaskInput(context);
			// The user is created as the function test user
			String id = TestUser.FTEST.getId();
			
			// The identity hash of the admin HttpContext goes into both the description and the
			// last name. The created user therefore records which context instance made it.
			String longDescription = "Creating Admin user for " + getBaseUrl(context) + " from HttpContext."+System.identityHashCode(input.getAdminHttpContext()); //$NON-NLS-1$ //$NON-NLS-2$
			context.logMsg(Messages.bind(Messages.CATC_creating_user, id, longDescription));
			String emailAddress = TestUser.FTEST.getEmailAddress();
			String firstName = "Calminitialized"; //$NON-NLS-1$
			String lastName = "From HttpContext #" + System.identityHashCode(input.getAdminHttpContext()); //$NON-NLS-1$
			Set<String> licenses = getLicenses(context);
			
			// Always sends these five fields. The list is kept mutable so that licenses can be
			// appended to it.
			List<NameValuePair> params = new ArrayList<NameValuePair>(
					Arrays.asList((NameValuePair)new BasicNameValuePair("userId", id), //$NON-NLS-1$
				                  (NameValuePair)new BasicNameValuePair("longDescription", longDescription), //$NON-NLS-1$
				                  (NameValuePair)new BasicNameValuePair("emailAddress", emailAddress), //$NON-NLS-1$
				                  (NameValuePair)new BasicNameValuePair("firstName", firstName), //$NON-NLS-1$
				                  (NameValuePair)new BasicNameValuePair("lastName", lastName))); //$NON-NLS-1$
			// Each license adds another "licenses" field with the same name. An empty set adds
			// none.
			for (String license : licenses) {
				params.add(new BasicNameValuePair("licenses", license)); //$NON-NLS-1$
			}
			HttpPost setupCreateUserTask = new HttpPost(getBaseUrl(context) + PATH_CONTRIBUTOR_SERVICE);
			try {
				setupCreateUserTask.setEntity(new UrlEncodedFormEntity(params));
			} catch (UnsupportedEncodingException e) {
				throw new TaskException(CANNOT_CREATE_REQ, e);
			}
			
			// For 403 or 400, the "already exists" message is logged and control falls through to
			// the success message. 200 logs success only, and every other status throws a
			// TaskException.
			switch (execute(setupCreateUserTask, input.getAdminHttpContext())) {
			/*
			 * Forbidden and bad request are treated as an already existing user
			 * and count as success.
			 */
			case HttpStatus.SC_FORBIDDEN:
			case HttpStatus.SC_BAD_REQUEST:
				context.logMsg(Messages.bind(Messages.CATC_user_already_exists, id));
				// falls through
			case HttpURLConnection.HTTP_OK:
				context.logMsg(Messages.bind(Messages.CATC_created_user_successfully, id, longDescription));
				break;
			default:
				throw new TaskException(CANNOT_CREATE_REQ, Messages.bind(Messages.CATR_failed_to_create_user, id, longDescription));
			}
		}

		protected abstract String getBaseUrl(IExecutionContext context);

		protected abstract Set<String> getLicenses(IExecutionContext context);
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		// Each call returns a new input object over the same context, so values persist only as
		// context attributes.
		return new CALMInitializerTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		// This task exposes no output object.
		return null;
	}

}
