/*
 * Builds a composite task that registers an OAuth consumer on a target server and then creates a
 * friend entry on a source server that uses that consumer. Steps are added in pairs: an anonymous
 * adapter that reads earlier results and fills the next task's input, then the real task. All
 * inputs and outputs are wrappers over the shared IExecutionContext, so a value written through
 * one wrapper is read back by a fresh wrapper elsewhere. Each adapter therefore relies on the
 * steps added before it having already run, in the order they were added.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.CreateFriendTaskInput;
import com.ibm.team.lpa.common.tasks.io.FullCreateFriendTaskInput;
import com.ibm.team.lpa.common.tasks.io.FullCreateFriendTaskOutput;
import com.ibm.team.lpa.common.tasks.io.GenerateConsumerSecretTaskInput;
import com.ibm.team.lpa.common.tasks.io.GenerateConsumerSecretTaskOutput;
import com.ibm.team.lpa.common.tasks.io.RegisterConsumerTaskInput;
import com.ibm.team.lpa.common.tasks.io.RegisterConsumerTaskOutput;
import com.ibm.team.lpa.common.tasks.io.SetConsumerTrustedTaskInput;
import com.ibm.team.lpa.common.util.RequestUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class FullCreateFriendTask extends AbstractCompositeTask {

	private static final String PATH_GENERATE_NEW_SECRET = "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/generateNewSecret";
	private static final String PATH_NEW_FRIEND = "service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/newFriend";
	private static final String PATH_REGISTER_NEW_CONSUMER = "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/registerNewConsumer";
	private static final String PATH_SET_CONSUMER_TRUSTED = "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted";

	public FullCreateFriendTask() {
		super();

		// Points the secret generator at the target server; the input wrapper is then dropped
		// because its values live in the context, where GenerateConsumerSecretTask builds its own
		// wrapper to read them.
		addTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				FullCreateFriendTaskInput parentInput = new FullCreateFriendTaskInput(
						context);

				GenerateConsumerSecretTaskInput input = new GenerateConsumerSecretTaskInput(
						context);
				try {
					input.setGenerateSecretUri(new URI(RequestUtil
							.ensureTrailingSlash(parentInput.getTargetBaseUrl())
							+ PATH_GENERATE_NEW_SECRET));
				} catch (URISyntaxException e) {
					throw new TaskException(e);
				}
			}
		});

		addTask(new GenerateConsumerSecretTask());

		// Copies the generated secret into this composite's own output, then prepares registration
		// of a consumer under that secret on the same target server.
		addTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				GenerateConsumerSecretTaskOutput output = new GenerateConsumerSecretTaskOutput(
						context);
				FullCreateFriendTaskOutput parentOutput = new FullCreateFriendTaskOutput(
						context);
				parentOutput.setConsumerSecret(output.getConsumerSecret());

				FullCreateFriendTaskInput parentInput = new FullCreateFriendTaskInput(
						context);
				RegisterConsumerTaskInput input = new RegisterConsumerTaskInput(
						context);
				input.setConsumerName(parentInput.getConsumerName());
				input.setConsumerSecret(output.getConsumerSecret());

				String preauthorizedUserId = parentInput.getPreauthorizedUserId();
				// Set only when given, so a missing user id leaves the registration input
				// untouched instead of writing null into it.
				if (preauthorizedUserId != null) {
					input.setPreauthorizedUserId(preauthorizedUserId);
				}
				
				try {
					input.setRegisterConsumerUri(new URI(RequestUtil
							.ensureTrailingSlash(parentInput.getTargetBaseUrl())
							+ PATH_REGISTER_NEW_CONSUMER));
				} catch (URISyntaxException e) {
					throw new TaskException(e);
				}
			}
		});

		addTask(new RegisterConsumerTask());

		// Publishes the consumer key returned by registration and prepares marking that key
		// trusted on the target server.
		addTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				RegisterConsumerTaskOutput output = new RegisterConsumerTaskOutput(
						context);
				FullCreateFriendTaskOutput parentOutput = new FullCreateFriendTaskOutput(
						context);
				parentOutput.setConsumerKey(output.getConsumerKey());

				FullCreateFriendTaskInput parentInput = new FullCreateFriendTaskInput(
						context);
				SetConsumerTrustedTaskInput input = new SetConsumerTrustedTaskInput(
						context);
				input.setConsumerKey(output.getConsumerKey());
				try {
					input.setSetConsumerTrustedUri(new URI(RequestUtil
							.ensureTrailingSlash(parentInput.getTargetBaseUrl())
							+ PATH_SET_CONSUMER_TRUSTED));
				} catch (URISyntaxException e) {
					throw new TaskException(e);
				}
			}
		});

		addTask(new SetConsumerTrustedTask());

		// Creates the friend on the source server, not the target, handing it the key and secret
		// just registered on the target; both are read back from earlier tasks' outputs, which
		// still sit in the context.
		addTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				GenerateConsumerSecretTaskOutput secretOutput = new GenerateConsumerSecretTaskOutput(
						context);
				RegisterConsumerTaskOutput keyOutput = new RegisterConsumerTaskOutput(
						context);

				FullCreateFriendTaskInput parentInput = new FullCreateFriendTaskInput(
						context);
				CreateFriendTaskInput input = new CreateFriendTaskInput(context);
				input.setConsumerKey(keyOutput.getConsumerKey());
				input.setConsumerSecret(secretOutput.getConsumerSecret());
				input.setFriendName(parentInput.getFriendName());
				input.setFriendRootServices(parentInput.getFriendRootServices());
				input.setInternal(parentInput.getInternal());
				try {
					input.setNewFriendUri(new URI(RequestUtil
							.ensureTrailingSlash(parentInput.getSourceBaseUrl())
							+ PATH_NEW_FRIEND));
				} catch (URISyntaxException e) {
					throw new TaskException(e);
				}
			}
		});

		addTask(new CreateFriendTask());
	}

	/**
	 * Supplies the wrappers that expose this composite's overall input and output over the
	 * context.
	 */
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new FullCreateFriendTaskInput(context);
	}

	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return new FullCreateFriendTaskOutput(context);
	}
	
	public static String getFriendPath(URI sourceRootServicesUri, URI targetRootServicesUri){
		String friendPath = null;
		if (sourceRootServicesUri.getAuthority().equals(targetRootServicesUri.getAuthority())) {
			friendPath = targetRootServicesUri.getPath();
		} else {
			friendPath = targetRootServicesUri.toString();
		}
		return friendPath.substring(0, friendPath.lastIndexOf("/"));
	}

}
