package com.ibm.team.enterprise.build.logging.toolkit.listener;

import com.ibm.team.build.ant.listener.LiveLogAbstractBuildListener;
import com.ibm.team.build.common.logging.ILiveLogMessage;
import com.ibm.team.repository.common.internal.util.StringUtils;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.eclipse.osgi.util.NLS;

/**
 * Extension of {@link LiveLogAbstractBuildListener} that offers more
 * fine-grained control over which messages to display on the build engine's
 * Live Log, reducing the verbosity.<br>
 * <br>
 * When the listener gets active, it captures every event from the build
 * execution, but will only send a subset of them to the Live Log window
 * (Messages issued by tasks and sub-builds, captured messages and any
 * exception).
 * <p>
 *
 * To configure the Enterprise Build ANT listener in the Build Definition for
 * zOS Build, the builddefinition.xml file should look similar to this:
 *
 * <pre>
 * {@code <?xml version="1.0" encoding="UTF-8"?>
 * <zBuild:builddefinition xmlns:zBuild="http://com.ibm.team.zos.build">
 *   ...
 *   <executionConfigurations>
 *     <executionConfiguration>
 *       <contextProperty name="mypropertyname" value="myvalue" />
 *       <antScript>${xcode.toolkit}/antScripts/toolkit.xml</antScript>
 *       <antListener>com.ibm.team.enterprise.build.logging.toolkit.listener.LiveLogEnterpriseBuildListener</antListener>
 *     </executionConfiguration>
 *
 *     <executionConfiguration>
 *       <contextProperty name="mypropertyname" value="myvalue" />
 *       <antScript>${xcode.toolkit}/antScripts/myScript.xml</antScript>
 *       <antTarget>myTarget</antTarget>
 *       <exceptionHandling>throwBuildException</exceptionHandling>
 *     </executionConfiguration>
 *
 *   </executionConfigurations>
 *   ...
 * </zBuild:builddefinition>
 * }
 * </pre>
 *
 */
public class LiveLogEnterpriseBuildListener extends LiveLogAbstractBuildListener {

	/**
	 * An NLS pattern whose {0} is bound to the target name in doTargetStarted. It is read once
	 * when this class loads.
	 */
	private static final String TARGET_START = Messages.LiveLogEnterpriseBuildListener_BUILD_STEP_START;

	@Override
	public void doBuildStarted(BuildEvent event) {
		// In order to have a clean LiveLog, we do not send those messages to the
		// Build Engine
	}

	@Override
	public void doSubBuildStarted(BuildEvent event) {
		// Sub-build starts are forwarded unchanged, unlike top-level build starts, which are
		// dropped.
		liveLogBuildEvent(event);
	}

	@Override
	public void doTargetStarted(BuildEvent event) {
		// Although the listener receives the message to build
		// the target with no message, we still want to communicate
		// that to the Build Engine. We set the message from
		// the target name, which otherwise would not be communicated
		// to the engine
		Target target = event.getTarget();
		// A null target or an empty target name leaves the event's own message untouched. It is
		// then sent only if that message is not empty.
		if (target != null) {
			String targetName = target.getName();
			if (targetName != null && !targetName.isEmpty()) {
				// This rewrites the shared event in place, replacing both its message and its
				// priority with MSG_INFO.
				event.setMessage(NLS.bind(TARGET_START, targetName), Project.MSG_INFO);
			}
		}

		// Make sure that the message is not empty for the different level
		// cases.
		if (!StringUtils.isEmpty(event.getMessage())) {
			liveLogBuildEvent(event);
		}
	}

	@Override
	public void doTaskStarted(BuildEvent event) {
		// In order to have a clean LiveLog, we do not send those messages to the
		// Build Engine
	}

	@Override
	public void doMessageLogged(BuildEvent event) {
		// An event that carries an exception is reported only through manageException. Its own
		// message text is not sent as well.
		if (event.getException() != null) {
			manageException(event);
		} else {
			// Make sure that the message is not empty for the different level
			// cases.
			String eventMsg = event.getMessage();
			if (!StringUtils.isEmpty(eventMsg)) {
				liveLogBuildEvent(event);
			}
		}
	}

	@Override
	public void doTargetFinished(BuildEvent event) {
		// A target or task that finishes normally sends nothing. Only a failure with a non-empty
		// exception message reaches the Live Log.
		if (event.getException() != null) {
			manageException(event);
		}
	}

	@Override
	public void doTaskFinished(BuildEvent event) {
		if (event.getException() != null) {
			manageException(event);
		}
	}

	@Override
	public void doSubBuildFinished(BuildEvent event) {
		// In order to have a clean LiveLog, we do not send those messages to the
		// Build Engine
	}

	@Override
	public void doBuildFinished(BuildEvent event) {
		// In order to have a clean LiveLog, we do not send those messages to the
		// Build Engine
	}

	/*
	 * Generate a Live Log message with an error level message containing the
	 * exeception's message. We want to note the level here with an Eclipse level
	 * not a ANT BuildEvent level
	 * 
	 * @param event
	 */
	private void manageException(BuildEvent event) {
		// An exception with a null or empty message produces no Live Log entry. Any other
		// exception is logged at ERROR, whatever the priority of the Ant event.
		if (event.getException() != null && !StringUtils.isEmpty(event.getException().getMessage())) {
			ILiveLogMessage llmsg = createLiveLogMessage();
			llmsg.setLevel(ILiveLogMessage.Level.ERROR);
			llmsg.setMessage(event.getException().getMessage());
			liveLogMessage(llmsg);
		}
	}
} // LiveLogEnterpriseBuildListener
