package com.ibm.team.build.internal.engine;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.client.ITeamBuildRequestClient;
import com.ibm.team.build.common.MultipleErrorTeamBuildException;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.engine.AbstractBuildEngineParticipant;
import com.ibm.team.build.engine.AbstractBuildParticipant;
import com.ibm.team.build.engine.AbstractPostBuildParticipant;
import com.ibm.team.build.engine.AbstractPreBuildParticipant;
import com.ibm.team.build.engine.util.BuildPropertyMetaData;
import com.ibm.team.build.internal.RetryPolicy;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.ds.Pair;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.build.internal.common.helper.BuildLabelHelper;
import com.ibm.team.build.internal.common.helper.ExponentialBackoffDelay;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.publishing.LogPublisher;
import com.ibm.team.build.internal.scm.RepositoryManager;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ServerStateCheckException;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LoginFailureException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.ServerVersionCheckException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repository.transport.client.KerberosInvalidTicketException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Services build requests. Calls server to find pending build requests, invokes the build-related participants to handle
 * the build request, provides RepositoryManager to participants to work with the source, publishes the build log to the server, and
 * provides common error handling for build engine code.
 */
public class BuildLoop {

    /**
     * The interval is read in seconds and stored in milliseconds. The default of 30 becomes 30000
     * ms between checks for an abandoned build. A value that isn't an integer makes class
     * initialization fail with a NumberFormatException.
     */
    protected static final int ABANDON_RUNNABLE_SLEEP_TIME_MILLISECONDS = Integer
            .parseInt(System.getProperty("team.build.abandonCheckInterval", "30")) * 1000; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * This is how long interruptParticipants joins the participant thread after cancelling it:
     * 60000 ms, or one minute.
     */
    private static final long PARTICIPANT_THREAD_TIMEOUT_MILLISECONDS = 60000L;

    /**
     * This timeout is in seconds, because it is compared with ExponentialBackoffDelay values,
     * which are also in seconds. The default of 1800 caps the wait for the abandon watcher at 30
     * minutes.
     */
    protected static final long ABANDON_THREAD_TIMEOUT_SECONDS = Integer.parseInt(System.getProperty(
            "team.build.abandonThreadTimeoutInterval", "1800")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * If true the build engine helps the system administrator clean up after itself in the event the build engine goes away unexpectedly
     * during a build. At startup, the engine will abandon all in-progress builds it finds that are associated with its engine id.
     *
     * Set to true by default but could be overridden through a system property.
     */
    private static final boolean ABANDON_ORPHANS = Boolean
            .parseBoolean(System.getProperty("team.build.abandonOrphans", "true")); //$NON-NLS-1$ //$NON-NLS-2$

    private static final String ENVIRONMENT_PROPERTY_NAME_PREFIX = "team.env."; //$NON-NLS-1$

    protected final BuildEngineArgs fBuildEngineArgs;

    /**
     * When build results are specified on the command line, we want to run the build loop only once and then exit.
     */
    private final boolean fBuildLoopExecuteOnce;

    /**
     * This is only accessed while synchronized(this)
     */
    private boolean fBuildLoopRunning;

    private Thread fBuildLoopThread;

    public static final int EXIT_OK = 0;

    public static final int EXIT_FAIL = 1;

    public static final int EXIT_NOT_NECESSARY = 2;

    /**
     * A return code thats indicates the user's Kerberos ticket is invalid.
     */
    public static final int EXIT_INVALID_KERBEROS_TICKET = 3;

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    // This value is available to the caller of the BuildLoop
    private int fReturnCode = EXIT_OK;

    private final List<BuildEngineParticipantExtension> fBuildEngineParticipantExtensions;

    /**
     * The last participant that has been invoked. We need to keep track of this from within the BuildLoop for reporting and in case the
     * build is stopped or abandoned and we must interrupt the participant.
     */
    private AbstractBuildEngineParticipant fCurrentParticipant;

    /**
     * The thread running the participants, so that they can be waited for when the build is interrupted.
     */
    private Thread fParticipantThread;

    private IProgressMonitor fParticipantProgressMonitor;

    private final List<AbstractPreBuildParticipant> fPreBuildParticipants = new ArrayList<AbstractPreBuildParticipant>();

    private final List<AbstractBuildParticipant> fBuildParticipants = new ArrayList<AbstractBuildParticipant>();

    private final List<AbstractPostBuildParticipant> fPostBuildParticipants = new ArrayList<AbstractPostBuildParticipant>();

    /**
     * We keep a reference to the RepositoryManager so that participants can retrieve the sources.
     */
    private RepositoryManager fRepositoryManager;

    /** This is only accessed while synchronized(this). */
    private IBuildRequest fBuildRequest;

    /**
     * Writer for the local build log, which is published to the server when the build ends.
     */
    private PrintWriter fBuildLogWriter;

    /**
     * The local build log file, which is published to the server when the build ends.
     */
    private File fBuildLogFile;

    private String fBuildLabel;

    private final SimpleDateFormat fDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

    /**
     * Delays are in seconds and are capped at the engine's sleep time. A growing delay therefore
     * never exceeds the configured sleep between polls.
     */
    private final ExponentialBackoffDelay fBackoffDelay = new ExponentialBackoffDelay() {
        @Override
        protected long getMaxDelay() {
            return fBuildEngineArgs.getSleepTime();
        }
    };

    public BuildLoop(BuildEngineArgs buildEngineArgs, List<BuildEngineParticipantExtension> buildEngineParticipants) {
        super();

        ValidationHelper.validateNotNull("buildEngineArgs", buildEngineArgs);

        fBuildEngineArgs = buildEngineArgs;
        fBuildEngineParticipantExtensions = buildEngineParticipants;

        // Execute-once mode is chosen only by the presence of a build result UUID. In that mode
        // the loop runs a single iteration and then exits.
        fBuildLoopExecuteOnce = fBuildEngineArgs.getBuildResultUUID() != null;

        // The sleep time caps the backoff delay, so it must be at least 1. Zero or a negative
        // value is rejected before any thread starts.
        if (buildEngineArgs.getSleepTime() < 1) {
            throw new IllegalArgumentException(Messages.BuildLoop_SLEEP_TIME_INVALID);
        }
    }

    /**
     * Calling start again while running starts no second thread; it returns the existing one. The
     * flag is set before the thread starts, so a stop() that arrives before the thread runs ends
     * the loop at its first keepRunning() check.
     */
    public synchronized Thread start() {

        if (!isBuildLoopRunning()) {
            setBuildLoopRunning(true);

            fBuildLoopThread = new Thread(new Runnable() {
                public void run() {
                    runLoop();
                    // The flag is cleared only after runLoop returns, so isBuildLoopRunning()
                    // stays true until the loop thread has finished its last iteration.
                    setBuildLoopRunning(false);
                }
            });

            fBuildLoopThread.start();
        }

        return fBuildLoopThread;
    }

    /**
     * Stops the current loop
     */
    public synchronized void stop() {
        // Clearing the flag ends the current sleep within one second, because sleep() polls the
        // flag. A null handle makes interruptParticipants act on whatever request is current. Any
        // exception is swallowed, because the loop is already shutting down.
        if (isBuildLoopRunning()) {
            setBuildLoopRunning(false);
            try {
                interruptParticipants(null);
            } catch (Throwable t) {
                // we are already exiting the build loop
            }
        }
    }

    /**
     * Each iteration resets the shared state, connects, resolves the engine, gets or claims one
     * request, runs it, publishes the log, completes the result and sleeps. Every failure is
     * handled inside the iteration, so only a cleared running flag ends the loop.
     */
    protected void runLoop() {
        if (!fBuildLoopExecuteOnce) {
            print(Messages.BuildLoop_RUNNING_BUILD_LOOP);
            if (!isVerbose()) {
                print(Messages.BuildLoop_WAITING_FOR_REQUEST);
            }
        } else {
            print(NLS.bind(Messages.BuildLoop_BUILDING_SPECIFIC_REQUEST, fBuildEngineArgs.getBuildResultUUID()));
            if (isNoComplete()) {
                print(Messages.BuildLoop_NOT_COMPLETING_BUILD_RESULT);
            }
        }

        if (getParticipantList() != null) {
            print(NLS.bind(Messages.BuildLoop_BUILDING_SPECIFIED_PARTICIPANTS, Arrays.toString(getParticipantList())));
        }

        Thread abandonThread = null;
        IBuildEngine buildEngine = null;
        BuildEngineLoopkupStrategy strategy = new BuildEngineLoopkupStrategy();
        while (keepRunning()) {
            // These fields are read by interruptParticipants and the abandon watcher on other
            // threads. They are reset under the same lock so those threads never see the previous
            // build's request or log. fBuildLabel is not reset here.
            synchronized (this) {
                setReturnCode(EXIT_OK);
                fParticipantProgressMonitor = null;
                fBuildRequest = null;
                setBuildLogWriter(null);
            }

            IBuildRequest buildRequest;
            boolean buildCompleted = false;
            boolean buildCompletedAsNotNecessary = false;
            BuildStatus buildStatus = BuildStatus.OK;

            ITeamRepository teamRepository = null;
            ITeamBuildRequestClient requestClient = null;
            IBuildResult result = null;
            buildRequest = null;
            MetronomeReporter metronome = null;
            // This is replaced with the real start time once a request is found. The early value
            // only matters to the finally block when no request was obtained.
            long buildStartTime = System.currentTimeMillis();
            Boolean reportStatisticsInBuildResult = false;
            try {
                teamRepository = getTeamRepository();
                if (isReportStatistics()) {
                    metronome = new MetronomeReporter(teamRepository);
                }
                requestClient = getRequestClient(teamRepository);

                // Assign the buildEngine for this iteration
                buildEngine = strategy.lookupBuildEngineItem(buildEngine, fBuildEngineArgs, teamRepository);

                if (buildEngine != null) {
                    if (metronome == null && isReportStatistics(buildEngine)) {
                        metronome = new MetronomeReporter(teamRepository);
                    }
                    if (fBuildLoopExecuteOnce) {
                        // If a build result is specified, we don't
                        // want to run the build loop forever. Instead, we
                        // will build only the specified build result.
                        result = lookupBuildResult(fBuildEngineArgs, teamRepository);
                        // A null result means the UUID could not be parsed, the result was not
                        // found, or it could not be read. buildRequest then stays null, and the
                        // iteration ends with EXIT_FAIL.
                        if (result != null) {
                            IBuildDefinitionHandle buildDefinitionHandle = result.getBuildDefinition();
                            // Only the first request of the result is used. A result with no
                            // requests throws NoSuchElementException, which the generic Throwable
                            // handler reports.
                            IBuildRequestHandle buildRequestHandle = (IBuildRequestHandle)result.getBuildRequests().iterator()
                            .next();
                            // claimRequest returns null when the engine is inactive. In that case,
                            // or when the request was already claimed, the current server copy of
                            // the request is built instead.
                            buildRequest = claimRequest(buildRequestHandle, buildEngine, buildDefinitionHandle, requestClient);
                            if (buildRequest == null) {
                                // The build request was already claimed ? Retrieve the last known state
                                buildRequest = lookupBuildRequestByHandle(buildRequestHandle, teamRepository);
                            }
                        }
                    } else {
                        // Get build requests
                        if (BuildEngineHelper.isBrinoNixEngine(buildEngine)) {
                            // Can't run BrinoNix build engines
                            setBuildLoopRunning(false);
                            // The flag is cleared before throwing so the loop ends after this
                            // iteration. The value 1 is EXIT_FAIL, and the
                            // IllegalCommandLineException handler only prints the message, so this
                            // code stays.
                            setReturnCode(1);
                            throw new IllegalCommandLineException(NLS.bind(Messages.BuildLoop_BUILD_FORGE_ENGINE_USED_WITH_JBE_DAEMON,
                                    buildEngine.getId()));
                        } else if (BuildEngineHelper.isBuildAgentEngine(buildEngine)) {
                            // Can't run Build agent build engines
                            setBuildLoopRunning(false);
                            setReturnCode(1);
                            throw new IllegalCommandLineException(NLS.bind(
                                    Messages.BuildLoop_BUILD_AGENT_ENGINE_USED_WITH_JBE_DAEMON, buildEngine.getId()));
                        } else if (BuildEngineHelper.isHudsonEngine(buildEngine)) {
                            // Can't run Hudson build engines
                            setBuildLoopRunning(false);
                            setReturnCode(1);
                            throw new IllegalCommandLineException(NLS.bind(
                                    Messages.BuildLoop_HUDSON_ENGINE_USED_WITH_JBE_DAEMON, buildEngine.getId()));
                        } else {
                            // Abandon in progress builds belonging to this engine
                            if (ABANDON_ORPHANS) {
                                // This runs on every polling iteration, not only at startup.
                                // Because the loop runs one build at a time and none is active
                                // here, any result of this engine still NOT_STARTED or IN_PROGRESS
                                // is treated as orphaned and abandoned before a new request is
                                // taken.
                                abandonInProgressBuilds(teamRepository, //
                                        (IBuildEngineHandle)makeIItemHandle(buildEngine.getItemId(), IBuildEngine.ITEM_TYPE),
                                        new NullProgressMonitor());
                            }

                            // This returns null when the engine is inactive or no request is
                            // queued. Both cases take the "no request" branch and increase the
                            // backoff.
                            buildRequest = getNextRequest(buildEngine, requestClient);
                        }
                    }
                }

                if (buildRequest != null) {
                    // The start time is captured once a request exists. It names the local log
                    // file (build-<millis>.log) and the statistics files, and it is passed to
                    // every participant.
                    buildStartTime = System.currentTimeMillis();
                    if (metronome == null && isReportStatistics(buildRequest)) {
                        metronome = new MetronomeReporter(teamRepository);
                    }
                    // A successful fetch resets the backoff, so the poll after this build uses the
                    // shortest delay again.
                    fBackoffDelay.reset();
                    // Get the latest state of the engine, in case the active flag has been changed
                    IBuildEngineHandle buildEngineHandle = (IBuildEngineHandle)makeIItemHandle(buildEngine.getItemId(),
                            IBuildEngine.ITEM_TYPE);
                    // The lookup strategy may have returned a working copy with only the active
                    // flag and id patched in. A complete fetch gives the participants every engine
                    // property.
                    buildEngine = (IBuildEngine)teamRepository.itemManager().fetchCompleteItem(buildEngineHandle,
                            1, null);

                    // A working copy is needed because updateRequestWithSubstitutedProperties
                    // calls setValue on the definition instance's properties.
                    buildRequest = (IBuildRequest)buildRequest.getWorkingCopy();

                    // The request is published before the log is opened so that
                    // interruptParticipants can match abandon notices against it. If openLog
                    // throws FileNotFoundException, the request is already set for the error
                    // handling.
                    setBuildRequest(buildRequest);
                    openLog(buildStartTime);

                    String requestType = isScheduledRequest(buildRequest) ? Messages.BuildLoop_SCHEDULED_BUILD
                            : Messages.BuildLoop_USER_INITIATED_BUILD;
                    String msg = NLS.bind(Messages.BuildLoop_REQUEST_FOUND, requestType,
                                                    buildRequest.getBuildDefinitionInstance().getBuildDefinitionId());
                    print(msg);

                    // In daemon mode the result has not been fetched yet. In execute-once mode it
                    // came from lookupBuildResult and is reused.
                    if (result == null) {
                        // This is an optimization to avoid retrieving the result twice
                        // Namely, in the lookupBuildResult above and in the code below.
                        result = (IBuildResult)teamRepository.itemManager().fetchCompleteItem(buildRequest.getBuildResult(),
                                1, null);
                    }

                    // printToBuildLog dereferences the log writer without a check, so every call
                    // must come after openLog.
                    printToBuildLog(NLS.bind(Messages.BuildEngineApplication_JAZZ_BUILD_ENGINE_VERSION,
                                                    BuildEngineApplication.getBuildEngineVersion()));

                    // Collect the build properties for use throughout the upcoming build
                    Pair<Map<String,String>, Map<String,BuildPropertyMetaData>> buildPropertiesData = collectBuildProperties(teamRepository, result,
                            buildRequest, buildEngine);
                    // Later sources override earlier ones in this map; collectBuildProperties
                    // defines the order. Hidden properties carry their secret values here, and
                    // their metadata marks them as secret.
                    Map<String, String> buildProperties = buildPropertiesData.getFirst();
                    Map<String, BuildPropertyMetaData> buildPropertiesMeta = buildPropertiesData.getSecond();
                    // Boolean.valueOf gives true only for "true" in any case, and false for null.
                    // This differs from isEnabled, where an empty value also counts as enabled.
                    reportStatisticsInBuildResult = Boolean.valueOf(buildProperties.get("team.build.reportStatistics")); //$NON-NLS-1$

                    // Determine the build label:
                    String buildLabel = result.getLabel();
                    // The label is chosen in this order: a label already on the result, then a
                    // "buildLabel" property, then the buildLabelPrefix value plus a generated
                    // timestamp label. Only a null property falls through to generation, so an
                    // empty "buildLabel" property is kept as an empty label.
                    if (buildLabel == null || buildLabel.length() <= 0) {
                        // Look for the custom property found in the build defn instance that
                        // Stipulates the build label. If it's not found, then we generate a label.
                        buildLabel = buildProperties.get("buildLabel"); //$NON-NLS-1$
                        if (buildLabel == null) {
                            buildLabel = getLabelPrefix(buildRequest) + generateLabel(Calendar.getInstance());
                        }
                    }

                    // The label is set before substitution so error handling in this iteration can
                    // report it even if substitution fails.
                    setBuildLabel(buildLabel);

                    // Add the build label to the build property list because
                    // we may need it for the property variable substitution
                    // operations.
                    buildProperties.put("buildLabel", buildLabel); //$NON-NLS-1$

                    // Substitute any variable definitions found in the build property values.
                    // Note, the substitution may result in updated property values for the build request's
                    // build definition instance and its configuration elements. Make sure to expose these
                    // updated values to the build engine participants that may be using them to configure
                    // their behaviour.
                    performPropertyVariableSubstitutions(buildRequest, buildProperties, buildPropertiesMeta);

                    // The substitution may have changed the build label, so capture its resolved value.
                    buildLabel = buildProperties.get("buildLabel"); //$NON-NLS-1$
                    // The label is read again after substitution, because property values may have
                    // referred to, or replaced, the unresolved label put into the map.
                    setBuildLabel(buildLabel);

                    // validateBuilder throws TeamBuildException when the definition has no
                    // BUILD-phase element. The generic handler then records it in the already open
                    // log and marks the result ERROR. This check is skipped in execute-once mode.
                    if (!fBuildLoopExecuteOnce) {
                        // If a builder was not defined for the given build definition then we don't have anything meaningful to do.
                        // (However, this check shouldn't be done when the user specifies to build a specific request.)
                        validateBuilder(buildRequest);
                    }

                    printToBuildLog(NLS.bind(Messages.BuildLoop_INFO_LOG_HOSTNAME, getLocalHostNoException()));

                    // Participants are created fresh for each build and receive the substituted
                    // properties. This must happen before shouldBuild, which asks the pre-build
                    // participants.
                    initializeBuildEngineParticipants(buildRequest, buildEngine, teamRepository, getRepositoryManager(), getBuildLogWriter(),
                            buildProperties, buildPropertiesMeta, isVerbose(), buildStartTime);
                    IProgressMonitor monitor = new NullProgressMonitor();
                    // The monitor is stored so interruptParticipants can cancel it from another
                    // thread.
                    setParticipantProgressMonitor(monitor);
                    if (shouldBuild(buildRequest, teamRepository, monitor)) {
                        // In execute-once mode the result may already be in progress, so only a
                        // NOT_STARTED result is started here. startBuild returns the started
                        // result, and the label is then saved onto that copy.
                        String[] properties = IBuildResult.PROPERTIES_COMPLETE;
                        // If a build result is specified, we don't need to
                        // change its state to in-progress...  it's already
                        // in progress.
                        if (result == null || result.getState() == BuildState.NOT_STARTED) {
                            result = requestClient.startBuild(buildRequest, properties, null);
                            // Set the requested label
                            setLabel(getBuildLabel(), result);
                        }
                        // The watcher polls the result state every getAbandonedSleepTime() ms.
                        // When it sees the result INCOMPLETE, it interrupts the participants of
                        // this request.
                        AbandonedBuildRunnable runnable = create(result, buildRequest);
                        abandonThread = new Thread(runnable);
                        abandonThread.start();

                        // Execute the pre-build, build, post-buid participants inside its own thread because we want
                        // the ability to cancel the operation if the user requests it.
                        try {
                            // This blocks until the participant thread ends. The status is the
                            // most severe one reported across the three phases.
                            buildStatus = invokeParticipants(buildRequest, monitor);
                        } catch (Throwable t) {
                            // stop() only sets a flag; it does not wake the watcher. The watcher
                            // can stay asleep for up to one abandon interval before it terminates,
                            // which is why the code waits for it below before rethrowing.
                            runnable.stop();
                            // Set up a different ExponentialBackoffDelay so that we don't interfere with the
                            // other backoff's used for build requests.
                            ExponentialBackoffDelay delayStrategy = new ExponentialBackoffDelay() {
                                @Override
                                protected long getMaxDelay() {
                                    return getAbandonThreadTimeout();
                                }
                            };

                            delayStrategy.reset();
                            // The delay is in seconds and grows until the watcher terminates, the
                            // delay reaches the abandon thread timeout, or the loop is stopped.
                            long delay = delayStrategy.getDelay();
                            boolean interrupted = false;
                            while (!abandonThread.getState().equals(Thread.State.TERMINATED) && delay < getAbandonThreadTimeout()
                                    && isBuildLoopRunning()) {
                                delayStrategy.backoff();
                                delay = delayStrategy.getDelay();
                                verbosePrint(NLS.bind(Messages.BuildLoop_WAITING_FOR_ABANDON_THREAD_FINISH, Long.toString(delay)));

                                try {
                                    sleep(delay * 1000L);
                                } catch (InterruptedException e) {
                                    interrupted = true;
                                    break;
                                }
                            }

                            if (!abandonThread.getState().equals(Thread.State.TERMINATED) && isBuildLoopRunning()) {
                                if (interrupted) {
                                    verbosePrint(Messages.BuildLoop_INTERRUPTED_WAITING_FOR_ABANDON_THREAD);
                                } else {
                                    verbosePrint(Messages.BuildLoop_TIMEOUT_WAITING_FOR_ABANDON_THREAD);
                                }
                            }

                            // Rethrowing lets the outer catch blocks mark the build ERROR and log
                            // the failure. Waiting for the watcher first keeps it from writing
                            // into a log that the finally block is about to close.
                            throw t;
                        }
                        // Set the AbandonedBuildRunnable to stop
                        runnable.stop();

                        // Set up a different ExponentialBackoffDelay so that we don't interfere with the
                        // other backoff's used for build requests.
                        ExponentialBackoffDelay delayStrategy = new ExponentialBackoffDelay() {
                            @Override
                            protected long getMaxDelay() {
                                return getAbandonThreadTimeout();
                            }
                        };

                        // This is the same bounded wait as on the failure path. A running watcher
                        // may still print to the build log, so the loop waits before the log is
                        // closed and published.
                        delayStrategy.reset();
                        long delay = delayStrategy.getDelay();
                        boolean interrupted = false;
                        while (!abandonThread.getState().equals(Thread.State.TERMINATED) && delay < getAbandonThreadTimeout()
                                && isBuildLoopRunning()) {
                            delayStrategy.backoff();
                            delay = delayStrategy.getDelay();
                            verbosePrint(NLS.bind(Messages.BuildLoop_WAITING_FOR_ABANDON_THREAD_FINISH, Long.toString(delay)));

                            try {
                                sleep(delay * 1000L);
                            } catch (InterruptedException e) {
                                interrupted = true;
                                break;
                            }
                        }

                        if (!abandonThread.getState().equals(Thread.State.TERMINATED) && isBuildLoopRunning()) {
                            if (interrupted) {
                                verbosePrint(Messages.BuildLoop_INTERRUPTED_WAITING_FOR_ABANDON_THREAD);
                            } else {
                                verbosePrint(Messages.BuildLoop_TIMEOUT_WAITING_FOR_ABANDON_THREAD);
                            }
                        }
                    } else {
                        // The build is not necessary; complete it anyway unless told not to.
                        if (!isNoComplete()) {
                            // The result is completed right away. The finally block therefore
                            // skips publishing and completion, and deletes the local log instead.
                            completeNotNecessary(buildRequest.getBuildResult());
                            buildCompletedAsNotNecessary = true;
                        }

                        // buildCompleted is set even under isNoComplete(), so the finally block
                        // never calls completeBuild for a build judged unnecessary. The return
                        // code is EXIT_NOT_NECESSARY (2).
                        buildCompleted = true;
                        setReturnCode(EXIT_NOT_NECESSARY);
                    }

                    if (!isVerbose()) {
                        if (!fBuildLoopExecuteOnce) {
                            print(Messages.BuildLoop_WAITING_FOR_REQUEST);
                        } else {
                            print(NLS.bind(Messages.BuildLoop_COMPLETED_SPECIFIC_REQUEST, fBuildEngineArgs.getBuildResultUUID()));
                        }
                    }
                } else {
                    // No build request found
                    verbosePrint(Messages.BuildLoop_NO_REQUESTS_FOUND);
                    // In execute-once mode, finding nothing to build is a failure (EXIT_FAIL, 1).
                    // The loop still exits after this iteration.
                    if (fBuildLoopExecuteOnce) {
                        setReturnCode(EXIT_FAIL);
                    }
                    // Each empty poll increases the delay used by getSleepTime(), up to the
                    // configured sleep time.
                    fBackoffDelay.backoff();
                }
            } catch (LoginFailureException exception) {
                buildStatus = BuildStatus.ERROR;
                // A login failure does not stop the loop; the next iteration tries to connect
                // again after the backoff.
                handleConnectionRelatedException(NLS.bind(Messages.BuildLoop_LOGIN_FAILED, exception.getLocalizedMessage()));
            } catch (KerberosInvalidTicketException e) {
                buildStatus = BuildStatus.ERROR;
                // A Kerberos ticket failure stops the loop and leaves exit code 3 for the caller.
                handleConnectionRelatedException(NLS.bind(Messages.BuildLoop_AUTHENTICATION_FAILED, e.getLocalizedMessage()),
                        EXIT_INVALID_KERBEROS_TICKET);
                setBuildLoopRunning(false);
            } catch (AuthenticationException e) {
                buildStatus = BuildStatus.ERROR;
                handleConnectionRelatedException(NLS.bind(Messages.BuildLoop_AUTHENTICATION_FAILED, e.getLocalizedMessage()));
                // Authentication, server version and server state failures stop the loop, because
                // retrying with the same arguments cannot succeed.
                setBuildLoopRunning(false);
            } catch (ServerVersionCheckException e) {
                buildStatus = BuildStatus.ERROR;
                handleConnectionRelatedException(NLS.bind(Messages.BuildLoop_SERVER_VERSION_CHECK_FAILED, e.getLocalizedMessage()));
                setBuildLoopRunning(false);
            } catch (ServerStateCheckException e) {
                buildStatus = BuildStatus.ERROR;
                handleConnectionRelatedException(NLS.bind(Messages.BuildLoop_SERVER_STATE_CHECK_FAILED, e.getLocalizedMessage()));
                setBuildLoopRunning(false);
            } catch (TeamServiceException e) {
                buildStatus = BuildStatus.ERROR;
                handleConnectionRelatedException(NLS.bind(Messages.BuildLoop_CONNECTION_FAILED, e.getLocalizedMessage()));

                // Log out so that the connection is established again on the next iteration.
                try {
                    // Logging out forces the next getTeamRepository() call to log in and
                    // reconnect. Failures are ignored, because a connection error has already been
                    // reported.
                    ITeamRepository repository = getRepositoryManager().getRepository(fBuildEngineArgs.getRepositoryAddress(), true);
                    repository.logout();
                } catch (Exception ignore) {
                    // Suppressed. The connection call has thrown an exception already
                }
            } catch (TeamOperationCanceledException e) {
                buildStatus = BuildStatus.ERROR;
                String description = EMPTY_STRING;
                // Only the first report info's description is added to the message. With no infos
                // the description is empty.
                IReportInfo[] infos = e.getReport().getInfos();
                if (infos.length >= 1) {
                    description = infos[0].getDescription();
                }
                handleConnectionRelatedException(NLS.bind(Messages.BuildLoop_PROCESS_OPERATION_CANCELED, e.getLocalizedMessage(),
                        description));
            } catch (MultipleErrorTeamBuildException mete) {
                buildStatus = BuildStatus.ERROR;
                // Each collected post-build error is handled separately. With the log open, each
                // is written to the log and raises the result status to ERROR.
                for (Throwable e : mete.getErrors()) {
                    handleException(e, buildRequest, teamRepository);
                }
            } catch (IllegalCommandLineException e) {
                buildStatus = BuildStatus.ERROR;
                printError(NLS.bind(Messages.BuildLoop_EXCEPTION_IN_BUILD_LOOP,  e.getMessage()));
            } catch (FileNotFoundException exception) {
                // This is mainly reached when openLog fails, which happens before the label is
                // resolved. A label is generated and substituted here so completeBuild can apply
                // it to a result that has none. buildResult may be null here, and
                // collectBuildProperties accepts that.
                if (getBuildLabel() == null) {
                    try {
                        Pair<Map<String,String>, Map<String,BuildPropertyMetaData>> buildPropertiesData = collectBuildProperties(teamRepository, result,
                                buildRequest, buildEngine);
                        Map<String, String> buildProperties = buildPropertiesData.getFirst();
                        Map<String, BuildPropertyMetaData> buildPropertiesMeta = buildPropertiesData.getSecond();
                        String label = getLabelPrefix(buildRequest) + generateLabel(Calendar.getInstance());
                        buildProperties.put("buildLabel", label); //$NON-NLS-1$
                        performPropertyVariableSubstitutions(buildRequest, buildProperties, buildPropertiesMeta);
                        setBuildLabel(buildProperties.get("buildLabel")); //$NON-NLS-1$
                    } catch (TeamRepositoryException trException) {
                        printError(NLS.bind(Messages.BuildLoop_EXCEPTION_IN_BUILD_LOOP,  trException.getMessage()));
                    }
                }
                buildStatus = BuildStatus.ERROR;
                handleException(exception, buildRequest, teamRepository);
            } catch (Throwable e) {
                buildStatus = BuildStatus.ERROR;
                handleException(e, buildRequest, teamRepository);
            } finally {
                // Clearing the current participant keeps a later stop() or abandon notice from
                // interrupting a participant of a finished build.
                setCurrentParticipant(null);
                // A build judged unnecessary keeps no log, because its result was already
                // completed without one.
                if (buildCompletedAsNotNecessary) {
                    closeAndDeleteLog();
                } else if (buildRequest != null) {
                    // Statistics are published only when a reporter exists and the build's own
                    // merged properties enable it with "true".
                    if (metronome != null && reportStatisticsInBuildResult) {
                        // Publish stats
                        publishStatisticsLog(metronome, buildRequest, buildStartTime);
                    }

                    // The log is published before completion so it is attached to the result
                    // first. With isNoComplete() the log is still published but the result is left
                    // open.
                    if (!buildCompleted) {
                        // Once we have completed the build - either with a successful build or with an exception
                        // we want to complete the build result so that the results of the build
                        // are recorded on the server side.
                        try {
                            closeAndPublishLog(buildStatus);
                        } catch (Exception e) {
                            // Try to notify the user that there was an error of some kind reported
                            if (isNoComplete() && buildStatus.isMoreSevere(BuildStatus.OK)) {
                                // The result will not be completed in this mode, so a non-OK
                                // status is printed to the console as well.
                                printError(NLS.bind(Messages.BuildLoop_PUBLISH_FAILED_WITH_STATUS, buildStatus));
                            }
                            handleLogPublishingException(e);
                        }
                        if (!isNoComplete()) {
                            try {
                                completeBuild(buildRequest, buildStatus, requestClient);
                            } catch (Exception e) {
                                handleBuildCompletionException(e);
                            }
                            buildCompleted = true;
                        }
                    }
                }
                // Errors that happen before any request is obtained (usually connection problems)
                // increase the backoff, so repeated failures are retried less often. The backoff
                // is not increased while stopping.
                if (buildStatus == BuildStatus.ERROR && buildRequest == null) {
                    if (isBuildLoopRunning()) {
                        fBackoffDelay.backoff();
                    }
                }
            }
            // The engine-level statistics option prints the report to the console after every
            // iteration. This is separate from publishing it to the result.
            if (metronome != null && isReportStatistics()) {
                print(metronome.report(getBuildLabel()));
            }
            if (metronome != null) {
                metronome.reset();
            }
            // In execute-once mode the loop exits after one iteration whatever the outcome. The
            // return code is printed for the caller.
            if (fBuildLoopExecuteOnce) {
                print(NLS.bind(Messages.BuildLoop_EXIT_JBE_AFTER_SPECIFIC_REQUEST, getReturnCode()));
                setBuildLoopRunning(false);
            } else {
                try {
                    // sleep() checks the running flag once a second, so stop() ends this wait
                    // within about a second.
                    sleep(getSleepTime());
                } catch (InterruptedException e) {
                    // Leave the loop when interrupted while sleeping.
                    setBuildLoopRunning(false);
                } catch (Exception e) {
                    handleException(e, null, teamRepository);
                }
            }
        }
    }

    /**
     * Store build log in temporary file which will then be uploaded to server.
     */
    private synchronized void openLog(long buildStartTime) throws UnsupportedEncodingException, FileNotFoundException {
        // The file is created in the working directory and named by the start time in
        // milliseconds. Auto-flush is on, so each println reaches the file as soon as it is
        // written.
        fBuildLogFile = new File("build-" + buildStartTime + ".log");//$NON-NLS-1$//$NON-NLS-2$
        try {
            setBuildLogWriter(new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fBuildLogFile), "UTF-8")), //$NON-NLS-1$
                    true));
        } catch (FileNotFoundException e) {
            // The message names both the file and its directory: the path up to the last
            // separator, or the whole path if there is no separator.
            String absolutePath = fBuildLogFile.getAbsolutePath();
            int endOfPathIndex = absolutePath.lastIndexOf(System.getProperty("file.separator")); //$NON-NLS-1$
            if (endOfPathIndex == -1) {
                endOfPathIndex = absolutePath.length();
            }
            String directory = absolutePath.substring(0, endOfPathIndex);
            throw new FileNotFoundException(NLS.bind(Messages.BuildLoop_EXCEPTION_OPENING_LOG, absolutePath, directory));
        }
    }

    /**
     * This is an overridable factory. Each build gets its own watcher bound to this result and
     * request.
     */
    protected AbandonedBuildRunnable create(IBuildResult result, IBuildRequest request) {
        return new AbandonedBuildRunnable(result, request, getAbandonedSleepTime());
    }

    private ITeamBuildRequestClient getRequestClient(ITeamRepository teamRepository) {
        return ClientFactory.getTeamBuildRequestClient(teamRepository);
    }

    private ITeamBuildClient getBuildClient(ITeamRepository teamRepository) {
        return ClientFactory.getTeamBuildClient(teamRepository);
    }

    private String getLocalHostNoException() {
        String result = Messages.BuildLoop_INFO_CANNOT_GET_HOSTNAME;
        try {
            result = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            // ignore this exception... we've already set the result
        }
        return result;
    }

    /**
     * The result is completed through makeBuildComplete with true, without going through
     * completeBuild's state checks. This uses the label resolved for this build.
     */
    protected void completeNotNecessary(IBuildResultHandle resultHandle) throws TeamBuildStateException, TeamRepositoryException {
        verbosePrint(NLS.bind(Messages.BuildLoop_BUILD_NOT_NECESSARY, getBuildLabel()));
        getRequestClient(getTeamRepository()).makeBuildComplete(resultHandle, true, IBuildResult.PROPERTIES_REQUIRED, null);
    }

    /**
     * Build-level properties are substituted first and written back into the request.
     * Configuration element properties are substituted afterwards, because they may refer to
     * definition instance properties.
     */
    private void performPropertyVariableSubstitutions(IBuildRequest buildRequest, Map<String, String> buildProperties,
            Map<String, BuildPropertyMetaData> buildPropertiesMeta) {

        List<String> substitutions = PropertyVariableHelper.substituteBuildPropertyVariables(buildProperties, buildPropertiesMeta);

        // The buildRequest and all its child elements have values that need to be updated with the possibly
        // mutated build properties. Thus, make these updates now.
        updateRequestWithSubstitutedProperties(buildRequest, buildProperties);

        printSubstitutedProperties(substitutions, Messages.BuildLoop_SUBSTITUTED_BUILD_VARIABLES);

        // ## Note ##
        // performing the substitution on the configuration elements must be done after updating the
        // buildRequest with the updated property values because the Configuration Element's built in
        // properties may contain properties defined on the build definition instance
        substitutions = PropertyVariableHelper.substituteConfigurationElementPropertyVariables(buildRequest
                .getBuildDefinitionInstance().getConfigurationElements(), buildProperties, buildPropertiesMeta);

        printSubstitutedProperties(substitutions, Messages.BuildLoop_SUBSTITUTED_CONFIG_VARIABLES);
    }

    /**
     * Updates the properties in the build request and its content with updated values found in buildProperties.
     *
     * @param buildRequest
     * @param buildProperties
     */
    private void updateRequestWithSubstitutedProperties(IBuildRequest buildRequest, Map<String, String> buildProperties) {
        IBuildDefinitionInstance definitionInstance = buildRequest.getBuildDefinitionInstance();

        // Only keys already defined on the definition instance are written back. Default, engine,
        // environment and file properties stay only in the map.
        for (Map.Entry<String, String> buildProperty : buildProperties.entrySet()) {
            IBuildProperty property = definitionInstance.getProperty(buildProperty.getKey());

            // Only properties defined on the build definition instance are updated.
            if (property != null) {
                property.setValue(buildProperty.getValue());
            }
        }
    }

    /**
     * Log performed substitutions to the build log.
     *
     * @param substitutedBuildProperties -- substituted build properties.
     * @param title -- title written to the build log.
     */
    private void printSubstitutedProperties(List<String> substitutedBuildProperties, final String title) {
        // Nothing is written when no substitutions were made. Otherwise a title and one
        // tab-indented line per substitution are written, framed by blank lines.
        if (!substitutedBuildProperties.isEmpty()) {
            printToBuildLog(""); //$NON-NLS-1$
            printToBuildLog(title);
            for (String description : substitutedBuildProperties) {
                printToBuildLog("\t" + description); //$NON-NLS-1$
            }
            printToBuildLog(""); //$NON-NLS-1$
        }
    }

    protected void closeAndPublishLog(BuildStatus buildStatus) {
        IBuildRequest buildRequest;
        File buildLogFile;
        PrintWriter buildLogWriter;
        // The request, file and writer are snapshotted under the lock. The close and the upload
        // then run without holding it, so other threads calling synchronized methods are not
        // blocked by network I/O.
        synchronized (this) {
            buildRequest = getBuildRequest();
            buildLogFile = fBuildLogFile;
            buildLogWriter = fBuildLogWriter;
        }
        // We only want to close the logfile if it was opened.
        if (buildLogWriter != null) {
            // PrintWriter never throws on write failures; checkError flushes and reports whether
            // any write failed. The log is still published, because a partial log is better than
            // none.
            if (buildLogWriter.checkError()) {
                // Report that there was a problem writing the log.
                print(NLS.bind(Messages.BuildLoop_ERROR_WRITING_LOG_FILE, buildLogFile.getAbsolutePath()));
            }
            buildLogWriter.close();

            // publish the local file to the server
            // and then delete local log file
            publishLog(Messages.CommandLineBuildParticipant_BUILD_LOG_FILE_LABEL, buildLogFile, buildRequest, buildStatus);
            // The fields are cleared only after publishLog returns. If publishing throws something
            // other than TeamRepositoryException, the fields keep pointing at the closed writer.
            synchronized (this) {
                fBuildLogFile = null;
                setBuildLogWriter(null);
            }
        }
    }

    protected void closeAndDeleteLog() {
        File buildLogFile;
        PrintWriter buildLogWriter;
        // The fields are cleared under the lock before closing, so no other thread can write to
        // the writer while it is being closed.
        synchronized (this) {
            buildLogFile = fBuildLogFile;
            buildLogWriter = fBuildLogWriter;
            fBuildLogFile = null;
            setBuildLogWriter(null);
        }
        if (buildLogWriter != null) {
            buildLogWriter.close();
            buildLogFile.delete();
        }
    }

    /**
     * Calls the PreBuildParticipants, then the Build Participants and then the PostBuild participants (serially) in a separate thread
     * so that they can be interrupted when the build is stopped or abandoned. This function blocks until all the participants have
     * finished their processing (or thrown an exception).
     *
     * @param buildRequest
     * @param monitor
     * @return the most severe status reported by the participants
     * @throws Exception
     */
    private BuildStatus invokeParticipants(final IBuildRequest buildRequest, final IProgressMonitor monitor) throws Exception {
        // One-element arrays act as mutable holders that the anonymous Runnable can update. Each
        // phase receives the status accumulated so far and may only raise it.
        final BuildStatus[] overallStatus = new BuildStatus[] { BuildStatus.OK };
        final Exception[] exceptions = new Exception[1];

        Thread participantThread;
        participantThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // invoke pre build participants
                    BuildStatus preBuildStatus = invokePreBuildParticipants(buildRequest, monitor);
                    if (preBuildStatus.isMoreSevere(overallStatus[0])) {
                        overallStatus[0] = preBuildStatus;
                    }

                    // invoke build participants
                    BuildStatus buildStatus = invokeBuildParticipants(buildRequest, overallStatus[0], monitor);
                    if (buildStatus.isMoreSevere(overallStatus[0])) {
                        overallStatus[0] = buildStatus;
                    }

                    // invoke post build participants
                    BuildStatus postBuildStatus = invokePostBuildParticipants(buildRequest, overallStatus[0], monitor);
                    if (postBuildStatus.isMoreSevere(overallStatus[0])) {
                        overallStatus[0] = postBuildStatus;
                    }

                } catch (Exception e) {
                    // Bubble up the exception but not via departing the run() method because that
                    // will cause a noisy stack trace to be dumped that we don't want.
                    exceptions[0] = e;
                }
            }
        });

        // The thread is published before it starts so interruptParticipants can join it. This
        // field is replaced, never cleared, by each new build.
        synchronized (this) {
            fParticipantThread = participantThread;
        }

        participantThread.start();
        // This join has no timeout. If the loop thread is interrupted while waiting, the
        // InterruptedException goes to the caller as the build's error.
        participantThread.join();

        // Exceptions caught inside run() are rethrown on this thread so runLoop's handlers report
        // them.
        if (exceptions[0] != null) {
            throw exceptions[0];
        }

        return overallStatus[0];
    }

    /**
     * Waits of one second or more are split into one-second sleeps that stop as soon as the loop
     * is no longer running. The sub-second remainder is dropped, so 2500 ms sleeps 2 s. Shorter
     * waits are a single sleep that does not check the flag.
     */
    protected void sleep(long milliseconds) throws InterruptedException {
        if (milliseconds >= 1000) {
            long secondsToSleep = milliseconds / 1000;
            verbosePrint(""); //$NON-NLS-1$
            verbosePrint(NLS.bind(Messages.BuildLoop_SLEEP_SECONDS, Long.valueOf(secondsToSleep)));
            for (int i = 0; i < secondsToSleep; i++) {
                if (isBuildLoopRunning()) {
                    Thread.sleep(1000L);
                } else {
                    return;
                }
            }
        } else {
            verbosePrint(NLS.bind(Messages.BuildLoop_SLEEP_MILLISECONDS, Long.valueOf(milliseconds)));
            Thread.sleep(milliseconds);
        }
    }

    /**
     * This returns null, after printing the UUID and the current user, when no UUID was given,
     * when it does not parse, or when the result cannot be found or read.
     */
    private IBuildResult lookupBuildResult(BuildEngineArgs buildEngineArgs, ITeamRepository teamRepository)
            throws IllegalArgumentException, TeamRepositoryException {
        IBuildResult buildResult = null;
        String buildResultUUID = buildEngineArgs.getBuildResultUUID();
        if (buildResultUUID != null) {
            buildResult = lookupBuildResultByUUID(buildResultUUID, teamRepository);
            if (buildResult == null) {
                print(NLS.bind(Messages.BuildLoop_NON_EXISTANT_BUILD_RESULT_WITH_UUID, buildResultUUID, teamRepository.getUserId()));
                return null;
            }
        }
        return buildResult;
    }

    /**
     * An engine UUID takes precedence over an engine id. Either lookup returns null, after
     * printing why, when the engine cannot be found or read.
     */
    private IBuildEngine lookupBuildEngine(BuildEngineArgs buildEngineArgs, ITeamRepository teamRepository)
            throws IllegalArgumentException, TeamRepositoryException {
        IBuildEngine buildEngine;
        String buildEngineUUID = buildEngineArgs.getBuildEngineUUID();
        if (buildEngineUUID != null) {
            buildEngine = lookupBuildEngineByUUID(buildEngineUUID, teamRepository);
            if (buildEngine == null) {
                print(NLS.bind(Messages.BuildLoop_NON_EXISTANT_BUILD_ENGINE_WITH_UUID, buildEngineUUID, teamRepository.getUserId()));
                return null;
            }
        } else {
            String buildEngineId = buildEngineArgs.getBuildEngineId();
            ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(teamRepository);
            buildEngine = buildClient.getBuildEngine(buildEngineId, null);
            if (buildEngine == null) {
                print(NLS.bind(Messages.BuildLoop_NON_EXISTANT_BUILD_ENGINE, buildEngineId, teamRepository.getUserId()));
                return null;
            }
        }
        return buildEngine;
    }

    /**
     * This instantiates the set of participants for the current iteration of the build loop. They are created from scratch regardless if
     * the participants are the same in this build iteration as the previous. This is because the values for the attributes in the
     * participant such as the build result can change between iterations.
     */
    protected void initializeBuildEngineParticipants(IBuildRequest buildRequest, IBuildEngine buildEngine,
            ITeamRepository teamRepository, RepositoryManager repositoryManager, PrintWriter buildLogWriter,
            Map<String, String> buildProperties, Map<String, BuildPropertyMetaData> buildPropertiesMeta, boolean isVerbose,
            long buildStartTime) throws IllegalArgumentException, CoreException {
        // The lists are rebuilt for every build, because each participant holds per-build state
        // such as the request and the log writer.
        fPreBuildParticipants.clear();
        fBuildParticipants.clear();
        fPostBuildParticipants.clear();

        AbstractBuildEngineParticipant participant;
        for (BuildEngineParticipantExtension buildEngineParticipantExtension : fBuildEngineParticipantExtensions) {
            // Create a unique instance of the participant for this particular iteration.
            participant = buildEngineParticipantExtension.createParticipant();

            // If participants were specified on the command line,
            // then only add the specified ones.
            if (!isParticipantSpecified(participant.getConfigurationElementId())) {
                // The command-line participant list filters participants before they are
                // initialized. The match is case-insensitive.
                continue;
            }

            participant.initialize(buildRequest, buildEngine, teamRepository, buildLogWriter, buildProperties, buildPropertiesMeta,
                    isVerbose, buildStartTime);
            participant.setRepositoryManager(repositoryManager);
            // The phase comes from the extension declaration. The participant class must match it,
            // or the cast throws ClassCastException.
            if (buildEngineParticipantExtension.getBuildPhaseAttribute().equals(BuildPhase.PRE_BUILD)) {
                fPreBuildParticipants.add((AbstractPreBuildParticipant)participant);
            } else if (buildEngineParticipantExtension.getBuildPhaseAttribute().equals(BuildPhase.POST_BUILD)) {
                fPostBuildParticipants.add((AbstractPostBuildParticipant)participant);
            } else {
                fBuildParticipants.add((AbstractBuildParticipant)participant);
            }
        }
    }

    /**
     * Sources are applied in increasing precedence: defaults, engine properties, definition
     * instance properties, environment variables, then the property file. A later put replaces an
     * earlier value with the same name.
     */
    private Pair<Map<String,String>, Map<String,BuildPropertyMetaData>> collectBuildProperties(ITeamRepository teamRepository, IBuildResult buildResult,
            IBuildRequest buildRequest, IBuildEngine buildEngine)
            throws TeamRepositoryException {
        Map<String ,String> properties = new HashMap<String ,String>();
        Map<String, BuildPropertyMetaData> propertiesMeta = new HashMap<String, BuildPropertyMetaData>();

        // Default properties
        IBuildResultHandle buildResultHandle = buildRequest.getBuildResult();
        // These default properties are always present, so participants and substitutions can rely
        // on them.
        properties.put("buildResultUUID", buildResultHandle.getItemId().getUuidValue()); //$NON-NLS-1$
        properties.put("requestUUID", buildRequest.getItemId().getUuidValue()); //$NON-NLS-1$
        properties.put("buildDefinitionId", buildRequest.getBuildDefinitionInstance().getBuildDefinitionId()); //$NON-NLS-1$
        properties.put("repositoryAddress", ((ITeamRepository)buildRequest.getOrigin()).getRepositoryURI()); //$NON-NLS-1$
        properties.put("buildEngineId", buildEngine.getId()); //$NON-NLS-1$
        properties.put("buildEngineHostName", getLocalHostNoException()); //$NON-NLS-1$
        properties.put("teamBuildEngineVersion", BuildEngineApplication.getBuildEngineVersion()); //$NON-NLS-1$

        // The requester's user id is left out when the contributor is missing or cannot be read.
        // Other repository errors fail the whole collection.
        try {
            IContributor contributor = (IContributor)teamRepository.itemManager().fetchCompleteItem(
                    buildRequest.getInitiatingContributor(), 1, null);
            properties.put("buildRequesterUserId", contributor.getUserId()); //$NON-NLS-1$
        } catch (ItemNotFoundException ex) {
            // no property will be set in this case
        } catch (PermissionDeniedException ex) {
            // no property will be set in this case
        }

        // "personalBuild" is only ever set to "true"; it is absent for other builds.
        if (buildResult != null && buildResult.isPersonalBuild()) {
            properties.put("personalBuild", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Build Engine's Properties, hidden ones are loaded as secrets
        if (buildEngine != null) {
            for (Object object : buildEngine.getProperties()) {
                IBuildProperty property = (IBuildProperty)object;
                // Hidden values are not carried on the item. An empty placeholder plus secret
                // metadata marks them until the real value is fetched below.
                if (property.isHidden()) {
                    properties.put(property.getName(), EMPTY_STRING);
                    propertiesMeta.put(property.getName(), new BuildPropertyMetaData(true));
                } else {
                    properties.put(property.getName(), property.getValue());
                }
            }

            // Secrets are fetched only when at least one hidden property was seen, which saves a
            // server call. A null secret value becomes an empty string.
            if (propertiesMeta.size()>0) {
                // Load actual secret values
                IBuildProperty[] secrets = getBuildClient(teamRepository).getSecretsForBuildEngine(buildEngine, null);
                for (int i = 0; i < secrets.length; i++) {
                    properties.put(secrets[i].getName(), secrets[i].getValue() == null ? EMPTY_STRING : secrets[i].getValue());
                }
            }
        }
        // Build Request's Properties, hidden ones are loaded as secrets
        for (Object object : buildRequest.getBuildDefinitionInstance().getProperties()) {
            IBuildProperty property = (IBuildProperty)object;
            if (property.isHidden()) {
                properties.put(property.getName(), EMPTY_STRING);
                propertiesMeta.put(property.getName(), new BuildPropertyMetaData(true));
            } else {
                properties.put(property.getName(), property.getValue());
            }
        }

        // The metadata map also holds hidden engine properties, so request secrets are fetched
        // whenever either source had a hidden one.
        if (propertiesMeta.size()>0) {
            // Load actual secret values
            IBuildProperty[] secrets = getRequestClient(teamRepository).getSecretsForBuildRequest(buildRequest, null);
            for (int i = 0; i < secrets.length; i++) {
                properties.put(secrets[i].getName(), secrets[i].getValue() == null ? EMPTY_STRING : secrets[i].getValue());
            }
        }
        // Environment variables
        if (fBuildEngineArgs.isIncludeEnvironment()) {
            Map<String, String> envProperties = System.getenv();
            if (envProperties != null) {
                for (String envProperty : envProperties.keySet()) {
                    // Environment variables are namespaced: PATH becomes team.env.PATH. They can
                    // therefore only override keys that already carry that prefix.
                    String propertyName = ENVIRONMENT_PROPERTY_NAME_PREFIX + envProperty;
                    String propertyValue = envProperties.get(envProperty);
                    properties.put(propertyName, propertyValue);
                }
            }
        }

        // The properties file is processed here so that its values are available to the participants.
        if (fBuildEngineArgs.getPropertyFile() != null) {
            // File properties override every other source. If reading fails, the stack trace is
            // printed, no file values are added, and the build continues.
            InputStream inputStream = null;
            Properties fileProperties = new Properties();
            try {
                inputStream = new FileInputStream(fBuildEngineArgs.getPropertyFile());
                fileProperties.load(inputStream);
                for (Object key : fileProperties.keySet()) {
                    String propertyName = (String)key;
                    String propertyValue = fileProperties.getProperty(propertyName);
                    properties.put(propertyName, propertyValue);
                }
            } catch (IOException e) {
                printStackTrace(e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        printStackTrace(e);
                    }
                }
            }
        }

        return new Pair<Map<String,String>, Map<String,BuildPropertyMetaData>>(properties, propertiesMeta);
    }

    /**
     * Before each participant, the interrupt status is checked and cleared, and the participant is
     * recorded under the lock. Every rise in status within this phase is saved to the result
     * immediately.
     */
    protected BuildStatus invokePreBuildParticipants(IBuildRequest buildRequest, IProgressMonitor monitor) throws Exception {
        List<AbstractPreBuildParticipant> participants = getPreBuildParticipants(buildRequest);
        BuildStatus status = BuildStatus.OK;
        BuildStatus participantStatus;
        for (AbstractPreBuildParticipant participant : participants) {
            synchronized (this) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                fCurrentParticipant = participant;
            }
            String message = NLS.bind(Messages.BuildLoop_INVOKING_PREBUILD, participant.getConfigurationElementId());
            printToBuildLog(message);
            verbosePrint(message);
            participantStatus = participant.preBuild(monitor);
            if (participantStatus.isMoreSevere(status)) {
                status = participantStatus;
                setResultStatus(buildRequest.getBuildResult(), status, getTeamRepository(), monitor);
            }
        }
        return status;
    }

    /**
     * A rise in status is saved to the server only when it is also worse than the status from
     * earlier phases. A status equal to the previous one causes no extra save.
     */
    protected BuildStatus invokeBuildParticipants(IBuildRequest buildRequest, BuildStatus previousStatus, IProgressMonitor monitor)
            throws Exception {
        List<AbstractBuildParticipant> participants = getBuildParticipants(buildRequest);
        BuildStatus status = BuildStatus.OK;
        BuildStatus participantStatus;
        for (AbstractBuildParticipant participant : participants) {
            synchronized (this) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                fCurrentParticipant = participant;
            }
            String message = NLS.bind(Messages.BuildLoop_INVOKING_BUILD, participant.getConfigurationElementId());
            printToBuildLog(message);
            verbosePrint(message);
            participantStatus = participant.build(monitor);
            if (participantStatus.isMoreSevere(status)) {
                status = participantStatus;
                // Only set the status if this is more severe than the previous status.
                if (status.isMoreSevere(previousStatus)) {
                    setResultStatus(buildRequest.getBuildResult(), status, getTeamRepository(), monitor);
                }
            }
        }
        return status;
    }

    /**
     * Every post-build participant runs even if earlier ones throw. The errors are rethrown
     * together afterwards, and the status computed in that case is discarded. Only an interrupt
     * detected between participants stops the loop early.
     */
    protected BuildStatus invokePostBuildParticipants(IBuildRequest buildRequest, BuildStatus previousStatus, IProgressMonitor monitor)
            throws Exception {
        // This list allows the processing to keep going even when an exception is thrown.
        LinkedList<Throwable> throwables = new LinkedList<Throwable>();

        List<AbstractPostBuildParticipant> participants = getPostBuildParticipants(buildRequest);
        BuildStatus status = BuildStatus.OK;
        BuildStatus participantStatus;
        for (AbstractPostBuildParticipant participant : participants) {
            synchronized (this) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                fCurrentParticipant = participant;
            }
            try {
                String message = NLS.bind(Messages.BuildLoop_INVOKING_POSTBUILD, participant.getConfigurationElementId());
                printToBuildLog(message);
                verbosePrint(message);
                participantStatus = participant.postBuild(monitor);
                if (participantStatus.isMoreSevere(status)) {
                    status = participantStatus;
                    // Only set the status if this is more severe than the previous status.
                    if (status.isMoreSevere(previousStatus)) {
                        setResultStatus(buildRequest.getBuildResult(), status, getTeamRepository(), monitor);
                    }
                }
            } catch (Throwable e) {
                // Be sure to record this exception so that we can report it
                throwables.add(e);
            }
        }

        // Check to see if any of the PostBuildParticipants that were invoked threw an exception
        if (throwables.size() > 0) {
            throw new MultipleErrorTeamBuildException(throwables.toArray(new Throwable[throwables.size()]));
        }
        return status;
    }

    /**
     * The save is skipped when the label is null or already equal. On stale data it waits one
     * second, refetches and retries, for at most 5 attempts. After that the label is silently left
     * unchanged.
     */
    private void setLabel(String buildLabel, IBuildResult result) throws IllegalArgumentException, TeamRepositoryException {
        ITeamRepository teamRepository = (ITeamRepository)result.getOrigin();
        ITeamBuildClient teamBuildClient = getBuildClient(teamRepository);
        final int MAX_NUM_RETRIES = 5;
        for (int i = 0; i < MAX_NUM_RETRIES; i++) {
            try {
                if (buildLabel != null && !buildLabel.equals(result.getLabel())) {
                    result = (IBuildResult)result.getWorkingCopy();
                    result.setLabel(buildLabel);
                    teamBuildClient.save(result, null);
                }
                return;
            } catch (StaleDataException e) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ignore) {
                }
                // The refetch gets the current label and content, so the next attempt compares
                // against the server's value.
                result = (IBuildResult)teamRepository.itemManager().fetchCompleteItem(result, 1, null);
            }
        }
    }

    /**
     * The first property named buildLabelPrefix wins. Its value is read before variable
     * substitution.
     */
    private String getLabelPrefix(IBuildRequest buildRequest) {
        // Look for the custom property found in the build defn instance that
        // Stipulates the build label prefix to apply to the generated label.
        for (Object object : buildRequest.getBuildDefinitionInstance().getProperties()) {
            IBuildProperty property = (IBuildProperty)object;

            if (property.getName().equals("buildLabelPrefix")) { //$NON-NLS-1$
                return property.getValue();
            }
        }

        // Return an empty string, when unable to find such a property in the build definition instance.
        return EMPTY_STRING;
    }

    /**
     * Generates a label based on the supplied date and time arguments.
     *
     * @param calendar the date and time information used in the label generation process.
     * @return the generated label.
     */
    protected String generateLabel(final Calendar calendar) {
        return BuildLabelHelper.generateLabel(calendar, false);
    }

    /**
     * At least one configuration element must be in the BUILD phase, whether or not a participant
     * for it is installed.
     */
    private void validateBuilder(IBuildRequest buildRequest) throws TeamBuildException {
        // Check to see if a builder has been defined
        boolean foundBuilder = false;
        List configurationElements = buildRequest.getBuildDefinitionInstance().getConfigurationElements();
        for (Object object : configurationElements) {
            IBuildConfigurationElement element = (IBuildConfigurationElement)object;
            if (element.getBuildPhase().equals(BuildPhase.BUILD)) {
                foundBuilder = true;
                break;
            }
        }

        if (!foundBuilder) {
            throw new TeamBuildException(NLS.bind(Messages.BuildLoop_MISSING_CONFIG_ELEMENT, buildRequest
                    .getBuildDefinitionInstance().getBuildDefinitionId()));
        }
    }

    /**
     * Results that are already CANCELED, INCOMPLETE or COMPLETED are left alone, so an abandoned
     * or canceled build keeps that state. A result that never started gets its label and is
     * started first, because only an in-progress result is completed.
     */
    protected void completeBuild(IBuildRequest request, BuildStatus buildStatus, ITeamBuildRequestClient client) throws Exception {
        List requiredProperties = Arrays.asList(new String[] { IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_LABEL });
        IBuildResult buildResult = (IBuildResult)getTeamRepository().itemManager().fetchPartialItem(request.getBuildResult(),
                1, requiredProperties, null);
        if (buildResult.getState() == BuildState.CANCELED || buildResult.getState() == BuildState.INCOMPLETE
                || buildResult.getState() == BuildState.COMPLETED) {
            // Build has already been canceled or completed.  Return.
            return;
        } else if (buildResult.getState() != BuildState.IN_PROGRESS) {
            // The build was never started; start it so that it can be completed.
            String buildLabel = buildResult.getLabel();
            if (buildLabel == null || buildLabel.length() == 0) {
                setLabel(getBuildLabel(), buildResult);
            }
            client.startBuild(request, IBuildResult.PROPERTIES_REQUIRED, null);
        }

        client.makeBuildCompleteWithStatus(request.getBuildResult(), buildStatus, IBuildResult.PROPERTIES_REQUIRED, null);
        verbosePrint(NLS.bind(Messages.BuildLoop_BUILD_COMPLETE, buildResult.getLabel()));
    }

    /**
     * Handle the exception as it is occurring when trying to publish this build's log to the server.
     *
     * @param e
     */
    protected void handleLogPublishingException(Exception e) {
        printStackTrace(e);
    }

    /**
     * Handle the exception as it occurs while trying to mark the build as completed for this particular iteration of the build - a build
     * request and result identifies the particular iteration.
     *
     * @param e
     */
    protected void handleBuildCompletionException(Exception e) {
        printStackTrace(e);
    }

    protected void printStackTrace(Throwable e) {
        e.printStackTrace();
    }

    /**
     * With a request and an open log, the trace goes into the log and the result is raised to
     * ERROR; publishing happens later in runLoop's finally block. With a request but no log, a
     * separate error log is published at once. Without a request, the error goes to the console.
     * Every path sets EXIT_FAIL.
     */
    protected void handleException(Throwable e, IBuildRequest buildRequest, ITeamRepository teamRepository) {
        if (buildRequest != null) {
            try {
                PrintWriter buildLogWriter = getBuildLogWriter();
                if (buildLogWriter != null) {
                    // Dump the stack trace into the local log file and
                    // continue with the normal build completion processing.
                    e.printStackTrace(buildLogWriter);
                    setResultStatus(buildRequest.getBuildResult(), BuildStatus.ERROR, teamRepository, null);
                } else {
                    publishErrorLog(buildRequest.getBuildResult(), Messages.BuildLoop_BUILD_ERROR_LOG_LABEL, e, teamRepository);
                }
            } catch (Exception ex) {
                printStackTrace(ex);
            }
        } else {
            printError(NLS.bind(Messages.BuildLoop_EXCEPTION_IN_BUILD_LOOP, e.getMessage()));
            printStackTrace(e);
        }
        setReturnCode(EXIT_FAIL);
    }

    /**
     * The message goes to the console and, if a build log is open, into it as well, so the
     * published log explains why the build failed.
     */
    protected void handleConnectionRelatedException(String message, int exitCode) {
        // Print message available to the user
        print(message);

        // Leave a trace of the problem in the logfile if it has been opened.
        PrintWriter buildLogWriter = getBuildLogWriter();
        if (buildLogWriter != null) {
            buildLogWriter.println(message);
        }
        setReturnCode(exitCode);
    }

    protected void handleConnectionRelatedException(String message) {
        handleConnectionRelatedException(message, EXIT_FAIL);
    }

    /**
     * The local file is deleted only after a successful publish. On TeamRepositoryException it
     * stays on disk and the error is printed. The encoding matches the UTF-8 writer used in
     * openLog.
     */
    protected void publishLog(String label, File logFile, IBuildRequest buildRequest, BuildStatus buildStatus) {
        try {
            LogPublisher publisher = new LogPublisher(logFile.getAbsolutePath(), label, "text/plain", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
            publisher.publish(buildRequest.getBuildResult(), buildStatus, getTeamRepository());
            // Log file has been published - clean up by deleting it.
            logFile.delete();
        } catch (TeamRepositoryException tre) {
            printStackTrace(tre);
        }
    }

    /**
     * The temporary file is always closed and deleted, whether or not publishing succeeds. Logging
     * in first lets this run after a connection failure.
     */
    protected void publishErrorLog(IBuildResultHandle buildResultHandle, String label, Throwable exception,
            ITeamRepository teamRepository) throws IOException, TeamRepositoryException {
        File tempFile = null;
        PrintStream printStream = null;
        try {
            tempFile = File.createTempFile(Messages.BuildLoop_BUILD_ERROR_LOG_FILE_NAME, ".log"); //$NON-NLS-1$
            printStream = new PrintStream(new FileOutputStream(tempFile, true), true);
            exception.printStackTrace(printStream);

            // make sure we've logged in otherwise we can't publish data back to the server!
            teamRepository.login(null);

            LogPublisher publisher = new LogPublisher(tempFile.getAbsolutePath(), label);
            publisher.publish(buildResultHandle, BuildStatus.ERROR, teamRepository);
        } finally {
            try {
                if (printStream != null) {
                    printStream.close();
                }
            } finally {
                if (tempFile != null) {
                    tempFile.delete();
                }
            }
        }
    }

    /**
     * This is the same temporary-file handling as publishErrorLog. The log states which engine
     * abandoned the build.
     */
    protected void publishAbandonedLog(IBuildResultHandle buildResultHandle, String label, ITeamRepository teamRepository,
            String engineId) throws IOException, TeamRepositoryException {
        File tempFile = null;
        PrintStream printStream = null;
        try {
            tempFile = File.createTempFile("abandoned-log-", ".log");//$NON-NLS-1$ //$NON-NLS-2$
            printStream = new PrintStream(new FileOutputStream(tempFile, true), true);
            printStream.print(NLS.bind(Messages.BuildLoop_ABANDONED_LOG_FILE_CONTENTS, engineId));

            // make sure we've logged in otherwise we can't publish data back to the server!
            teamRepository.login(null);

            LogPublisher publisher = new LogPublisher(tempFile.getAbsolutePath(), label);
            publisher.publish(buildResultHandle, BuildStatus.ERROR, teamRepository);
        } finally {
            try {
                if (printStream != null) {
                    printStream.close();
                }
            } finally {
                if (tempFile != null) {
                    tempFile.delete();
                }
            }
        }
    }

    /**
     * Make a best attempt to set the result's status to the specified value. We don't trap and log failures e.g. when the result is being
     * canceled.
     *
     * @param buildResultHandle The result to receive the status.
     * @param status The value to set.
     * @param teamRepository The repository.
     */
    private void setResultStatus(IBuildResultHandle buildResultHandle, BuildStatus status, ITeamRepository teamRepository,
            IProgressMonitor monitor) throws TeamRepositoryException {
        String[] requiredProperties = new String[] { IBuildResult.PROPERTY_BUILD_STATUS };
        boolean staleDataFound;

        // This logs in first, because it also runs from error handling after connection problems.
        teamRepository.login(monitor);

        // The do-while runs while attempt <= 5, so there are at most 6 fetch-and-save rounds: one
        // initial and five retries after stale data. After the last one the status is silently
        // left unchanged.
        final int MAX_NUM_RETRIES = 5;
        int attempt = 0;
        do {
            staleDataFound = false;
            try {
                IBuildResult buildResult = (IBuildResult)teamRepository.itemManager().fetchPartialItem(buildResultHandle, 1,
                        Arrays.asList(requiredProperties), monitor);
                buildResult = (IBuildResult)buildResult.getWorkingCopy();
                BuildStatus currentStatus = buildResult.getStatus();

                // Only set the status if this is more severe than the current status.
                if (status.isMoreSevere(currentStatus)) {
                    // The status only ever rises. A less severe status never overwrites a more
                    // severe one already on the server, whichever thread saved it.
                    buildResult.setStatus(status);
                    ITeamBuildClient teamBuildClient = ClientFactory.getTeamBuildClient(teamRepository);
                    teamBuildClient.save(buildResult, monitor);
                }
            } catch (StaleDataException ex) {
                // If the result is stale the build status is being updated in another thread. In
                // that case we need to refresh and attempt to set the status again.
                staleDataFound = true;
                attempt++;
            }
        } while (staleDataFound && attempt <= MAX_NUM_RETRIES);
    }

    /**
     * User-initiated requests always build. For scheduled requests, an empty pre-build list means
     * build. Otherwise the first participant that answers yes decides, and the remaining
     * participants are not asked.
     */
    protected boolean shouldBuild(final IBuildRequest buildRequest, final ITeamRepository teamRepository,
            final IProgressMonitor monitor) throws Exception {
        String message = Messages.BuildLoop_SHOULD_BUILD_OCCUR;
        verbosePrint(message);
        printToBuildLog(message);
        if (isScheduledRequest(buildRequest)) {
            // For a scheduled request the pre-build participants decide
            // whether or not a build should go forward.
            //
            // If a pre build participant returns true, a build will occur.
            // If no prebuild participants are available, then a build will also occur.
            List<AbstractPreBuildParticipant> participants = getPreBuildParticipants(buildRequest);
            if (participants.isEmpty()) {
                message = Messages.BuildLoop_YES_NO_PRE_BUILD_PARTICIPANTS;
                verbosePrint(message);
                printToBuildLog(message);
                return true;
            } else {
                for (AbstractPreBuildParticipant participant : participants) {
                    if (participant.shouldBuild(monitor)) {
                        message = NLS.bind(Messages.BuildLoop_PARTICIPANT_SAYS_YES, participant.getConfigurationElementId());
                        verbosePrint(message);
                        printToBuildLog(message);
                        return true;
                    }
                }

                verbosePrint(Messages.BuildLoop_PARTICIPANTS_SAY_NO);
                return false;
            }
        } else {
            // This was a user initiated build request. Always build on such
            // a request.
            message = Messages.BuildLoop_ALWAYS_BUILD_USER_REQUEST;
            verbosePrint(message);
            printToBuildLog(message);
            return true;
        }
    }

    /**
     * The match is exact and case-sensitive; only the value "true" marks a scheduled request.
     */
    private boolean isScheduledRequest(IBuildRequest buildRequest) {
        return (containsProperty(buildRequest, "scheduledBuild", "true")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns only those initialized participants that are defined in the request's build definition instance's list of pre-build
     * participants
     *
     * @param buildRequest
     * @return
     */
    private List<AbstractPreBuildParticipant> getPreBuildParticipants(IBuildRequest buildRequest) {
        // The order follows the configuration elements of the definition, not the order of the
        // extensions. Every initialized participant with a matching id is included. An element
        // with no match, including one filtered out on the command line, produces a warning.
        List<AbstractPreBuildParticipant> preBuildParticipants = new ArrayList<AbstractPreBuildParticipant>();
        List configurationElements = buildRequest.getBuildDefinitionInstance().getConfigurationElements();
        for (Object object : configurationElements) {
            IBuildConfigurationElement element = (IBuildConfigurationElement)object;
            if (element.getBuildPhase().equals(BuildPhase.PRE_BUILD)) {
                boolean participantFound = false;
                for (AbstractPreBuildParticipant participant : fPreBuildParticipants) {
                    if (participant.getConfigurationElementId().equals(element.getElementId())) {
                        preBuildParticipants.add(participant);
                        participantFound = true;
                    }
                }
                if (!participantFound) {
                    handleEngineParticipantNotFound(element);
                }
            }
        }
        return preBuildParticipants;
    }

    /**
     * Returns only those initialized participants that are defined in the request's build definition instance's list of build participants.
     *
     * @param buildRequest
     * @return
     */
    protected List<AbstractBuildParticipant> getBuildParticipants(IBuildRequest buildRequest) {
        List<AbstractBuildParticipant> buildParticipants = new ArrayList<AbstractBuildParticipant>();
        List configurationElements = buildRequest.getBuildDefinitionInstance().getConfigurationElements();
        for (Object object : configurationElements) {
            IBuildConfigurationElement element = (IBuildConfigurationElement)object;
            if (element.getBuildPhase().equals(BuildPhase.BUILD)) {
                boolean participantFound = false;
                for (AbstractBuildParticipant participant : fBuildParticipants) {
                    if (participant.getConfigurationElementId().equals(element.getElementId())) {
                        buildParticipants.add(participant);
                        participantFound = true;
                    }
                }
                if (!participantFound) {
                    handleEngineParticipantNotFound(element);
                }
            }
        }
        return buildParticipants;
    }

    /**
     * Returns only those initialized participants that are defined in the request's build definition instance's list of post-build
     * participants
     *
     * @param buildRequest
     * @return
     */
    private List<AbstractPostBuildParticipant> getPostBuildParticipants(IBuildRequest buildRequest) {
        List<AbstractPostBuildParticipant> postBuildParticipants = new ArrayList<AbstractPostBuildParticipant>();
        List configurationElements = buildRequest.getBuildDefinitionInstance().getConfigurationElements();
        for (Object object : configurationElements) {
            IBuildConfigurationElement element = (IBuildConfigurationElement)object;
            if (element.getBuildPhase().equals(BuildPhase.POST_BUILD)) {
                boolean participantFound = false;
                for (AbstractPostBuildParticipant participant : fPostBuildParticipants) {
                    if (participant.getConfigurationElementId().equals(element.getElementId())) {
                        postBuildParticipants.add(participant);
                        participantFound = true;
                    }
                }
                if (!participantFound) {
                    handleEngineParticipantNotFound(element);
                }
            }
        }
        return postBuildParticipants;
    }

    /**
     * A configuration element may name a participant that doesn't exist on the machine of the build engine. In such cases the user is
     * warned but the build carries on.
     */
    private void handleEngineParticipantNotFound(IBuildConfigurationElement buildConfigElement) {
        // The build engine doesn't appear to be configured properly to run the specified participant.
        // Log this notice into the local log file as well so that it doesn't go unnoticed.
        String message = NLS.bind(Messages.BuildLoop_NO_ENGINE_PARTICIPANT,
                buildConfigElement.getBuildPhase().name().toLowerCase(Locale.ENGLISH), buildConfigElement.getName());
        // The warning goes to both the console and the build log. The build itself continues
        // without that participant.
        print(message);
        printToBuildLog(message);
    }

    /**
     * A missing property map or a missing key both count as not matching.
     */
    private boolean containsProperty(IBuildRequest request, String name, String value) {
        Map properties = request.getBuildDefinitionProperties();
        if (properties != null) {
            String propertyValue = (String)properties.get(name);
            if (propertyValue != null && propertyValue.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initialize the repositories from which the build determines the source.
     * @throws TeamRepositoryException
     */
    private synchronized void initializeRepositories() throws TeamRepositoryException {
        // The manager is assigned before getTeamRepository() runs. The nested
        // getRepositoryManager() call therefore finds it and does not initialize again.
        fRepositoryManager = null;
        fRepositoryManager = createRepositoryManager();

        // Force connect to the server to get the connection (or at least show some feedback as to why we can't get it)
        getTeamRepository();
    }

    protected synchronized RepositoryManager getRepositoryManager() throws TeamRepositoryException {
        if (fRepositoryManager == null) {
            initializeRepositories();
        }
        return fRepositoryManager;
    }

    /**
     * Returns the repository the engine connects to, logging in if needed.
     */
    protected ITeamRepository getTeamRepository() throws TeamRepositoryException {
        // The repository is looked up by address each time, and the login is repeated only when
        // the session is no longer logged in.
        ITeamRepository repository = getRepositoryManager().getRepository(fBuildEngineArgs.getRepositoryAddress(), true);

        if (! repository.loggedIn()) {
            getRepositoryManager().login(repository, null);
        }

        return repository;
    }

    private RepositoryManager createRepositoryManager() throws TeamRepositoryException {
        RepositoryManager manager = null;

        // We're not really a console application... so print out these messages
        // when we're verbose
        RepositoryManager.IConsole console = new RepositoryManager.IConsole() {
            public void print(String message) {
                verbosePrint(message);
            }
        };

        // Each authentication policy takes a different subset of the arguments. The registry
        // policy takes its address from the registry file instead of the repository address.
        switch (fBuildEngineArgs.getAuthenticationPolicy()) {
        case USERNAME_PASSWORD:
            manager = RepositoryManager.createForUsernameAndPassword(fBuildEngineArgs.getRepositoryAddress(),
                    fBuildEngineArgs.getUserId(), fBuildEngineArgs.getPassword(), console);
            break;
        case CERTIFICATE_FILE:
            manager = RepositoryManager.createForCertificateFile(fBuildEngineArgs.getRepositoryAddress(),
                    fBuildEngineArgs.getCertificateFile(), fBuildEngineArgs.getPassword(), console);
            break;
        case SMART_CARD:
            manager = RepositoryManager.createForSmartCard(fBuildEngineArgs.getRepositoryAddress(),
                    fBuildEngineArgs.getUserId(), console);
            break;
        case KERBEROS:
            manager = RepositoryManager.createForKerberos(fBuildEngineArgs.getRepositoryAddress(), console);
            break;
        case INTEGRATED_WINDOWS:
            manager = RepositoryManager.createForIntegratedWindows(fBuildEngineArgs.getRepositoryAddress(), console);
            break;
        case REGISTRY:
            manager = RepositoryManager.createFromRegistryFile(fBuildEngineArgs.getRepositoryRegistryFile(), console);
            break;
        }

        if (manager != null) {
            // set RetryPolicy on RepositoryManager for this build engine
            if (RetryPolicy.isRetryEnabled()) {
                manager.setRetryPolicy(new RetryPolicy());
                verbosePrint(Messages.BuildLoop_RETRY_ENABLED);
            }
        }
        return manager;
    }

    /**
     * Find the next available build request that is associated with the passed build engine.
     *
     * Protected for testing purposes
     */
    protected IBuildRequest getNextRequest(IBuildEngine buildEngine, ITeamBuildRequestClient requestClient)
            throws IllegalArgumentException, TeamRepositoryException {
        // An inactive engine takes no work. It returns null, and the caller treats that like an
        // empty queue.
        IBuildRequest item = null;
        // If the engine is made inactive between looking up for requests...
        if (buildEngine.isActive()) {
            verbosePrint(Messages.BuildLoop_SEARCH_FOR_REQUEST);
            item = requestClient.getNextRequest(buildEngine, IBuildRequest.PROPERTIES_COMPLETE, null);
        } else {
            verbosePrint(NLS.bind(Messages.BuildLoop_ENGINE_NOT_ACTIVE, buildEngine.getId()));
        }
        return item;
    }

    private IBuildRequest claimRequest(IBuildRequestHandle buildRequestHandle, IBuildEngine buildEngine,
            IBuildDefinitionHandle buildDefinitionHandle, ITeamBuildRequestClient requestClient)
            throws IllegalArgumentException, TeamRepositoryException {
        // This has the same inactive-engine rule as getNextRequest. A null return also covers a
        // request the server would not let this engine claim.
        IBuildRequest item = null;
        // If the engine is made inactive between looking up for requests...
        if (buildEngine.isActive()) {
            verbosePrint(Messages.BuildLoop_SEARCH_FOR_REQUEST);
            item = requestClient.claimRequest(buildRequestHandle, buildEngine, IBuildRequest.PROPERTIES_COMPLETE, null);
        } else {
            verbosePrint(NLS.bind(Messages.BuildLoop_ENGINE_NOT_ACTIVE, buildEngine.getId()));
        }
        return item;
    }

    /**
     * This fetches only the given properties. It returns null when the UUID does not parse or the
     * engine is missing or unreadable. The lookup strategy relies on that null to detect a deleted
     * engine.
     */
    private IBuildEngine lookupBuildEngineByUUID(String buildEngineUuidString, int refreshType, Collection properties,
            ITeamRepository teamRepository) throws TeamRepositoryException {
        IBuildEngine buildEngine = null;
        try {
            UUID buildEngineUuid = UUID.valueOf(buildEngineUuidString);
            IBuildEngineHandle handle = (IBuildEngineHandle)IBuildEngine.ITEM_TYPE.createItemHandle(buildEngineUuid, null);
            return (IBuildEngine)teamRepository.itemManager().fetchPartialItem(handle, refreshType, properties, null);
        } catch (IllegalArgumentException e) {
            // thrown by UUID.valueOf(...) if the string can't be parsed
        } catch (ItemNotFoundException e) {
            // no such engine; null is returned
        } catch (PermissionDeniedException e) {
            // the engine can't be read; null is returned
        }
        return buildEngine;
    }

    private IBuildEngine lookupBuildEngineByUUID(String buildEngineUuidString, ITeamRepository teamRepository)
            throws IllegalArgumentException, TeamRepositoryException {
        IBuildEngine buildEngine = null;
        try {
            UUID buildEngineUuid = UUID.valueOf(buildEngineUuidString);
            IBuildEngineHandle buildEngineHandle = (IBuildEngineHandle)IBuildEngine.ITEM_TYPE.createItemHandle(buildEngineUuid,
                    null);
            buildEngine = (IBuildEngine)teamRepository.itemManager().fetchCompleteItem(buildEngineHandle, 1,
                    null);
        } catch (IllegalArgumentException e) {
            // thrown by UUID.valueOf(...) if the string can't be parsed
        } catch (ItemNotFoundException e) {
            // no such engine; null is returned
        } catch (PermissionDeniedException e) {
            // the engine can't be read; null is returned
        }
        return buildEngine;
    }

    private IBuildResult lookupBuildResultByUUID(String buildResultUuidString, ITeamRepository teamRepository)
            throws IllegalArgumentException, TeamRepositoryException {
        IBuildResult buildResult = null;
        try {
            UUID buildResultUuid = UUID.valueOf(buildResultUuidString);
            IBuildResultHandle buildResultHandle = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(buildResultUuid,
                    null);
            buildResult = (IBuildResult)teamRepository.itemManager().fetchCompleteItem(buildResultHandle, 1, null);
        } catch (IllegalArgumentException e) {
            // thrown by UUID.valueOf(...) if the string can't be parsed
        } catch (ItemNotFoundException e) {
            // no such result; null is returned
        } catch (PermissionDeniedException e) {
            // the result can't be read; null is returned
        }
        return buildResult;
    }

    private IBuildRequest lookupBuildRequestByHandle(IBuildRequestHandle buildRequestHandle, ITeamRepository teamRepository)
            throws IllegalArgumentException, TeamRepositoryException {
        IBuildRequest buildRequest = null;
        try {
            buildRequest = (IBuildRequest)teamRepository.itemManager().fetchCompleteItem(buildRequestHandle, 1,
                    null);
        } catch (IllegalArgumentException e) {
            // ignored; null is returned
        } catch (ItemNotFoundException e) {
            // no such request; null is returned
        } catch (PermissionDeniedException e) {
            // the request can't be read; null is returned
        }
        return buildRequest;
    }

    /**
     * The log writer must be open; there is no null check here.
     */
    protected void printToBuildLog(String message) {
        getBuildLogWriter().println(formatMessage(message));
    }

    /**
     * Collect statistics for the build results and report the results in a publishable format
     *
     * @param metronome - the collector for build results
     * @param buildRequest - the build request whose result receives the statistics
     * @param buildStartTime
     */
    protected void publishStatisticsLog(MetronomeReporter metronome, IBuildRequest buildRequest, long buildStartTime) {
        // The text report and the CSV data are published as separate logs. Each local file is
        // deleted in a finally block, even when writing or publishing fails.
        File statisticsLogFile = new File("statistics-" + buildStartTime + ".log");//$NON-NLS-1$//$NON-NLS-2$
        File statisticsCSVLogFile = new File("statisticsData-" + buildStartTime + ".csv");//$NON-NLS-1$//$NON-NLS-2$
        try {
            printToStatisticsLog(statisticsLogFile, metronome.report(getBuildLabel()));
            publishLog(Messages.BuildLoop_STATS_REPORT_LABEL, statisticsLogFile, buildRequest, BuildStatus.OK);
        } finally {
            statisticsLogFile.delete();
        }
        try {
            printToStatisticsLog(statisticsCSVLogFile, metronome.reportCSVFormat());
            publishLog(Messages.BuildLoop_STATS_DATA_LABEL, statisticsCSVLogFile, buildRequest, BuildStatus.OK);
        } finally {
            statisticsCSVLogFile.delete();
        }
    }

    /**
     * Store statistics log in temporary file which will then be uploaded to server.
     */
    private void printToStatisticsLog(File statisticsLogFile, String report) {
        // Open and encoding failures are printed, not thrown. Publishing is attempted afterwards
        // either way.
        PrintWriter statsWriter = null;
        try {
            statsWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(statisticsLogFile), "UTF-8")), //$NON-NLS-1$
                    true);
            statsWriter.print(report);
        } catch (FileNotFoundException e) {
            String absolutePath = statisticsLogFile.getAbsolutePath();
            int endOfPathIndex = absolutePath.lastIndexOf(System.getProperty("file.separator")); //$NON-NLS-1$
            if (endOfPathIndex == -1) {
                endOfPathIndex = absolutePath.length();
            }
            String directory = absolutePath.substring(0, endOfPathIndex);
            print(NLS.bind(Messages.BuildLoop_EXCEPTION_OPENING_LOG, absolutePath, directory));
        } catch (UnsupportedEncodingException exception) {
            print(NLS.bind(Messages.BuildLoop_STATS_PUBLISH_FAILURE, exception.getMessage()));
        } finally {
            if (statsWriter != null) {
                statsWriter.flush();
                statsWriter.close();
            }
        }
    }

    protected void print(String message) {
        System.out.println(formatMessage(message));
    }

    protected void verbosePrint(String message) {
        if (isVerbose()) {
            print(message);
        }
    }

    protected void printError(String message) {
        System.err.println(formatMessage(message));
    }

    /**
     * Every console and build log line gets a timestamp prefix in yyyy-MM-dd HH:mm:ss form, taken
     * at the moment of formatting.
     */
    protected String formatMessage(String message) {
        String timestamp = fDateFormat.format(new Date(System.currentTimeMillis()));
        return NLS.bind(Messages.BuildLoop_LOG_PREFIX, timestamp, message);
    }

    protected synchronized boolean isBuildLoopRunning() {
        return fBuildLoopRunning;
    }

    /**
     * This hook lets subclasses end the loop on other conditions; by default it follows the
     * running flag.
     */
    protected boolean keepRunning() {
        return isBuildLoopRunning();
    }

    protected synchronized void setBuildLoopRunning(boolean running) {
        fBuildLoopRunning = running;
    }

    /**
     * For example, a backoff delay of 45 gives 45000 ms.
     */
    protected long getSleepTime() {
        // The backoff delay is in seconds
        return fBackoffDelay.getDelay() * 1000L;
    }

    protected long getAbandonedSleepTime() {
        return ABANDON_RUNNABLE_SLEEP_TIME_MILLISECONDS;
    }

    protected long getAbandonThreadTimeout() {
        return ABANDON_THREAD_TIMEOUT_SECONDS;
    }

    /**
     * Interrupts the participants. This can happen because the build loop is stopped, or because the build was abandoned.
     */
    protected boolean interruptParticipants(IBuildRequestHandle buildRequestHandle) throws Exception {
        // This returns true only when a participant was current. The caller can then tell an
        // actual interruption from a no-op.
        boolean interrupted = false;

        AbstractBuildEngineParticipant currentParticipant;
        IProgressMonitor participantProgressMonitor;
        Thread participantThread;
        IBuildRequest currentBuildRequest;
        String definitionId;
        String buildLabel;
        // The snapshot is taken under one lock, so the participant, monitor, thread and request
        // all belong to the same build.
        synchronized (this) {
            currentParticipant = getCurrentParticipant();
            participantProgressMonitor = getParticipantProgressMonitor();
            participantThread = fParticipantThread;
            currentBuildRequest = getBuildRequest();
            definitionId = currentBuildRequest == null ? EMPTY_STRING : currentBuildRequest.getBuildDefinitionInstance()
            .getBuildDefinitionId();
            buildLabel = getBuildLabel();
        }

        // If called from the abandoned build request, we only want to process this if it is for the current request
        if (buildRequestHandle == null || buildRequestHandle.sameItemId(currentBuildRequest)) {

            // With no current participant, nothing is interrupted; the engine was stopped between
            // builds.
            if (currentParticipant != null) {
                try {
                    verbosePrint(NLS.bind(Messages.BuildLoop_INTERRUPT_PARTICIPANT,
                            currentParticipant.getConfigurationElementId()));
                    // The participant is asked to stop, its monitor is cancelled, and then its
                    // thread is joined with a timeout. A participant that ignores both signals is
                    // reported and left running.
                    currentParticipant.interrupt();
                } catch (Exception e) {
                    // If the Participant throws an exception, ignore it since we only care that an
                    // attempt was made to interrupt the participant.
                    verbosePrint(Messages.BuildLoop_IGNORING_INTERRUPT_EXCEPTION);
                }
                if (participantProgressMonitor != null) {
                    participantProgressMonitor.setCanceled(true);
                }
                verbosePrint(Messages.BuildLoop_CANCELED_PARTICIPANT_MONITOR);
                try {
                    if (participantThread != null) {
                        verbosePrint(Messages.BuildLoop_WAITING_FOR_PARTICIPANT);
                        // The wait is bounded by getParticipantInterruptTimeout(), 60 s by
                        // default.
                        participantThread.join(getParticipantInterruptTimeout());
                        // After the timeout the thread is left alive. The message naming the
                        // definition and label goes to stderr and the build log.
                        if (participantThread.isAlive()) {
                            printError(NLS.bind(Messages.BuildLoop_TIMED_OUT_WAITING_FOR_PARTICIPANT, definitionId, buildLabel));
                            printToBuildLog(NLS.bind(Messages.BuildLoop_TIMED_OUT_WAITING_FOR_PARTICIPANT, definitionId,
                                    buildLabel));
                        } else {
                            verbosePrint(Messages.BuildLoop_PARTICIPANT_COMPLETED);
                        }
                    }
                } catch (InterruptedException e) {
                    verbosePrint(Messages.BuildLoop_INTERRUPT_PROCESS_INTERRUPTED);
                }
                interrupted = true;
            } else {
                // The build engine has been instructed to stop but it wasn't running a build at the time,
                // so nothing happens.
            }
        } else { // Request handle was specified
            verbosePrint(Messages.BuildLoop_IGNORING_INTERRUPT_REQUEST_FOR_A_DIFFERENT_BUILDREQUEST);
            return interrupted;
        }

        verbosePrint(Messages.BuildLoop_INTERRUPT_PROCESS_COMPLETE);
        return interrupted;
    }

    protected long getParticipantInterruptTimeout() {
        return PARTICIPANT_THREAD_TIMEOUT_MILLISECONDS;
    }

    protected synchronized IBuildRequest getBuildRequest() {
        return fBuildRequest;
    }

    private synchronized void setBuildRequest(IBuildRequest buildRequest) {
        fBuildRequest = buildRequest;
    }

    protected synchronized File getBuildLogFile() {
        return fBuildLogFile;
    }

    protected synchronized PrintWriter getBuildLogWriter() {
        return fBuildLogWriter;
    }

    protected synchronized void setBuildLogWriter(PrintWriter buildLogWriter) {
        fBuildLogWriter = buildLogWriter;
    }

    protected synchronized String getBuildLabel() {
        return fBuildLabel;
    }

    private synchronized void setBuildLabel(String buildLabel) {
        fBuildLabel = buildLabel;
    }

    protected synchronized IProgressMonitor getParticipantProgressMonitor() {
        return fParticipantProgressMonitor;
    }

    private synchronized void setParticipantProgressMonitor(IProgressMonitor monitor) {
        fParticipantProgressMonitor = monitor;
    }

    private synchronized AbstractBuildEngineParticipant getCurrentParticipant() {
        return fCurrentParticipant;
    }

    private synchronized void setCurrentParticipant(AbstractBuildEngineParticipant participant) {
        fCurrentParticipant = participant;
    }

    /**
     * Abandons the builds of the given engine that are still not started or in progress, and publishes a log explaining why.
     */
    private void abandonInProgressBuilds(ITeamRepository teamRepository,
            IBuildEngineHandle buildEngineHandle, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Results are visited newest start first. A failure on one result is reported and sets
        // EXIT_FAIL, but the remaining results are still abandoned.
        ItemQueryIterator<IBuildResultHandle> iterator = getInProgressBuilds(teamRepository, buildEngineHandle);
        while (iterator.hasNext(monitor)) {
            IBuildResultHandle buildResultHandle = iterator.next(monitor);
            try {
                IBuildResult buildResult = abandonBuild(teamRepository, buildResultHandle, monitor);

                IBuildDefinition buildDefinition = (IBuildDefinition)teamRepository.itemManager().fetchPartialItem(
                        buildResult.getBuildDefinition(), 1,
                        Collections.singletonList(IBuildDefinition.PROPERTY_ID), monitor);

                print(NLS.bind(Messages.BuildLoop_ABANDONED_ORPHAN, getBuildLabel(buildDefinition, buildResult)));

                publishAbandonedLog(buildResult, Messages.BuildLoop_ABANDONED_LOG_FILE_LABEL, teamRepository,
                        fBuildEngineArgs.getBuildEngineId());
            } catch (TeamRepositoryException e) {
                handleException(e, null, teamRepository);
            } catch (IOException e) {
                handleException(e, null, teamRepository);
            }
        }
    }

    /**
     * makeBuildIncomplete rejects a result that never started. Such a result is started through
     * its first request and then made incomplete. If the result turns out to be in any other
     * state, it is returned unchanged.
     */
    private IBuildResult abandonBuild(ITeamRepository teamRepository,
            IBuildResultHandle buildResultHandle, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // The properties needed to report the abandoned build and to start it if it was never started.
        String[] interestingAbandonProperties = new String[] { IBuildResult.PROPERTY_LABEL, IBuildResult.PROPERTY_BUILD_DEFINITION,
                IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_BUILD_REQUESTS };

        IBuildResult buildResult;

        try {
            buildResult = getRequestClient(teamRepository).makeBuildIncomplete(buildResultHandle, interestingAbandonProperties,
                    monitor);
        } catch (TeamBuildStateException e) {
            // A build that was never started must be started before it can be made incomplete.
            buildResult = (IBuildResult)teamRepository.itemManager().fetchPartialState(buildResultHandle,
                    Arrays.asList(interestingAbandonProperties), monitor);
            if (buildResult.getState() == BuildState.NOT_STARTED) {
                buildResult = getRequestClient(teamRepository).startBuild(
                        (IBuildRequestHandle)buildResult.getBuildRequests().get(0), interestingAbandonProperties, monitor);
                buildResult = getRequestClient(teamRepository).makeBuildIncomplete(buildResultHandle,
                        interestingAbandonProperties, monitor);
            }
        }

        return buildResult;
    }

    /**
     * Returns a text containing the build definition id and the {@link IBuildResult#getLabel() label} of the build result.
     *
     * @param buildDefinition the build definition for the build result
     * @param buildResult the build result
     * @return the text containing the build result label and the build definition id
     */
    private String getBuildLabel(IBuildDefinition buildDefinition, IBuildResult buildResult) {
        return NLS.bind(Messages.BuildLoop_BUILD_LABEL, buildDefinition.getId(), buildResult.getLabel());
    }

    /**
     * Returns an iterator to retrieve all builds in progress for the specified engine
     *
     * @param teamRepository
     *            The repository to query
     * @param buildEngineHandle
     *            The engine whose builds are wanted
     * @return The builds in progress
     */
    private ItemQueryIterator<IBuildResultHandle> getInProgressBuilds(ITeamRepository teamRepository,
            IBuildEngineHandle buildEngineHandle) {
        // Only the state names are matched, so the query covers exactly NOT_STARTED and
        // IN_PROGRESS.
        String[] inProgressBuildStates = new String[] { BuildState.NOT_STARTED.name(), BuildState.IN_PROGRESS.name() };

        IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;

        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(buildResultQueryModel);

        // The handler is compared with a query argument, bound to the engine handle in the
        // parameters below.
        IPredicate builtOnPredicate = buildResultQueryModel.handler()._eq(query.newItemHandleArg());

        // We only want builds in the NOT_STARTED or IN_PROGRESS states
        IPredicate buildStatePredicate = buildResultQueryModel.buildState()._in(inProgressBuildStates);

        query.filter(builtOnPredicate._and(buildStatePredicate));
        query.orderByDsc(buildResultQueryModel.buildStartTime());

        Object[] parameters = new Object[] { buildEngineHandle };

        return new ItemQueryIterator<IBuildResultHandle>(getBuildClient(teamRepository), query, parameters);
    }

    public void setReturnCode(int code) {
        fReturnCode = code;
    }

    public int getReturnCode() {
        return fReturnCode;
    }

    private boolean isNoComplete() {
        return fBuildEngineArgs.isNoComplete();
    }

    private boolean isVerbose() {
        return fBuildEngineArgs.isVerbose();
    }

    /**
     * Check to see if the build engine is configured to report build performance statistics.
     *
     * @return -- true if the engine should report build performance statistics
     */
    private boolean isReportStatistics() {
        return fBuildEngineArgs.isReportStatistics();
    }

    /**
     * Check to see if the build request is configured to report build performance statistics.
     *
     * @param request The request.
     * @return -- true if the request and related build performance statistics.
     */
    private boolean isReportStatistics(IBuildRequest request) {
        String property = (String)request.getBuildDefinitionProperties().get("team.build.reportStatistics"); //$NON-NLS-1$
        return isEnabled(property);
    }

    /**
     * Check to see if the build engine is configured to report build performance statistics.
     *
     * @param engine The engine.
     * @return -- true if the engine and related build performance statistics.
     */
    private boolean isReportStatistics(IBuildEngine engine) {
        String property = engine.getPropertyValue("team.build.reportStatistics", null); //$NON-NLS-1$
        return isEnabled(property);
    }

    /**
     * A property value exists and yes or empty string.
     *
     * @param propertyValue The value to test.
     * @return true or false
     */
    private boolean isEnabled(String propertyValue) {
        // Both an empty value and "true" in any case mean enabled. null, "false" and any other
        // text, such as "yes", mean disabled.
        if (propertyValue != null && (propertyValue.length() == 0 || Boolean.parseBoolean(propertyValue))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the list of the participant's ID's specified by the user on the command line, or null.
     *
     * @return
     */
    private String[] getParticipantList() {
        return fBuildEngineArgs.getParticipantList();
    }

    /**
     * Checks to see if the participant identified by the specified ID was either specified, or a participant had not been specified.
     * Returns true if it was specified or no participants were set, but returns false if only certain participants were specified and this
     * was not one of them.
     *
     * @param participantId
     * @return
     */
    private boolean isParticipantSpecified(String participantId) {
        // A null participant list means no filter; every participant is used.
        if (getParticipantList() == null) {
            return true;
        }

        for (String participant : getParticipantList()) {
            if (participant.equalsIgnoreCase(participantId)) {
                return true;
            }
        }

        verbosePrint(NLS.bind(Messages.BuildLoop_PARTICIPANT_SKIPPED, participantId));
        return false;
    }

    private static <R extends IItemType> IItemHandle makeIItemHandle(UUID uuid, R itemType) {
        return itemType.createItemHandle(uuid, null);
    }

    /**
     * The first lookup, and any lookup after the configured engine id changes, fetches the
     * complete engine. Otherwise only the active flag and id are fetched, which keeps polling
     * cheap.
     */
    protected final class BuildEngineLoopkupStrategy {
        private final List _properties;

        public BuildEngineLoopkupStrategy() {
            _properties = Arrays.asList(new String[] { IBuildEngine.PROPERTY_ACTIVE, IBuildEngine.PROPERTY_ID });
        }

        /**
         * Inspect the buildEngine obtained and determine whether or not we should re-lookup all properties, or just the changing
         * properties
         */
        private boolean needsRefresh(IBuildEngine buildEngine, String buildEngineId) {
            // If this is the first time the loop is iterated the build engine may be null
            if (buildEngine == null) {
                return true;
            } else if (buildEngineId != null && !buildEngine.getId().equals(buildEngineId)) {
                // The id is compared only when an id was given on the command line. When the
                // engine is chosen by UUID, a rename does not force a complete lookup.
                return true;
            }

            return false;
        }

        /**
         * Lookup the build engine item; a complete lookup is done only when needed, otherwise just the changing properties (active
         * flag and id) are fetched and copied onto the previous item.
         */
        public IBuildEngine lookupBuildEngineItem(IBuildEngine oldBuildEngineItem, BuildEngineArgs buildEngineArgs,
                ITeamRepository teamRepository) throws IllegalArgumentException, TeamRepositoryException {
            IBuildEngine buildEngineItem = oldBuildEngineItem;

            if (needsRefresh(buildEngineItem, buildEngineArgs.getBuildEngineId())) {
                buildEngineItem = lookupBuildEngine(buildEngineArgs, teamRepository);
            }
            else {
                // pick up changing properties
                IBuildEngine partialBuildEngineItem = lookupPartialEngineItem(buildEngineItem, _properties, teamRepository);
                // A null partial item means the engine was deleted or can no longer be read. A
                // different id means it was renamed. In both cases this iteration gets no engine,
                // and the next one does a complete lookup.
                if (needsRefresh(partialBuildEngineItem, buildEngineArgs.getBuildEngineId())) {
                    // Engine no longer exists
                    buildEngineItem = null;
                } else {
                    // A working copy lets the fresh active flag and id be set without changing the
                    // item from the previous iteration.
                    buildEngineItem = (IBuildEngine)buildEngineItem.getWorkingCopy();
                    buildEngineItem.setActive(partialBuildEngineItem.isActive());
                    buildEngineItem.setId(partialBuildEngineItem.getId());
                }

            }
            return buildEngineItem;
        }

        private IBuildEngine lookupPartialEngineItem(IBuildEngine oldBuildEngineItem, Collection properties,
                ITeamRepository teamRepository) throws IllegalArgumentException, TeamRepositoryException {
            // Only the active flag and id are requested. Any other engine properties on the
            // previous copy are kept as they were.
            IBuildEngine partialBuildEngineItem = lookupBuildEngineByUUID(oldBuildEngineItem.getItemId().getUuidValue(), 2,
                    properties, teamRepository);
            return partialBuildEngineItem;
        }

    }

    /**
     * This watcher runs beside each build. When another party makes the result INCOMPLETE, it
     * interrupts that request's participants and then stops itself.
     */
    protected class AbandonedBuildRunnable implements Runnable {

        private final IBuildRequestHandle fBuildRequestHandle;
        private final IBuildResultHandle fBuildResultHandle;
        private final long fAbandonSleepTime;
        /**
         * volatile because stop() is called from the build loop thread while run() reads the flag
         * on the watcher thread.
         */
        private volatile boolean fStopped = false;

        public AbandonedBuildRunnable(IBuildResultHandle buildResultHandle, IBuildRequestHandle buildRequestHandle,
                long sleepTime) {
            fBuildResultHandle = buildResultHandle;
            fBuildRequestHandle = buildRequestHandle;
            fAbandonSleepTime = sleepTime;
        }

        public void run() {
            try {
                // Any exception, including an interrupt during the sleep or a connection failure,
                // silently ends the watching for this build.
                while (!fStopped) {
                    IBuildResult buildResult = (IBuildResult)getTeamRepository().itemManager().fetchPartialItem(fBuildResultHandle,
                            2, Arrays.asList(new String[] { IBuildResult.PROPERTY_BUILD_STATE }), null);
                    // The flag is checked again after the fetch, so a stop() issued during the
                    // round trip does not interrupt a build that has already finished.
                    if (!fStopped && buildResult.getState() == BuildState.INCOMPLETE) {
                        // The UUID is shown when the label cannot be fetched.
                        String labelToPrint = buildResult.getItemId().getUuidValue();
                        try {
                            buildResult = (IBuildResult)getTeamRepository().itemManager().fetchPartialItem(fBuildResultHandle,
                                    2,
                                    Arrays.asList(new String[] { IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_LABEL }), null);
                            labelToPrint = buildResult.getLabel();
                        } catch (TeamRepositoryException e) {
                            // Just eat this... we're only trying to get a more informative message
                        }

                        // Ensure message shows up in the local build log *and* is potentially useful for the Engine running in the
                        // foreground
                        verbosePrint(NLS.bind(Messages.BuildLoop_DISCOVERED_BUILD_ABANDONED, labelToPrint));
                        printToBuildLog(NLS.bind(Messages.BuildLoop_DISCOVERED_BUILD_ABANDONED, labelToPrint));

                        // The request handle limits the interrupt to this watcher's own build,
                        // even if the loop has since moved on.
                        interruptParticipants(fBuildRequestHandle);

                        // Ensure message shows up in the local build log *and* is potentially useful for the Engine running in the
                        // foreground
                        verbosePrint(NLS.bind(Messages.BuildLoop_BUILD_WAS_ABANDONED, labelToPrint));
                        printToBuildLog(NLS.bind(Messages.BuildLoop_BUILD_WAS_ABANDONED, labelToPrint));
                        stop();
                    } else if (!fStopped) {
                        // stop() does not cut this sleep short. The watcher can take up to one
                        // abandon interval to notice it, which is why runLoop waits for it to
                        // terminate.
                        Thread.sleep(fAbandonSleepTime);
                    }
                }
            } catch (Exception e) {
                // Stop watching if anything goes wrong
            }
        }

        public void stop() {
            fStopped = true;
        }
    }

}
