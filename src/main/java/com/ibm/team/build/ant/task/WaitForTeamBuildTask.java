package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * Ant task that allows the progress of a build to be monitored.
 * Given a build request UUID or a build result UUID, this task polls
 * the build result until its state matches one of the states in
 * <code>statesToWaitFor</code>, or until the timeout is reached.
 *
 */
public class WaitForTeamBuildTask extends AbstractTeamBuildTask {

	public static final String BUILD_STATE_DELIMITER = ","; //$NON-NLS-1$

	public static final String BUILD_REQUEST_UUID = "requestUUID"; //$NON-NLS-1$
	public static final String BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
	public static final String STATES_TO_WAIT_FOR = "statesToWaitFor"; //$NON-NLS-1$ 
	public static final String BUILD_STATE_PROPERTY = "buildStateProperty"; //$NON-NLS-1$
	public static final String TIMEOUT = "timeout"; //$NON-NLS-1$
	public static final String INTERVAL = "interval"; //$NON-NLS-1$
	public static final String BUILD_STATUS_PROPERTY = "buildStatusProperty"; //$NON-NLS-1$

	private String fRequestUUID = null;
	private String fBuildResultUUID = null;
	private String fStatesToWaitFor = null;
	private String fBuildStateProperty = null;
	private String fBuildStatusProperty = null;
	/**
	 * Both values are in seconds. The default timeout makes the wait effectively unbounded.
	 */
	private long fTimeout = Long.MAX_VALUE;
	private long fInterval = 30;
	/**
	 * Used when statesToWaitFor is not given. Otherwise convertBuildStates replaces it.
	 */
	private BuildState[] fBuildStates = {
			BuildState.COMPLETED, BuildState.INCOMPLETE
	};

	protected void collectAntAttributes(List antAttributes) {
		// The request UUID is required only when no result UUID is given. The validator below
		// rejects giving both, so exactly one is used.
		boolean buildRequest = fBuildResultUUID == null;
		antAttributes.add(new UUIDAntAttribute(BUILD_REQUEST_UUID, fRequestUUID, buildRequest) {
			public void validate() throws IllegalAntAttributeException {
				super.validate();

				if (fBuildResultUUID != null && fRequestUUID != null)
					throw new IllegalAntAttributeException(NLS.bind(AntMessages.WaitForTeamBuildTask_ONLY_RESULT_OR_REQUEST_UUID_ALLOWED,
							BUILD_REQUEST_UUID, BUILD_RESULT_UUID));
			}
		});
		antAttributes.add(new UUIDAntAttribute(BUILD_RESULT_UUID, fBuildResultUUID, !buildRequest));
		antAttributes.add(new AntAttribute(STATES_TO_WAIT_FOR, fStatesToWaitFor, false) {
			public void validate() throws IllegalAntAttributeException {
				super.validate();

				if (getValue() != null) {
					// Tokens are comma separated and trimmed, and each must be an exact BuildState
					// constant name. For example, "COMPLETED, INCOMPLETE" is accepted.
					StringTokenizer st = new StringTokenizer(getValue(), BUILD_STATE_DELIMITER);
					while (st.hasMoreElements()) {
						String stateName = st.nextToken().trim();
						try {
							BuildState.valueOf(stateName);
						} catch (IllegalArgumentException exception) {
							handleIllegalAttributeValue(getName(), stateName);
						}
					}
				}
			}
		});
		antAttributes.add(new LongAntAttribute(TIMEOUT, fTimeout, false) {
			public void validate() throws IllegalAntAttributeException {
				super.validate();

				if (fTimeout <= 0)
					throw new IllegalAntAttributeException(NLS.bind(AntMessages.WaitForTeamBuildTask_MUST_BE_GREATER_THAN_ZERO, TIMEOUT));
			}
		});
		antAttributes.add(new LongAntAttribute(INTERVAL, fInterval, false) {
			public void validate() throws IllegalAntAttributeException {
				super.validate();
				
				// With the default timeout, any positive interval passes this check.
				if (fInterval >= fTimeout)
					throw new IllegalAntAttributeException(AntMessages.WaitForTeamBuildTask_INTERVAL_LESS_THAN_TIMEOUT);
				if (fInterval <= 0)
					throw new IllegalAntAttributeException(NLS.bind(AntMessages.WaitForTeamBuildTask_MUST_BE_GREATER_THAN_ZERO, INTERVAL));
			}
		});
		antAttributes.add(new AntAttribute(BUILD_STATE_PROPERTY, fBuildStateProperty, false));
		antAttributes.add(new AntAttribute(BUILD_STATUS_PROPERTY, fBuildStatusProperty, false));
	}

	/**
	 * Validation has already checked the state names, so valueOf in convertBuildStates does not
	 * throw for a value that passed.
	 */
	protected void doExecute() throws Exception {
		// Parse the buildState
		convertBuildStates(fStatesToWaitFor);

		// The build result to wait for
		IBuildResult buildResult = null;
		if (fRequestUUID != null) {
			// build-request
			IBuildRequestHandle buildRequestHandle = (IBuildRequestHandle) IBuildRequest.ITEM_TYPE.createItemHandle(UUID.valueOf(fRequestUUID), null);
			IBuildRequest buildRequest = getBuildRequest(buildRequestHandle);
			buildResult = getBuildResult(buildRequest.getBuildResult());
		} else {
			// build-result
			IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(fBuildResultUUID), null);
			buildResult = getBuildResult(buildResultHandle);
		}

		// In verbose mode, log what we are waiting for
		String buildId = (fRequestUUID != null) ? fRequestUUID : fBuildResultUUID; 
		if (isVerbose()) {
			if (fStatesToWaitFor != null)
				log(NLS.bind(AntMessages.WaitForTeamBuildTask_BEGIN_WAIT, buildId, fStatesToWaitFor));
			else
				log(NLS.bind(AntMessages.WaitForTeamBuildTask_BEGIN_WAIT, buildId, "COMPLETED, INCOMPLETE"));
		}

		// Wait for the build-result to be in the given states
		long waitTime = 0;
		// The state is checked before the timeout, so a build already in a wanted state returns
		// without sleeping. waitTime counts only sleep time. For example, interval 30 and timeout
		// 100 sleep four times, ending with waitTime 120. The wait can overrun the timeout by up
		// to one interval.
		while (!isInBuildState(buildResult) && !hasReachedTimeout(waitTime)) {
			waitTime += fInterval;
			// The interval is in seconds and sleep takes milliseconds.
			Thread.sleep(fInterval * 1000);

			// Re-fetched each pass, since the local copy never changes state on its own.
			buildResult = getBuildResult(buildResult);
		}

		// Warn if the timeout was reached, otherwise set the state property if requested
		if (!isInBuildState(buildResult))
			log(NLS.bind(AntMessages.WaitForTeamBuildTask_MAX_WAIT_TIME_EXCEEDED, fTimeout, buildId), Project.MSG_WARN);
		else if (fBuildStateProperty != null)
			getProject().setProperty(fBuildStateProperty, buildResult.getState().name());

		// Set the status property if the user requested it
		if (fBuildStatusProperty != null)
			getProject().setProperty(fBuildStatusProperty, buildResult.getStatus().name());

		// Log the result of the wait
		if (isVerbose()) {
			Object[] params = {
					buildId, buildResult.getState().name(), Long.valueOf(waitTime)
			};
			log(NLS.bind(AntMessages.WaitForTeamBuildTask_FINISH_WAIT, params));
		}
	}

	private boolean hasReachedTimeout(long waitTime) {
		// Abort waiting if we have waited too long
		if (waitTime >= fTimeout)
			return true;

		return false;
	}

	private void convertBuildStates(String states) {
		// Convert the list of build states to an array
		if (states != null) {
			StringTokenizer st = new StringTokenizer(states, BUILD_STATE_DELIMITER);
			// The array is sized by the token count. A value with no tokens, such as "" or ",",
			// leaves it empty. Then no state ever matches and the loop runs until the timeout.
			fBuildStates = new BuildState[st.countTokens()];
			int count = 0;
			while (st.hasMoreElements())
				fBuildStates[count++] = BuildState.valueOf(st.nextToken().trim());
		}
	}

	/**
	 * States are compared by identity, which works because BuildState values are enum constants.
	 */
	private boolean isInBuildState(IBuildResult buildResult) {
		// Check if the build is in one of the states we are waiting for
		for (BuildState buildState : fBuildStates)
			if (buildResult.getState() == buildState) 
				return true;

		return false;
	}

	private IBuildResult getBuildResult(IBuildResultHandle buildResultHandle) throws TeamRepositoryException {
		// Get the fully populated build result
		try {
			return (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(buildResultHandle, 1, getProgressMonitor());
		} catch (ItemNotFoundException e) {
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, IBuildResult.ITEM_TYPE.getName(), fBuildResultUUID), e);
		}
	}

	private IBuildRequest getBuildRequest(IBuildRequestHandle buildRequestHandle) throws TeamRepositoryException {
		// Get the build request
		try {
			return (IBuildRequest) getTeamRepository().itemManager().fetchCompleteItem(buildRequestHandle, 1, getProgressMonitor());
		} catch (ItemNotFoundException e) {
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, IBuildRequest.ITEM_TYPE.getName(), fRequestUUID), e);
		}
	}

	/**
	 * The backing attribute for the <code>requestUUID</code> attribute
	 * 
	 * @param requestUUID
	 */
	public void setRequestUUID(String requestUUID) {
		fRequestUUID = requestUUID;
	}

	/**
	 * The backing attribute for the <code>buildResultUUID</code> attribute
	 * 
	 * @param buildResultUUID
	 */
	public void setBuildResultUUID(String buildResultUUID) {
		fBuildResultUUID = buildResultUUID;
	}

	/**
	 * The backing attribute for the <code>buildStateProperty</code> attribute
	 * 
	 * @param buildStateProperty
	 */
	public void setBuildStateProperty(String buildStateProperty) {
		fBuildStateProperty = buildStateProperty;
	}

	/**
	 * The backing attribute for the <code>buildStatusProperty</code> attribute
	 * 
	 * @param buildStatusProperty
	 */
	public void setBuildStatusProperty(String buildStatusProperty) {
		fBuildStatusProperty = buildStatusProperty;
	}

	/**
	 * The backing attribute for the <code>statesToWaitFor</code> attribute
	 * 
	 * @param buildStates
	 */
	public void setStatesToWaitFor(String buildStates) {
		fStatesToWaitFor = buildStates;
	}

	/**
	 * The backing attribute for the <code>timeout</code> attribute
	 * 
	 * @param timeout
	 */
	public void setTimeout(long timeout) {
		fTimeout = timeout;
	}

	/**
	 * The backing attribute for the <code>interval</code> attribute
	 * 
	 * @param interval
	 */
	public void setInterval(long interval) {
		fInterval = interval;
	}

}
