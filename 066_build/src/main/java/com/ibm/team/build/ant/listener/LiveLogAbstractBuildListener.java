package com.ibm.team.build.ant.listener;

import com.ibm.team.build.ant.utils.AuthenticationUtilities;
import com.ibm.team.build.common.logging.ILiveLogMessage;
import com.ibm.team.build.common.logging.ILiveLogMessage.Level;
import com.ibm.team.build.common.logging.ILiveLogMessage.LevelComparator;
import com.ibm.team.build.common.logging.LiveLogMessageFactory;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.logging.client.ILiveLogger;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.StringUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.SubBuildListener;
import org.eclipse.osgi.util.NLS;

/**
 * An abstract Ant listener that will capture Ant build lifecycle events and then publish Ant logging messages to the Live Logs.
 * 
 */
public abstract class LiveLogAbstractBuildListener implements SubBuildListener {
    /**
     * The related project
     */
    private Project fProject;

    /**
     * URL of the repository for which the user to be logged to.
     */
    private String fRepositoryAddress;

    /**
     * User id to be logged on the repository.
     */
    private String fUserId;

    /**
     * File containing credentials for the userId
     */
    private String fPasswordFile;

    /**
     * UUID of the related build result for this logged-in session
     */
    private String fBuildResultUuid;

    /**
     * Instance of the logged in repository for this session.
     * 
     */
    private ITeamRepository fTeamRepository;

    /**
     * Instance to the build logger;
     */
    private ILiveLogger fBuildLogger;

    /**
     * Number of errors encountered during logging operations
     */
    private AtomicInteger fLoggingFailures;

    /**
     * Maximum number of failures attempt before we stop logging
     */
    private int fLoggingFailuresThreshold;

    /**
     * Factory used to create messages to log
     */
    private LiveLogMessageFactory fMsgFactory;

    /**
     * The handle to associate LiveLog messages with the related build result.
     */
    private IBuildResultHandle fBuildHandle;

    /**
     * Logging level threshold for events sent to the live logs.
     */
    private Level fLoggingLevel = Level.VERBOSE;

    /**
     * Comparator for the levels
     */
    private LevelComparator fLevelComparator = new LevelComparator();

    /**
     * Whether we're signaled the build start or not yet.
     */
    private boolean fIsbuildStartSignaled = false;

    /**
     * The failure count starts at zero, but the threshold stays 0 until initializeLogging reads
     * it, so canLog() is false until initialization succeeds.
     */
    public LiveLogAbstractBuildListener() {
        /*
         * Set to zero failures to start, Interlocked ops
         */
        fLoggingFailures = new AtomicInteger(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void buildStarted(BuildEvent event) {
        // The project must be set before initializeLogging, because every setting it needs is read
        // from this project's properties.
        fProject = event.getProject();

        try {
            // If this fails, fBuildLogger stays null, so canLog() is false and every later hook is
            // skipped until a sub build retries initialization.
            initializeLogging();
        } catch (TeamRepositoryException ignore) {
            /*
             * Ignore because logging doesn't need to take down the build
             */
        }

        if (canLog()) {
            // BUILD_START is published before the subclass hook so that it is the first message in
            // the stream.
            sendBuildStatusMsg("BUILD_START");
            fIsbuildStartSignaled = true;

            doBuildStarted(event);
        }
    }

    /**
     * Hook to perform additional work when the build starts
     * 
     * @param event
     */
    public abstract void doBuildStarted(BuildEvent event);

    /**
     * {@inheritDoc}
     */
    @Override
    public final void subBuildStarted(BuildEvent event) {
        // When buildStarted has not been seen, the sub build's project supplies the properties
        // used for initialization.
        if (fProject == null) {
            fProject = event.getProject();
        }

        // initializeLogging does nothing once fBuildLogger is set, so this only retries when no
        // logger exists yet.
        if (!canLog()) {
            try {
                initializeLogging();
            } catch (TeamRepositoryException e) {
                // Setting the count to threshold + 1 keeps canLog() false from here on, so no
                // further attempt is made.
                String exMsg = Messages.LiveLogAbstractBuildListener_LIVELOG_CREATE_EXCEPTION;

                // No need to retry since this is creation
                fLoggingFailures.set(fLoggingFailuresThreshold + 1);
                fProject.log(exMsg, e, Project.MSG_ERR);
            }
        }

        if (canLog()) {
            // BUILD_START is sent at most once per listener, however many sub builds start.
            if (!fIsbuildStartSignaled) {
                sendBuildStatusMsg("BUILD_START");
                fIsbuildStartSignaled = true;
            }

            doSubBuildStarted(event);
        } else {
            // This branch also runs when initialization threw nothing but the repository address
            // or build result UUID was missing, and it disables logging for the rest of the build.
            String exMsg = Messages.LiveLogAbstractBuildListener_LIVELOG_INIT_EXCEPTION;
            // No need to retry since this is creation
            fLoggingFailures.set(fLoggingFailuresThreshold + 1);

            fProject.log(exMsg, Project.MSG_ERR);
        }
    }

    /**
     * Hook to perform additional work when a sub build starts.
     */
    public abstract void doSubBuildStarted(BuildEvent event);

    /**
     * {@inheritDoc}
     */
    @Override
    public final void targetStarted(BuildEvent event) {
        if (canLog()) {
            doTargetStarted(event);
        }
    }

    /**
     * Hook to perform additional work when a target starts
     * 
     * @param event
     */
    public abstract void doTargetStarted(BuildEvent event);

    /**
     * {@inheritDoc}
     */
    @Override
    public final void taskStarted(BuildEvent event) {
        if (canLog()) {
            doTaskStarted(event);
        }
    }

    /**
     * Hook to perform additional work when a task starts
     * 
     * @param event
     */
    public abstract void doTaskStarted(BuildEvent event);

    /**
     * {@inheritDoc}
     */
    @Override
    public final void messageLogged(BuildEvent event) {
        if (canLog()) {
            doMessageLogged(event);
        }
    }

    /**
     * Hook to perform additional work when a message is logged by a task
     * 
     * @param event
     */
    public abstract void doMessageLogged(BuildEvent event);

    /**
     * {@inheritDoc}
     */
    @Override
    public final void taskFinished(BuildEvent event) {
        if (canLog()) {
            doTaskFinished(event);
        }
    }

    /**
     * Hook to perform additional work when a task finishes
     * 
     * @param event
     */
    public abstract void doTaskFinished(BuildEvent event);

    /**
     * {@inheritDoc}
     */
    @Override
    public final void targetFinished(BuildEvent event) {
        if (canLog()) {
            doTargetFinished(event);
        }
    }

    /**
     * Hook to perform additional work when a target finishes
     * 
     * @param event
     */
    public abstract void doTargetFinished(BuildEvent event);

    /**
     * {@inheritDoc}
     */
    @Override
    public final void subBuildFinished(BuildEvent event) {
        if (canLog()) {
            doSubBuildFinished(event);
        }
    }

    /**
     * Hook to perform additional work when a sub build finishes.
     * 
     * @param event
     */
    public abstract void doSubBuildFinished(BuildEvent event);

    /**
     * {@inheritDoc}
     */
    @Override
    public final void buildFinished(BuildEvent event) {
        if (canLog()) {
            doBuildFinished(event);

            // Must be Live Log status and last message so that that
            // it is last to be added to the Live Logs and its presence
            // indicates the end of the stream for all messages.
            sendBuildStatusMsg("BUILD_END");
        }
    }

    /**
     * Hook to perform additional work when the build is done
     * 
     * @param event
     */
    public abstract void doBuildFinished(BuildEvent event);

    /**
     * Check and then indicate that we can log or not.
     * 
     * @return true if we can log otherwise false.
     */
    final protected synchronized boolean canLog() {
        // Publishing stops once the failures reach the threshold. With a threshold of 1, the first
        // failed publish disables logging. With a threshold of 0, nothing is ever logged.
        if ((fBuildLogger != null) && (fLoggingFailures.get() < fLoggingFailuresThreshold)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Initializing the logging capability by getting the relevant infrastructure in place.
     * 
     * @throws TeamRepositoryException
     */
    private void initializeLogging() throws TeamRepositoryException {
        // Only the first call that finds both the repository address and the build result UUID
        // does the setup. If getTeamRepository throws, fBuildLogger stays null and a later call
        // tries again.
        if ((fBuildLogger == null) && hasInitContextInformation()) {
            fBuildHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(this.getBuildResultUUID()), null);
            fBuildLogger = (ILiveLogger) getTeamRepository().getClientLibrary(ILiveLogger.class);
            fMsgFactory = LiveLogMessageFactory.getInstance();

            fLoggingLevel = getLoggingLevel();

            fLoggingFailuresThreshold = getNumRetriesThreshold();
        }
    }

    /**
     * Checks for required information to initialize logging
     * 
     * @return True if that information exists, otherwise false.
     */
    private boolean hasInitContextInformation() {
        // The user id and the password file are not checked here. A missing value surfaces later
        // as a login failure in getTeamRepository.
        if (!StringUtils.isEmpty(this.getRepositoryAddress()) && !StringUtils.isEmpty(this.getBuildResultUUID())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the active and logged in team repository. If it is not logged in yet, it will create an instance and authenticate using the provided
     * user id and password file.
     * 
     * @return the instance of the repository
     * 
     * @throws TeamRepositoryException
     */
    private ITeamRepository getTeamRepository() throws TeamRepositoryException {
        // The repository is logged in once and reused. Any exception, including a
        // NullPointerException from new File(null) when no password file is set, is logged and
        // rethrown as TeamRepositoryException.
        if (fTeamRepository == null) {
            try {
                fTeamRepository = AuthenticationUtilities.getLoggedInTeamRepository(fProject, this.getRepositoryAddress(), this.getUserId(),
                        new File(this.getPasswordFile()));
            } catch (Exception e) {
                String exMsg = Messages.LiveLogAbstractBuildListener_TEAMREPO_INSTANCE_EXCEPTION;
                fProject.log(exMsg, e, Project.MSG_ERR);

                throw new TeamRepositoryException(exMsg, e);
            }
        }

        return fTeamRepository;
    }

    /**
     * Get the logging level from the related build property. If not set or invalid, default to verbose.
     * 
     * @return logging level
     */
    private Level getLoggingLevel() {
        // A value that Level.valueOf rejects is reported as a warning and falls back to VERBOSE.
        String levelStr = this.getBuildProperty("com.ibm.team.build.logging.level");
        Level level = Level.VERBOSE;

        if (levelStr != null) {
            try {
                level = Level.valueOf(levelStr);
            } catch (Exception bad) {
                fProject.log(Messages.LiveLogAbstractBuildListener_LIVELOG_WRONG_LEVEL, Project.MSG_WARN);
                level = Level.VERBOSE;
            }
        }

        return level;
    }

    /**
     * Get the number of retries for log messages that fail and return it If not set or invalid, default to 1.
     * 
     * @return the threshold of logging failures
     */
    private int getNumRetriesThreshold() {
        // An unset property reaches Integer.valueOf as null and raises NumberFormatException, so
        // it also logs the wrong-value warning and uses 1. Values outside 0..3, such as 5, keep
        // the default of 1.
        String numRetriesStr = this.getBuildProperty("com.ibm.team.build.logging.retry");
        int numRetries = 1;

        try {
            int setValue = Integer.valueOf(numRetriesStr);
            if ((setValue < 0) || (setValue > 3)) {
                String msg = Messages.LiveLogAbstractBuildListener_LIVELOG_RETRIES_OUTOFRANGE;

                fProject.log(NLS.bind(msg, new Object[] { "com.ibm.team.build.logging.retry", setValue,
                        System.lineSeparator(), 1 }), Project.MSG_WARN);
            } else {
                numRetries = setValue;
            }

        } catch (NumberFormatException ne) {
            numRetries = 1;
            String msg = Messages.LiveLogAbstractBuildListener_LIVELOG_RETRIES_WRONGVALUE;
            fProject.log(NLS.bind(msg, new Object[] { "com.ibm.team.build.logging.retry", System.lineSeparator(), 1 }), Project.MSG_WARN);
        }

        return numRetries;
    }

    /**
     * @return the fRepositoryAddress
     */
    private String getRepositoryAddress() {
        // A lookup that returns null is not cached, so the property is read again on the next
        // call.
        if (fRepositoryAddress == null) {
            fRepositoryAddress = this.getBuildProperty("repositoryAddress");
        }
        return fRepositoryAddress;
    }

    /**
     * @return the fUserId
     */
    private String getUserId() {
        if (fUserId == null) {
            fUserId = this.getBuildProperty("userId");
        }
        return fUserId;
    }

    /**
     * @return the fPasswordFile
     */
    private String getPasswordFile() {
        if (fPasswordFile == null) {
            fPasswordFile = this.getBuildProperty("passwordFile");
        }
        return fPasswordFile;
    }

    /**
     * @return the fBuildResultUuid
     */
    private String getBuildResultUUID() {
        if (fBuildResultUuid == null) {
            fBuildResultUuid = this.getBuildProperty("buildResultUUID");
        }
        return fBuildResultUuid;
    }

    /**
     * Get the value of the property related to the build if it exists.
     * 
     * @param property
     *            Name of the property to query.
     * @return value if the property exists, otherwise null.
     */
    final protected String getBuildProperty(String property) {
        // fProject is null until buildStarted or subBuildStarted has run, so this must not be
        // called before either event.
        return fProject.getProperty(property);
    }

    /**
     * Publish the information received from the ant build listener to the Live Logs for the related build.
     * 
     * @param event
     *            The build event from the dispatcher
     */
    final protected void liveLogBuildEvent(BuildEvent event) {
        // Level filtering and the canLog() check are done in internalPublishLiveLogMessage, not
        // here.
        if (event != null) {
            Level level = getMappedStateFromEvent(event);

            ILiveLogMessage llMessage = fMsgFactory.createLiveLogMessage(fBuildHandle);
            llMessage.setMessage(event.getMessage());
            llMessage.setLevel(level);

            internalPublishLiveLogMessage(llMessage);
        }
    }

    /**
     * Publish a message that was created from the {@link #createLiveLogMessage()} method. This is a convenience method to keep the internal logging
     * hidden so clients don't need to handle exceptions or logging knowledge.
     * 
     * @param message
     *            The message to log to the live logs
     */
    final protected void liveLogMessage(ILiveLogMessage message) {
        if (message != null) {
            internalPublishLiveLogMessage(message);
        }
    }

    /**
     * Create a message for the Live Logs. If the call to this method returns null, then {@link #canLog()} should be checked to determine if log
     * attempts are disabled or not.
     * 
     * @return an instance of {@link ILiveLogMessage} or null if it cannot be created.
     */
    final protected ILiveLogMessage createLiveLogMessage() {
        // A null result means logging is disabled or was never initialized.
        ILiveLogMessage llMessage = null;

        if (canLog()) {
            llMessage = fMsgFactory.createLiveLogMessage(fBuildHandle);
        }

        return llMessage;
    }

    /**
     * Get the build state that corresponds to the ant event priority level. If the event was generated due to an error or exception, the state will be
     * reported as error.
     * 
     * @param event
     *            The ant event
     * @return build state
     */
    public static Level getMappedStateFromEvent(BuildEvent event) {
        // An attached exception outranks the event priority, so even a debug-priority event with
        // an exception is reported as ERROR.
        if (event.getException() != null) {
            return ILiveLogMessage.Level.ERROR;
        }

        switch (event.getPriority()) {
        case Project.MSG_ERR:
            return ILiveLogMessage.Level.ERROR;
        case Project.MSG_WARN:
            return ILiveLogMessage.Level.WARNING;
        case Project.MSG_INFO:
            return ILiveLogMessage.Level.INFO;
        case Project.MSG_VERBOSE:
            return ILiveLogMessage.Level.VERBOSE;
        case Project.MSG_DEBUG:
            return ILiveLogMessage.Level.DEBUG;
        // Any priority outside Ant's five levels is reported as INFO.
        default:
            return ILiveLogMessage.Level.INFO;
        }
    }

    /**
     * Internal call to publish messages to the Live Logs. Before issuing the publish call, it will check to see if the message level is at least
     * the configured logging level and will not issue the call if it isn't.
     * 
     * @param message
     *            The message to send to the Live Logs.
     */
    private void internalPublishLiveLogMessage(ILiveLogMessage message) {
        // A message is published only when LevelComparator ranks its level at or above the
        // configured level. STATUS messages pass through the same filter and failure counting.
        if (canLog() && (fLevelComparator.compare(message.getLevel(), fLoggingLevel) >= 0)) {
            try {
                fBuildLogger.publishBuildProgress(message);
            } catch (TeamRepositoryException e) {
                fProject.log(Messages.LiveLogAbstractBuildListener_PUBLISH_EXCEPTION, e, Project.MSG_ERR);

                // When the count reaches the threshold, canLog() turns false, so this error marks
                // the point where publishing stops.
                if (fLoggingFailures.incrementAndGet() >= fLoggingFailuresThreshold) {
                    fProject.log(Messages.LiveLogAbstractBuildListener_MAX_ATTEMPTS_REACHED, e, Project.MSG_ERR);
                }
            }
        }
    }

    /**
     * Common method to setup status messages for the logs. These are the first and last message to the live log streams.
     * 
     * @param msgId
     *            ID of the message being sent
     */
    protected final void sendBuildStatusMsg(String msgId) {
        // This uses fMsgFactory and fBuildHandle, which are set only by initializeLogging. Callers
        // reach it only after canLog() is true.
        ILiveLogMessage initMsg = fMsgFactory.createLiveLogMessage(fBuildHandle);
        initMsg.setMessageId(msgId);
        initMsg.setLevel(ILiveLogMessage.Level.STATUS);

        internalPublishLiveLogMessage(initMsg);
    }
}
