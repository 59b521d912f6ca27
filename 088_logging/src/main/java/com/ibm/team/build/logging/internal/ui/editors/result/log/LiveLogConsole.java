/*
 * Shows the live log of one build in an Eclipse console, splitting messages by level into coloured
 * streams that mimic the Ant console. The static openOrActivate either reuses the console already
 * bound to a build result or creates one, adds it to the console manager, and registers it for
 * build record events while the build is unfinished. Adding it leads to init, which opens the
 * streams and starts a background job that subscribes to the live log with this console as the
 * callback. Incoming messages pass through receiveMessage, logMessage and printMessageToConsole,
 * while updateBuildResult tracks the build's state from record events. Closing the console
 * unsubscribes, stops the record listener and closes the streams, in that order.
 */
package com.ibm.team.build.logging.internal.ui.editors.result.log;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.logging.ILiveLogMessage;
import com.ibm.team.build.common.logging.ILiveLogMessage.Level;
import com.ibm.team.build.common.logging.LiveLogMessageFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.client.BuildRecordEventManager;
import com.ibm.team.build.internal.client.IBuildResultRecordListener;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.helper.BuildStatusTextHelper;
import com.ibm.team.build.logging.client.ILiveLogListener;
import com.ibm.team.build.logging.client.ILiveLogMessageCallback;
import com.ibm.team.build.logging.client.LiveLogConfigurationException;
import com.ibm.team.build.logging.client.LiveLogConnectionException;
import com.ibm.team.build.logging.internal.ui.Messages;
import com.ibm.team.build.logging.ui.LiveLogUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.ant.internal.ui.AntUIPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.internal.console.IOConsolePartitioner;

public class LiveLogConsole extends MessageConsole implements
		ILiveLogMessageCallback, ILiveLogMessageCallback.ILiveLogClientEventsListener, IBuildResultRecordListener {
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private static final String MESSAGE_NEWLINE = "\n"; //$NON-NLS-1$
	/**
	 * Each printed line ends with the platform separator, while incoming messages are split only
	 * on a bare newline.
	 */
	private static final String NEWLINE = System.lineSeparator();;
	private static final String BUILD_RESULT_ICON = "icons/obj16/build_result_obj.gif"; //$NON-NLS-1$

	/**
	 * Null on purpose: printMessageToConsole sends a null level to the status stream, so passing
	 * STATUS reaches the status stream through its null check rather than the enum switch.
	 */
	protected final static Level STATUS = null;

	public static Log logger = LogFactory.getLog(LiveLogConsole.class);

	/**
	 * kk gives the hour as 1 to 24 and z adds the time zone name, so a line reads like "13:05:09"
	 * followed by the zone and a space.
	 */
	private static SimpleDateFormat normalTimestamp = new SimpleDateFormat(
			"kk:mm:ss z"); //$NON-NLS-1$

	private static SimpleDateFormat verboseTimestamp = new SimpleDateFormat(
			"kk:mm:ss z"); //$NON-NLS-1$

	private MessageConsoleStream verboseStream;
	private MessageConsoleStream infoStream;
	private MessageConsoleStream warningStream;
	private MessageConsoleStream errorStream;
	private MessageConsoleStream statusStream;
	private MessageConsoleStream debugStream;

	/**
	 * Iterated by flushAndCloseStreams, which skips null entries; the array is built in the
	 * constructor, before init assigns the stream fields.
	 */
	private MessageConsoleStream[] streams;

	private IBuildDefinition buildDefinition;

	private Action abandon;
	private Action openBuildResult;
	private Action verbose;
	private Action timestamp;

	private Action debug;
	private LiveLogConsolePageParticipant.PreprocessingMenuAction ppr;

	/**
	 * Cleared on the first received message so the build result is refreshed only once per
	 * console.
	 */
	private boolean firstMessage = true;
	/**
	 * Becomes true once the build reaches a final state or its result is found deleted;
	 * updateBuildResult never sets it back, and only a BUILD_START message clears it.
	 */
	private boolean finished = false;
	private boolean timestampPreference;
	private boolean verbosePreference;

	private ILiveLogListener fLogListener;

	/**
	 * Set by dispose and checked before printing or touching actions, because callbacks and async
	 * UI updates can arrive after the console has gone.
	 */
	private boolean disposed = false;

	/**
	 * Replaced by each matching record from the build record events, so getBuildResult always
	 * reads the latest state.
	 */
	private IBuildResultRecord buildResultRecord;

	/**
	 *
	 * Constructor for LiveLogConsole.
	 */
	public LiveLogConsole(IBuildResultRecord buildResultRecord,
			ILiveLogListener logListener) {
		// The name given here is generic; setName in updateBuildResult later replaces it with the
		// value from getName.
		super(Messages.LiveLogConsole_BUILD, LiveLogUIPlugin
				.getImageDescriptor(BUILD_RESULT_ICON));
		fLogListener = logListener;
		this.buildResultRecord = buildResultRecord;

		// Both preferences are read once; they act as defaults until the matching toolbar actions
		// are set.
		timestampPreference = LiveLogUIPlugin.getDefault()
				.getPreferenceStore()
				.getBoolean(
						"com.ibm.team.build.console.timestamp"); //$NON-NLS-1$
		verbosePreference = LiveLogUIPlugin.getDefault()
				.getPreferenceStore()
				.getBoolean(
						"com.ibm.team.build.console.verbose"); //$NON-NLS-1$
		streams = new MessageConsoleStream[] { verboseStream, infoStream,
				warningStream, errorStream, statusStream, debugStream, };

		// Only the ID property of the definition is fetched, since getName is its sole use; on
		// failure the field stays null and getName falls back to the generic label.
		try {
			// get the build definition for naming the console
			this.buildDefinition = (IBuildDefinition) ((ITeamRepository) getBuildResult()
					.getOrigin()).itemManager().fetchPartialItem(
					getBuildResult().getBuildDefinition(),
					0, Arrays.asList(IBuildDefinition.PROPERTY_ID), null);
		} catch (TeamRepositoryException e) {
			logger.error("Couldn't retrieve build definition", e); //$NON-NLS-1$
		}

	}

	/**
	 * Cause the console to connect to the build when it is initialized
	 */
	@Override
	protected void init() {
		// init runs when the console manager initialises the console, so the streams do not exist
		// until then and any logging must come after the console is added.
		super.init();

		infoStream = newMessageStream();
		errorStream = newMessageStream();
		warningStream = newMessageStream();
		verboseStream = newMessageStream();
		statusStream = newMessageStream();
		debugStream = newMessageStream();

		// we're trying to mimic the Ant console here.
		verboseStream.setColor(AntUIPlugin
				.getPreferenceColor("org.eclipse.ant.ui.verboseColor")); //$NON-NLS-1$
		infoStream.setColor(AntUIPlugin
				.getPreferenceColor("org.eclipse.ant.ui.informationColor")); //$NON-NLS-1$
		errorStream.setColor(AntUIPlugin
				.getPreferenceColor("org.eclipse.ant.ui.errorColor")); //$NON-NLS-1$
		warningStream.setColor(AntUIPlugin
				.getPreferenceColor("org.eclipse.ant.ui.warningColor")); //$NON-NLS-1$
		Color debugColor = AntUIPlugin
				.getPreferenceColor("org.eclipse.ant.ui.debugColor"); //$NON-NLS-1$
		debugStream.setColor(debugColor);
		// The status stream gets a fixed medium grey (110, 110, 110) rather than an Ant preference
		// colour.
		Color statusColor = new org.eclipse.swt.graphics.Color(null, 110, 110, 110);
		statusStream.setColor(statusColor);

		// Subscription starts only after the streams exist, so messages delivered by the
		// subscription have somewhere to print.
		connect();
	}

	@Override
	protected void dispose() {
		super.dispose();
		// The flag is raised before closing so that messages arriving during close are dropped by
		// logMessage.
		disposed = true;
		closeConsole();
	}

	public void endLiveLogging() {
		disconnect();
	}

	public void closeConsole() {
		// Disconnect from the live log before closing the streams.
		endLiveLogging();
		stopBuildMonitor();
		flushAndCloseStreams();
	}

	private void disconnect() {
		if (fLogListener != null) {
			try {
				fLogListener.unsubscribeToBuild(getBuildResult());
			} catch (TeamRepositoryException e) {
				logger.info("Exception while trying to disconnect", e);
			} finally {
				// Cleared even when unsubscribing throws, so a second disconnect, for example from
				// dispose after a BUILD_END message, does nothing.
				fLogListener = null;
			}
		}
	}

	public void connect() {
		// Subscribing may block on the network, so it runs in a Job instead of the UI thread that
		// calls init.
		Job job = new Job(Messages.LiveLogConsole_INIT) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				try {
					fLogListener.subscribeToBuild(getBuildResult(), LiveLogConsole.this);
					return new Status(IStatus.OK, "com.ibm.team.build.ui", //$NON-NLS-1$
							IStatus.OK, "", null); //$NON-NLS-1$
				} catch (LiveLogConfigurationException confEx) {
					BuildUIPlugin.log(Messages.LiveLogConsole_INVALID_CONFIG, confEx);
					// display message to the screen and miss any incoming log messages from this point
					showMessage(STATUS, "BUILD_END", Messages.LiveLogConsole_INVALID_CONFIG); //$NON-NLS-1$
					return new Status(IStatus.ERROR, "com.ibm.team.build.ui", //$NON-NLS-1$
							IStatus.OK, Messages.LiveLogConsole_INVALID_CONFIG, confEx);
				} catch (LiveLogConnectionException connEx) {
					// The error status carries the build label so the job framework's error report
					// names the build that failed to connect.
					String msg = NLS.bind(Messages.LiveLogConsole_ERROR_CONNECTING, getBuildResult().getLabel());
					BuildUIPlugin.log(msg, connEx);
					return new Status(IStatus.ERROR, "com.ibm.team.build.ui", //$NON-NLS-1$
							IStatus.OK, msg, connEx);
				}
				catch (Exception e) {
					// Any other failure ends the job quietly: cancelled if the monitor was
					// cancelled, otherwise with an OK status.
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

					return new Status(IStatus.OK, "com.ibm.team.build.ui", //$NON-NLS-1$
							IStatus.OK, "", null); //$NON-NLS-1$
				}
			}
		};
		job.schedule();
	}

	/**
	 * Returns the label of the build.
	 */
	public String getBuild() {
		return getBuildResult().getLabel();
	}

	public IBuildResult getBuildResult() {
		return buildResultRecord.getBuildResult();
	}

	public IBuildResultRecord getBuildResultRecord() {
		return buildResultRecord;
	}

	/**
	 * Set the action for abandoning a build
	 *
	 * @param abandon
	 */
	public void setAbandonAction(Action abandon) {
		this.abandon = abandon;
		// Abandon is offered only while the build is in progress and not yet seen as finished.
		enableAbandon(!finished
				&& getBuildResult().getState() == BuildState.IN_PROGRESS);
	}

	public void setOpenBuildResultAction(Action openBuildResult) {
		this.openBuildResult = openBuildResult;
		// Opening the result is allowed for every state except cancelled and not started.
		this.openBuildResult.setEnabled(getBuildResult().getState() != BuildState.CANCELED
				&& getBuildResult().getState() != BuildState.NOT_STARTED);
	}

	/**
	 * Set the action for handling verbose
	 *
	 * @param verbose
	 */
	public void setVerboseAction(Action verbose) {
		this.verbose = verbose;
		this.verbose.setChecked(verbosePreference);
	}

	/**
	 * Set the action for handling timestamp
	 *
	 * @param timestamp
	 */
	public void setTimestampAction(Action timestamp) {
		this.timestamp = timestamp;
		this.timestamp.setChecked(timestampPreference);
	}

	public void setDebug(Action debug) {
		this.debug = debug;
	}

	public void setPreprocessAction(LiveLogConsolePageParticipant.PreprocessingMenuAction ppr) {
		this.ppr = ppr;
	}

	public Action getVerboseAction() {
		return verbose;
	}

	/**
	 * Return whether verbose is checked
	 *
	 * @return boolean
	 */
	private boolean isVerbose() {
		// Until the verbose action is set the stored preference decides; afterwards the action's
		// checked state does, so toggling it takes effect on the next message.
		if (verbose == null) {
			return verbosePreference;
		}
		return verbose.isChecked();
	}

	/**
	 * Return whether timestamp is checked
	 *
	 * @return boolean
	 */
	private boolean isTimestamp() {
		if (timestamp == null) {
			return timestampPreference;
		}
		return timestamp.isChecked();
	}

	public String getName() {
		String buildId = null;
		// Builds the title from the definition ID, or the generic label if the definition could
		// not be fetched, plus the build label or an empty string when the label is null or empty.
		if (buildDefinition != null) {
			buildId = buildDefinition.getId();
		} else {
			buildId = Messages.LiveLogConsole_BUILD;
		}

		String buildLabel = EMPTY_STRING;
		String label = getBuildResult().getLabel();
		if (label != null && !label.isEmpty()) {
			buildLabel = label;
		}
		String result = NLS.bind(Messages.LiveLogConsole_BUILD_NAME, buildId, buildLabel);
		return result;
	}

	/**
	 * Format the given timestamp
	 */
	public String format(long timestamp) {
		return normalTimestamp.format(new Date(timestamp));
	}

	/**
	 * Enables or disables the abandon action as needed.
	 *
	 * @param abandon
	 */
	public void enableAbandon(final boolean abandon) {
		// Does nothing until setAbandonAction has supplied an action.
		if (this.abandon != null) {
			this.abandon.setEnabled(abandon);
		}
	}

	/**
	 * If a running console exists for the given resultRecord, then show it,
	 * otherwise create a new console, display it and begin live logging on it.
	 *
	 * @param resultRecord
	 * @param repository
	 */
	public static void openOrActivate(IBuildResultRecord resultRecord, ITeamRepository repository) {
		try {
			// Any failure, including a bad URI while creating the console, is logged rather than
			// thrown to the caller.
			LiveLogConsole console = findOrCreateConsole(resultRecord, repository);
			ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
		} catch (Exception ex) {
			logger.error("Exception trying to open livelog console", ex); //$NON-NLS-1$
		}
	}

	private static LiveLogConsole findOrCreateConsole(IBuildResultRecord resultRecord,
			ITeamRepository repository) throws URISyntaxException {
		LiveLogConsole result = null;
		IConsoleManager manager = ConsolePlugin.getDefault()
				.getConsoleManager();
		IConsole[] existing = manager.getConsoles();
		// An existing console is reused when its build result has the same item ID, so one build
		// never gets two live log consoles.
		for (int i = 0; i < existing.length; i++) {
			if (existing[i] instanceof LiveLogConsole) {
				if (resultRecord.getBuildResult().sameItemId(((LiveLogConsole) existing[i]).getBuildResult())) {
					result = ((LiveLogConsole) existing[i]);
					break;

				}
			}
		}

		if (result == null) {
			ILiveLogListener logListener = (ILiveLogListener) repository
					.getClientLibrary(ILiveLogListener.class);
			result = new LiveLogConsole(resultRecord, logListener);
			// show the console
			manager.addConsoles(new IConsole[] { result });

			// The definition property is a string; Boolean.valueOf turns "true" in any letter case
			// into true and anything else, including the "false" default, into false.
			boolean liveLoggingIsEnabledInBuild = Boolean.valueOf(
					resultRecord.getBuildDefinition().getConfigurationPropertyValue(
					"com.ibm.team.build.logging.ILiveLogBuildConfigurationElement", //$NON-NLS-1$
					"com.ibm.team.build.logging", "false")); //$NON-NLS-1$ //$NON-NLS-2$

			if (liveLoggingIsEnabledInBuild) {
				BuildState buildState = resultRecord.getBuildResult().getState();
				// Record events are only needed while the build can still change; a finished build
				// gets neither the monitor nor a waiting message.
				if (isBuildUnfinished(buildState)) {
					result.startBuildMonitor(repository);
					if (buildState == BuildState.NOT_STARTED) {
						result.logMessage(Messages.LiveLogConsole_WAITING_ON_BUILD_QUEUE,
								Level.STATUS, System.currentTimeMillis());
					}
				}
			} else {
				// When live logging is disabled for the definition, the console still opens,
				// showing a status line with the definition ID.
				result.logMessage(NLS.bind(Messages.LiveLogConsole_BUILD_DEF_NOT_ENABLED,
						resultRecord.getBuildDefinition().getId()),
						Level.STATUS, System.currentTimeMillis());
			}
		}
		return result;
	}

	private static boolean isBuildUnfinished(BuildState buildState) {
		return buildState == BuildState.NOT_STARTED || buildState == BuildState.IN_PROGRESS;
	}
	private void startBuildMonitor(ITeamRepository repository) {
		BuildRecordEventManager.getInstance().addListener(this);
	}
	private void stopBuildMonitor() {
		BuildRecordEventManager.getInstance().removeListener(this);
	}

	/**
	 * Log the given message to the appropriate console stream with the given
	 * timestamp.
	 */
	private void logMessage(String message, Level state, long ts) {
		// A null message is ignored and nothing is printed after dispose.
		if (message == null || disposed)
			return;

		printMessageToConsole(message, state, ts);
	}

	/**
	 * Print message to console given date stamp
	 *
	 * @param message
	 * @param state
	 * @param ts
	 */
	private void printMessageToConsole(String message, Level state, long ts) {
		IDocument document = this.getDocument();
		// The document and partitioner are checked first because the console can receive messages
		// before it is fully set up or after it is torn down.
		if (document == null)
			return;

		IOConsolePartitioner partitioner = (IOConsolePartitioner) this
				.getPartitioner();
		if (partitioner.getDocument() == null)
			return;

		StringBuffer msgBuffer = new StringBuffer();

		// Each line is prefixed separately; for example "a\nb" with timestamps on becomes two
		// lines, each starting with the time and a space. split drops trailing empty pieces, so
		// "a\n" gives one line.
		for (String line : message.split(MESSAGE_NEWLINE)) {
			if (isTimestamp()) {
				msgBuffer.append(isVerbose() ? verboseTimestamp.format(ts)
						: normalTimestamp.format(ts));
				msgBuffer.append(' ');
			}

			msgBuffer.append(line + NEWLINE);
		}

		String message2 = msgBuffer.toString();

		// A null level, which is what STATUS holds, goes straight to the status stream, before the
		// switch.
		if (state == null) {
			// no level given: write to status stream
			if (!statusStream.isClosed()) {
				statusStream.print(message2);
			}
			return;
		}

		try {
			switch (state) {
			case VERBOSE:
				// Verbose messages are dropped entirely unless verbose is currently on, so
				// switching it on later does not bring back earlier ones.
				if (isVerbose() && !verboseStream.isClosed()) {
					verboseStream.print(message2);
				}
				break;
			case INFO:
				if (!infoStream.isClosed()) {
					infoStream.print(message2);
				}
				break;
			case STATUS:
				if (!statusStream.isClosed()) {
					statusStream.print(message2);
				}
				break;
			case DEBUG:
				if (!debugStream.isClosed()) {
					debugStream.print(message2);
				}
				break;
			case ERROR:
				if (!errorStream.isClosed()) {
					errorStream.print(message2);
				}
				break;
			case WARNING:
				if (!warningStream.isClosed()) {
					warningStream.print(message2);
				}
				break;
			default:
				if (!statusStream.isClosed()) {
					statusStream.print(message2);
				}
				break;
			}
		} catch (Exception e) {
			// A failed print is reported on the status stream instead of propagating to the live
			// log callback.
			if (!statusStream.isClosed()) {
				statusStream.print(NLS.bind(Messages.LiveLogConsole_ERROR_REFRESHING_BUILD_RESULT, e));
			}
		}
	}

	/**
	 * @see ILiveLogMessageCallback#receiveMessage(ILiveLogMessage)
	 */
	public void receiveMessage(ILiveLogMessage message) {
		// refresh the build result when the first message arrives
		if (firstMessage) {
			// The flag is cleared before refreshing because refreshBuildResult can itself call
			// showMessage, which re-enters this method; with the flag already false, the refresh
			// is not repeated.
			firstMessage = false;
			refreshBuildResult();
		}
		try {
			if (message != null) {
				String id = message.getMessageId();
				String msgText = message.getMessage();
				long msgTimestamp = message.getTimestamp();
				Level msgState = message.getLevel();

				// BUILD_START reopens the console for new output after an earlier finish.
				if ("BUILD_START".equals(id)) { //$NON-NLS-1$
					finished = false;
				}
				// BUILD_END messages print the standard build-ended text instead of their own
				// text, then disable abandon and unsubscribe from the live log.
				if ("BUILD_END".equals(id)) { //$NON-NLS-1$
					logMessage(Messages.LiveLogConsole_BUILD_ENDED, Level.STATUS,
							msgTimestamp);
					enableAbandon(false);
					endLiveLogging();
				}
				else {
					logMessage(msgText, msgState, msgTimestamp);
				}

			}
		} catch (Exception e) {
			// Errors while handling one message are logged so that later messages keep flowing.
			LiveLogUIPlugin.log("An error occurred while processing " + //$NON-NLS-1$
					"a log message", e); //$NON-NLS-1$
		}
	}
	private boolean isDevDebug() {
		return false;
	}
	public void refreshBuildResult() {
		// No repository round trip is made once the build is known to be finished.
		if (finished)
			return;
		ITeamRepository repo = (ITeamRepository)getBuildResult().getOrigin();
		ITeamBuildRecordClient recordClient = (ITeamBuildRecordClient) repo.getClientLibrary(ITeamBuildRecordClient.class);
		ITeamBuildClient buildClient = (ITeamBuildClient) repo.getClientLibrary(ITeamBuildClient.class);
		// Only the state, status and modified properties are requested, keeping the refresh light.
		String[] properties = new String[] {
				IBuildResult.PROPERTY_BUILD_STATE,
				IBuildResult.PROPERTY_BUILD_STATUS,
				IItem.MODIFIED_PROPERTY };
		try {
			long currentTime = System.currentTimeMillis();
			recordClient.getBuildResultRecord(getBuildResult(), properties, null);
			if (isDevDebug()) {
				showMessage(
						STATUS,
						null,
						"refreshBuildResult() took " + (System.currentTimeMillis() - currentTime) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (ItemNotFoundException inf) {
			// the build result is gone, so we are done
			finished = true;
			buildResultRecord = null;
			showMessage(STATUS, "BUILD_END", Messages.LiveLogConsole_BUILD_DELETED); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			showMessage(STATUS, NLS.bind(Messages.LiveLogConsole_ERROR_REFRESHING_BUILD_RESULT, e.getMessage()));
		}
	}

	/**
	 * Show a message to the console
	 */
	private void showMessage(Level msgLevel, String msg) {
		showMessage(msgLevel, null, msg);
	}
	/**
	 * Like the three-argument form but stamps the message with the given time before delivering
	 * it.
	 */
	private void showMessage(Level msgLevel, long timestamp, String msg) {
		ILiveLogMessage llmsg = createMessage(msgLevel, null, msg);
		llmsg.setTimestamp(timestamp);
		receiveMessage(llmsg);
	}

	/**
	 * Messages built here go through receiveMessage like server messages, so BUILD_END and
	 * BUILD_START ids get the same handling.
	 */
	private void showMessage(Level msgLevel, String msgId, String msg) {
		ILiveLogMessage llmsg = createMessage(msgLevel, msgId, msg);
		receiveMessage(llmsg);
	}

	private ILiveLogMessage createMessage(Level msgLevel, String msgId, String msg) {
		// The factory ties the message to this console's build result; the id, text and level are
		// then filled in.
		ILiveLogMessage llmsg = LiveLogMessageFactory.getInstance().createLiveLogMessage(getBuildResult());
		llmsg.setMessageId(msgId);
		llmsg.setMessage(msg);
		llmsg.setLevel(msgLevel);
		return llmsg;
	}

	private void flushAndCloseStreams() {
		// flush and close all the streams
		try {
			if (streams != null) {
				for (MessageConsoleStream stream2 : streams) {
					// Null or already closed entries are skipped, so calling this more than once
					// is harmless.
					if (stream2 != null && !stream2.isClosed()) {
						stream2.flush();
						stream2.close();
					}
				}
			}
		} catch (IOException e) {
			LiveLogUIPlugin.log("Error trying to close live logging console output streams", e); //$NON-NLS-1$
		}
	}

	/**
	 * Events carry records for many builds; only the first record whose build result item ID
	 * matches this console's is applied.
	 */
	public void recordsReceived(IBuildResultRecord[] records) {
		if (records == null)
			return;
		UUID buildResultId = buildResultRecord.getBuildResult().getItemId();
		for (IBuildResultRecord record : records) {
			if (record.getBuildResult().getItemId().equals(buildResultId)) {
				updateBuildResult(record);
				return;
			}
		}

	}

	private void updateBuildResult(IBuildResultRecord record) {
		buildResultRecord = record;
		IBuildResult buildResult = buildResultRecord.getBuildResult();
		boolean wasFinished = finished;
		// finished is sticky: once true it stays true, and a null result or a cancelled, completed
		// or incomplete state sets it.
		finished = (finished || buildResult == null
			|| buildResult.getState() == BuildState.CANCELED
			|| buildResult.getState() == BuildState.COMPLETED
			|| buildResult.getState() == BuildState.INCOMPLETE);
		// The end-of-build work runs only on the transition from unfinished to finished, so it
		// happens once however many records follow.
		if (!wasFinished && finished) {
			endLiveLogging();
			stopBuildMonitor();
			// The final line's time is start plus duration; for example a start of 1000 ms and 500
			// ms taken gives 1500 ms.
			long timestamp = buildResult.getBuildStartTime() + buildResult.getBuildTimeTaken();
			String buildMessage;
			switch (buildResult.getState()) {
			case CANCELED:
				logMessage(Messages.LiveLogConsole_BUILD_CANCELED, STATUS, timestamp);
				break;
			case INCOMPLETE:
				logMessage(Messages.LiveLogConsole_BUILD_INCOMPLETE, STATUS, timestamp);
				break;
			case COMPLETED:
				// For a completed build the status, such as success or failure, is turned into
				// text and placed in the completion message.
				String buildStatus = BuildStatusTextHelper.getText(buildResult.getStatus());
				buildMessage = NLS.bind(Messages.LiveLogConsole_BUILD_COMPLETED, buildStatus);
				logMessage(buildMessage, STATUS, timestamp);
				break;
			}
		}
		// Action and title updates must run on the display thread, and the disposed check there
		// covers a console closed before the runnable runs.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!disposed) {
					setName(getName());
					enableAbandon(!finished
							&& getBuildResult().getState() == BuildState.IN_PROGRESS);
					if (openBuildResult != null) {
						openBuildResult
							.setEnabled(getBuildResult().getState() != BuildState.CANCELED
							&& getBuildResult().getState() != BuildState.NOT_STARTED);
					}
				}
			}
		});
	}

	public void connectionLost(TeamRepositoryException e) {
		// A lost connection is shown on the error stream with the exception's message as the text.
		showMessage(ILiveLogMessage.Level.ERROR, Messages.LiveLogConsole_CONNECTION_LOST, e.getMessage());
	}

	/**
	 * Holds a scheduled task so it can later be cancelled; setFuture must be called before stop,
	 * which reads the future directly.
	 */
	private static class BuildMonitorTerminator {
		private ScheduledFuture<?> future;

		public synchronized void setFuture(ScheduledFuture<?> f) {
			this.future = f;
		}

		public synchronized void stop() {
			if (!future.isDone()) {
				// Passing false lets a run that has already started finish rather than
				// interrupting it.
				future.cancel(false);
			}
		}
	}
}
