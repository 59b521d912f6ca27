/*
 * Polls a build result until its state matches one of a set of wanted states or a timeout is
 * reached, then writes the state and status into Ant project properties. collectAntAttributes
 * registers attributes with validators that read the same fields the setters fill. doExecute turns
 * the states string into enum values, resolves the result (through its build request when a
 * request UUID was given), then loops: sleep one interval, refetch, check again.
 * convertBuildStates calls BuildState.valueOf without catching, so it assumes each token is a
 * valid state name, which the states validator checks.
 */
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

public class WaitForTeamBuildTask extends AbstractTeamBuildTask {

    /**
     * Both the validator and convertBuildStates split on this, and both trim each token, so
     * "COMPLETED, INCOMPLETE" is accepted.
     */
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
     * Measured in seconds, like the interval; the maximum long value means that without a timeout
     * attribute the loop waits until a wanted state appears.
     */
    private long fTimeout = Long.MAX_VALUE;
    /**
     * Seconds; it is multiplied by 1000 before Thread.sleep and added as-is to the waited time.
     */
    private long fInterval = 30; // seconds
    /**
     * Used when no statesToWaitFor is given, because convertBuildStates leaves this array alone on
     * null input.
     */
    private BuildState[] fBuildStates = new BuildState[] { BuildState.COMPLETED, BuildState.INCOMPLETE };

    @Override
    protected void collectAntAttributes(List antAttributes) {

        // Exactly one UUID is expected: with no result UUID the request UUID becomes required,
        // otherwise the result UUID is required and the request UUID optional.
        boolean requestOrResultRequired = (fBuildResultUUID == null);
        antAttributes.add(new UUIDAntAttribute(BUILD_REQUEST_UUID, fRequestUUID, requestOrResultRequired) {
            @Override
            public void validate() throws IllegalAntAttributeException {
                super.validate();
                // Don't allow both a build request UUID and a build result UUID
                if (fBuildResultUUID != null && fRequestUUID != null) {
                    throw new IllegalAntAttributeException(NLS.bind(AntMessages.WaitForTeamBuildTask_ONLY_RESULT_OR_REQUEST_UUID_ALLOWED, BUILD_REQUEST_UUID, BUILD_RESULT_UUID));
                }
            }
        });

        antAttributes.add(new UUIDAntAttribute(BUILD_RESULT_UUID, fBuildResultUUID, !requestOrResultRequired));

        antAttributes.add(new AntAttribute(STATES_TO_WAIT_FOR, fStatesToWaitFor, false) {

            @Override
            public void validate() throws IllegalAntAttributeException {

                super.validate();

                // A null value means the attribute was omitted, so the default states apply and
                // there is nothing to parse.
                if (getValue() != null) {

                    StringTokenizer statesTokenizer = new StringTokenizer(getValue(), BUILD_STATE_DELIMITER);

                    while (statesTokenizer.hasMoreElements()) {
                        // StringTokenizer skips empty tokens between adjacent commas, but a blank
                        // token such as " " trims to "" and fails valueOf below.
                        String nextTokenValue = statesTokenizer.nextToken().trim();

                        try {
                            BuildState.valueOf(nextTokenValue);
                        } catch (IllegalArgumentException e) {
                            // Passes the attribute name and the rejected token, so each invalid
                            // state name is handled separately.
                            handleIllegalAttributeValue(getName(), nextTokenValue);
                        }
                    }
                }
            }
        });

        antAttributes.add(new LongAntAttribute(TIMEOUT, fTimeout, false) {
            @Override
            public void validate() throws IllegalAntAttributeException {
                super.validate();
                // Zero is rejected as well as negative values, because the loop could never wait a
                // positive time.
                if (fTimeout <= 0) {
                    throw new IllegalAntAttributeException(NLS.bind(AntMessages.WaitForTeamBuildTask_MUST_BE_GREATER_THAN_ZERO, TIMEOUT));
                }
            }
        });

        antAttributes.add(new LongAntAttribute(INTERVAL, fInterval, false) {
            @Override
            public void validate() throws IllegalAntAttributeException {
                super.validate();
                // The interval must be strictly less than the timeout, so timeout 30 with the
                // default interval 30 fails; this runs before the positivity check.
                if (fInterval >= fTimeout) {
                    throw new IllegalAntAttributeException(AntMessages.WaitForTeamBuildTask_INTERVAL_LESS_THAN_TIMEOUT);
                } else if (fInterval <= 0) {
                    throw new IllegalAntAttributeException(NLS.bind(AntMessages.WaitForTeamBuildTask_MUST_BE_GREATER_THAN_ZERO, INTERVAL));
                }
            }
        });

        antAttributes.add(new AntAttribute(BUILD_STATE_PROPERTY, fBuildStateProperty, false));
        antAttributes.add(new AntAttribute(BUILD_STATUS_PROPERTY, fBuildStatusProperty, false));

    }

    @Override
    protected void doExecute() throws Exception {

        // Convert the string of build states into a real BuildState array
        convertBuildStates(fStatesToWaitFor);

        IBuildResult buildResult = null;

        // A request handle gives no state by itself: the request is fetched, and its result handle
        // is then fetched too.
        if (fRequestUUID != null) {
            // Given the build request UUID, determine the build result UUID by querying for it
            IBuildRequestHandle buildRequestHandle = (IBuildRequestHandle) IBuildRequest.ITEM_TYPE.createItemHandle(UUID
                    .valueOf(fRequestUUID), null);
            IBuildRequest buildRequest = getBuildRequest(buildRequestHandle);
            buildResult = getBuildResult(buildRequest.getBuildResult());
        } else {
            // We were given the build result UUID so construct a build result handle directly.
            IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID
                    .valueOf(fBuildResultUUID), null);
            buildResult = getBuildResult(buildResultHandle);
        }

        // Used only in log messages, whichever UUID the caller supplied.
        String buildUUID = (fRequestUUID != null ? fRequestUUID : fBuildResultUUID);

        if (isVerbose()) {
            if (fStatesToWaitFor != null) {
                log(NLS.bind(AntMessages.WaitForTeamBuildTask_BEGIN_WAIT, buildUUID, fStatesToWaitFor));
            } else {
                log(NLS.bind(AntMessages.WaitForTeamBuildTask_BEGIN_WAIT, buildUUID, "COMPLETED, INCOMPLETE")); //$NON-NLS-1$
            }
        }

        // Counts only sleep time, in steps of fInterval; fetch time is not added. With timeout 100
        // and interval 30 the checks run after 0, 30, 60 and 90 seconds, then 120 reaches the
        // limit, so the total sleep is 120 seconds.
        long timeWaiting = 0;

        // Checks to see whether the build is in one of the states being waited for.
        while (!isInBuildState(buildResult) && !hasReachedTimeout(timeWaiting)) {
            timeWaiting += fInterval;
            Thread.sleep(fInterval * 1000);
            // Refresh the build result
            buildResult = getBuildResult(buildResult);
        }

        // After a timeout only a warning is logged; the state property stays unset, so callers can
        // test its presence.
        if (!isInBuildState(buildResult)) {
            log(NLS.bind(AntMessages.WaitForTeamBuildTask_MAX_WAIT_TIME_EXCEEDED, fTimeout, buildUUID), Project.MSG_WARN);
        } else {
            // Place the build state in fBuildStateProperty
            if (fBuildStateProperty != null) {
                getProject().setProperty(fBuildStateProperty, buildResult.getState().name());
            }
        }

        // Always place the build status in fBuildStatusProperty
        if (fBuildStatusProperty != null) {
            // The status is written whether or not the wait timed out, so it may reflect a build
            // that is still running.
            getProject().setProperty(fBuildStatusProperty, buildResult.getStatus().name());
        }

        if (isVerbose()) {
            Object[] params = new Object[3];
            params[0] = buildUUID;
            params[1] = buildResult.getState().name();
            // Autoboxed to Long; this is the summed interval seconds, not measured wall time.
            params[2] = timeWaiting;
            log(NLS.bind(AntMessages.WaitForTeamBuildTask_FINISH_WAIT, params));
        }
    }

    /**
     * True once the summed interval seconds equal or exceed the timeout.
     */
    private boolean hasReachedTimeout(long timeWaiting) {

        if (timeWaiting >= fTimeout) {
            return true;
        }

        return false;
    }

    private void convertBuildStates(String buildStates) {
        if (buildStates != null) {
            StringTokenizer statesTokenizer = new StringTokenizer(buildStates, BUILD_STATE_DELIMITER);
            // The array is sized from countTokens before any token is consumed, so the index fills
            // it exactly.
            fBuildStates = new BuildState[statesTokenizer.countTokens()];
            int index = 0;
            while (statesTokenizer.hasMoreElements()) {
                fBuildStates[index++] = BuildState.valueOf(statesTokenizer.nextToken().trim());
            }
        }
    }

    private boolean isInBuildState(IBuildResult buildResult) {
        for (BuildState buildState : fBuildStates) {
            // Enum constants are singletons, so comparing references is enough.
            if (buildResult.getState() == buildState) {
                return true;
            }
        }
        return false;
    }

    private IBuildResult getBuildResult(IBuildResultHandle buildResultHandle) throws TeamRepositoryException {
        IBuildResult buildResult;

        try {
            // Also used for refreshing: the loop passes the previously fetched IBuildResult as the
            // handle, and each call returns a newly fetched object.
            buildResult = (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(buildResultHandle, 1, getProgressMonitor());
        } catch (ItemNotFoundException e) {
            throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, IBuildResult.ITEM_TYPE.getName(), fBuildResultUUID), e);
        }
        return buildResult;
    }

    private IBuildRequest getBuildRequest(IBuildRequestHandle buildRequestHandle) throws TeamRepositoryException {
        try {
            return (IBuildRequest) getTeamRepository().itemManager().fetchCompleteItem(buildRequestHandle, 1, getProgressMonitor());
        } catch (ItemNotFoundException e) {
            throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, IBuildRequest.ITEM_TYPE.getName(), fRequestUUID), e);
        }
    }

    public void setRequestUUID(String requestUUID) {
        fRequestUUID = requestUUID;
    }

    public void setBuildResultUUID(String buildResultUUID) {
        fBuildResultUUID = buildResultUUID;
    }

    public void setBuildStateProperty(String buildStateProperty) {
        this.fBuildStateProperty = buildStateProperty;
    }

    public void setBuildStatusProperty(String buildStatusProperty) {
        this.fBuildStatusProperty = buildStatusProperty;
    }

    public void setStatesToWaitFor(String statesToWaitFor) {
        this.fStatesToWaitFor = statesToWaitFor;
    }

    /**
     * Seconds, same unit as the interval; validated against it in collectAntAttributes.
     */
    public void setTimeout(long timeout) {
        this.fTimeout = timeout;
    }

    public void setInterval(long interval) {
        this.fInterval = interval;
    }

}
