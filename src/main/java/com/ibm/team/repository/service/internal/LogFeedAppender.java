package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.common.validation.IStringSizeConstraintErrorStatus;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.osgi.framework.BundleContext;

/**
* <p>
* This appender creates ChangeEvent items whenever a message of level INFO or
* higher is written to this appender.
* </p>
*/
public class LogFeedAppender extends AppenderSkeleton {
    /**
     * The encoding used to store log entries.
     */
    public static String ENCODING = "UTF-8"; //$NON-NLS-1$

    /**
     * The file extension used to store log entries
     */
    public static String FILE_EXTENSION = "log"; //$NON-NLS-1$

    /**
     * The HTML header format used to display information when rendering the
     * logs to the user.
     */
    private static final String HEADER = "<h6>{0}</h6>\n"; //$NON-NLS-1$

    /**
     * This is the singleton instance of this class. It exists to ensure that
     * there is only ever one asynchronous task scheduled.
     */
    private static LogFeedAppender INSTANCE;

    /**
     * The pattern used to match the end of a sentence, used for abbreviating
     * messages
     */
    private static Pattern END_SENTENCE = Pattern.compile("\\.(\\s|$)"); //$NON-NLS-1$

    /**
     * The logger used to signal problems with this appender
     */
    private static Logger LOGGER = Logger.getLogger(LogFeedAppender.class);

    /**
     * The directory where this appender stores log entries
     */
    private File logDir;

    /**
     * The marshaller used to convert IChangeEvent instances to XML
     */
    private Marshaller changeEventMarshaller;

    /**
     * This flag is set to true if writeChangeEvent is unable to rename
     * files, perhaps because of incorrect permissions
     */
    private boolean failingToRename = false;

    /**
     * This flag indicates whether entries need to appended in the asynchronous
     * task. If <code>true</code>, then more entries need to be appended. This
     * variable is only accessed in a synchronized block.
     */
    private boolean[/* 1 */] moreLogsToAppend = new boolean[1];

    /**
     * This flag indicates whether the asynchronous task was successfully
     * unscheduled, or not. The asynchronous task may fail to get a handle to
     * the SchedulerService, and so this variable helps prevent clients from
     * having to repeatedly call the scheduler service to determine whether the
     * asynchronous task should be scheduled or unscheduled.
     * This variable is only accessed in a synchronized block.
     */
    private boolean isUnscheduled = false;

    /**
     * Construct a new LogFeedAppender
     *
     * @exception IOException
     *                if there's an exception writing to the file system
     */
    private LogFeedAppender() throws IOException {
        // getDataFile returns null when the framework has no file system support; the temporary
        // directory below is the fallback for that case.
        BundleContext context = RepoServiceBundleActivator.getBundleContext();
        File logFeedAppenderDir = context.getDataFile("logFeedAppender"); //$NON-NLS-1$

        if (logFeedAppenderDir == null) {
            // createTempFile only reserves a unique name, so the file is deleted and a directory
            // is made under the same name.
            logDir = File.createTempFile("jazz", FILE_EXTENSION); //$NON-NLS-1$
            logDir.delete();
            logDir.mkdir();
            logDir.deleteOnExit();
        } else {
            if (!logFeedAppenderDir.exists()) {
                logFeedAppenderDir.mkdir();
            }
            logDir = logFeedAppenderDir;
        }
        changeEventMarshaller = MarshalFactory.eINSTANCE.getMarshaller(EObject.class);
    }

    /**
     * Get the singleton instance.
     *
     * @return the singleton instance.
     * @exception IOException
     *                if there is a problem obtaining the instance from the
     *                bundle's data file
     */
    public synchronized static LogFeedAppender getInstance() throws IOException {
        // Synchronized so that only one instance is ever built. If the constructor throws,
        // INSTANCE stays null and the next call tries again.
        if (INSTANCE == null) {
            INSTANCE = new LogFeedAppender();
        }

        return INSTANCE;
    }

    /**
     * Get the marshaller used by this appender
     * @return the marshaller used to convert change events
     */
    Marshaller getMarshaller() {
        return changeEventMarshaller;
    }

    /**
     * Get the directory in which the logs are stored
     *
     * @return the directory in which the logs are stored
     */
    File getLogDirectory() {
        return logDir;
    }

    /**
     * Get the title of a logging event
     *
     * @param event the logging event
     * @return the title
     */
    private String getTitle(LoggingEvent event) {
        // The title is the first sentence, ending at a period followed by whitespace or end of
        // text. A period inside "3.5" does not end it. "Server started. Port 80" gives "Server
        // started".
        String renderedMessage = getEventMessage(event);
        Matcher m = END_SENTENCE.matcher(renderedMessage);
        String title;
        if (m.find()) {
            title = renderedMessage.substring(0, m.start());
        } else {
            title = renderedMessage;
        }

        // Titles are capped at 80 characters plus "...", so at most 83, before the level is
        // prefixed, as in "INFO - Server started".
        if (title.length() > 80) {
            title = title.substring(0, 80) + "..."; //$NON-NLS-1$
        }
        return NLS.bind("{0} - {1}", new Object[] { event.getLevel(), title }); //$NON-NLS-1$
    }

    private String getEventMessage(LoggingEvent event) {
        String renderedMessage = event.getRenderedMessage();
        if (renderedMessage == null) {
            // A null rendered message is replaced here, so titles and descriptions never see null.
            renderedMessage = Messages.getServerString("_NoId.LogFeedAppender.NullLogMessage"); //$NON-NLS-1$
        }
        return renderedMessage;
    }

    /**
     * @param description
     * @return the result of validating the description of a change event
     */
    private IStatus getStatus(String description) {
        return IItemValidator.INSTANCE.validateAttribute(
                IChangeEvent.ITEM_TYPE,
                RepositoryPackage.eINSTANCE.getChangeEvent_EventDescription().getName(),
                description);
    }

    /**
     * @param description
     * @return <code>true</code> if the description is too long
     */
    private boolean descriptionTooLong(String description) {
        // Only a size-constraint failure counts as too long. Other validation failures return
        // false here and are caught by the final check in getDescription.
        IStatus status = getStatus(description);
        if (!status.isOK()) {
            if (status instanceof IStringSizeConstraintErrorStatus) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param event
     * @return the description of the event, truncated to fit, or an empty
     *         string if it is not valid
     */
    private String getDescription(LoggingEvent event) {
        // The description holds the message, then the throwable lines as HTML with <br/> breaks,
        // then the source location under an <h6> header.
        StringBuilder description = new StringBuilder();

        /* get the message */
        description.append(getEventMessage(event));
        description.append('\n');

        /* get the throwable information */
        ThrowableInformation throwableInfo = event.getThrowableInformation();
        if (throwableInfo != null) {
            description.append('\n');
            description.append(NLS.bind(HEADER, new Object[] { Messages.getServerString("_NoId.LogFeedAppender.Throwable") })); //$NON-NLS-1$
            String[] lines = throwableInfo.getThrowableStrRep();
            for (String line : lines) {
                description.append(line);
                description.append("<br/>\n"); //$NON-NLS-1$
            }
        }

        /* add the location */
        description.append('\n');
        description.append(NLS
                .bind(HEADER, new Object[] { Messages.getServerString("_NoId.LogFeedAppender.Location") })); //$NON-NLS-1$
        LocationInfo info = event.getLocationInformation();
        String locationString = NLS.bind("{0}.{1}({2}:{3})", //$NON-NLS-1$
                new Object[] { info.getClassName(), info.getMethodName(),
                        info.getFileName(), info.getLineNumber() });
        description.append(locationString);

        String text = description.toString();
        if (descriptionTooLong(text)) {
            IStringSizeConstraintErrorStatus stringSize = (IStringSizeConstraintErrorStatus) getStatus(text);
            long maxSize = stringSize.getMaxSize();
            String truncateString = Messages.getServerString("_NoId.LogFeedAppender.Truncated"); //$NON-NLS-1$
            // The first cut leaves room for the truncation marker. Each retry drops 10 more
            // characters: with maxSize 1000 and a 20-character marker, the cuts are 980, 970 and
            // so on, until the text fits or the cut point is no longer positive.
            int cutPoint = (int) maxSize - truncateString.length();
            do {
                text = new StringBuilder(text.substring(0, cutPoint)).append(truncateString).toString();
                cutPoint -= 10;
            } while(descriptionTooLong(text) && cutPoint > 0);
        }
        // Any remaining validation failure yields an empty description, so the change event is
        // never given a value the validator rejects.
        if (!getStatus(text).isOK()) {
            text = ""; //$NON-NLS-1$
        }

        return text;
    }

    /**
     * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
     */
    @Override
    protected void append(LoggingEvent logEvent) {

        // Events from this appender's own logger are dropped. Its warnings about failed writes or
        // scheduling would otherwise be appended again and could recurse.
        if (LOGGER.getName().equals(logEvent.getLoggerName())) {
            return;
        }

        // Only INFO and higher become change events.
        if (!logEvent.getLevel().isGreaterOrEqual(Level.INFO)) {
            return;
        }
        // The same instant is used for the event timestamp and the entry file name prefix.
        long time = System.currentTimeMillis();

        /* Create a change event for storing the log information */
        IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();

        changeEvent.setCategory("SystemLog"); //$NON-NLS-1$
        changeEvent.setDescription(getDescription(logEvent));
        changeEvent.setTitle(getTitle(logEvent));
        changeEvent.setItem(changeEvent);
        changeEvent.setTime(new Timestamp(time));

        // Marshalling and write failures are logged and swallowed, so a logging call never throws
        // from here.
        try {
            String marshalledForm = changeEventMarshaller.marshalObjectToString(changeEvent);
            writeChangeEvent(time, marshalledForm);
        } catch (Exception e) {
            LOGGER.warn(Messages.getServerString("LogFeedAppender.FailedToWriteToDisk"), e); //$NON-NLS-1$
        }
        // Runs even when the write failed, so the task is still woken for entries already on disk.
        ensureAppenderIsScheduled();
    }

    /**
     * Get the asynchronous task scheduler service
     *
     * @return the scheduler service, or null if there was an error getting a handle to it.
     */
    private IAsynchronousTaskSchedulerService getSchedulerService() {
        // Returns null on registry failure. Callers then leave their flags unchanged, so the next
        // call tries again.
        try {
            IAsynchronousTaskSchedulerService service = OsgiServicesManager.INSTANCE.getServiceByClass(IAsynchronousTaskSchedulerService.class);
            return service;
        } catch (TeamServiceRegistryException e) {
            LOGGER.warn(Messages.getServerString("LogFeedAppender.FailedToGetSchedulerService"), e); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Ensures that the asynchronous log appender task is scheduled
     * appropriately. If the task is unscheduled (because there is no more work
     * to do), and we have more work, then schedule it. This should be called
     * every time a new log entry is appended.
     *
     */
    private void ensureAppenderIsScheduled() {
        // Both moreLogsToAppend and isUnscheduled are read and written only while holding this
        // lock. The task starts out counted as scheduled, so scheduling happens only after
        // taskRunning has unscheduled it.
        synchronized (moreLogsToAppend) {
            moreLogsToAppend[0] = true;
            if (isUnscheduled) {
                IAsynchronousTaskSchedulerService service = getSchedulerService();
                if (service != null) {
                    try {
                        service.schedule("com.ibm.team.repository", //$NON-NLS-1$
                                "LogChangeEventAppenderTask"); //$NON-NLS-1$
                        // Set only after scheduling succeeds, so a failed attempt is retried on
                        // the next append.
                        isUnscheduled = false;
                    } catch (TeamRepositoryException e) {
                        LOGGER.warn(Messages.getServerString("LogFeedAppender.FailedToSchedule"), //$NON-NLS-1$
                                e);
                    }
                }
            }
        }
    }

    /**
     * Store the changeEvent in a file. The name of the file will start with
     * the time of the change event, plus a file extension.
     *
     * @param time the time of the change event
     * @param event the change event
     * @throws IOException if there is a problem writing the file
     */
    private void writeChangeEvent(long time, String event) throws IOException {
        // Content goes first to a "...logEntry" file and is renamed to "...logEntry.log" only once
        // fully written. For time 1234567890123 the final name is "1234567890123<unique
        // part>logEntry.log".
        File tempLogEntryFile = File.createTempFile(Long.toString(time), "logEntry", logDir); //$NON-NLS-1$
        FileOutputStream output = new FileOutputStream(tempLogEntryFile);
        Writer writer = new OutputStreamWriter(output, Charset.forName(ENCODING));
        try {
            writer.write(event);
            writer.flush();
        } finally {
            // Closing the underlying stream after the explicit flush releases the file before the
            // rename.
            output.close();
        }

        File realLogEntryFile = new File(logDir, tempLogEntryFile.getName() + ".log"); //$NON-NLS-1$
        // When the rename fails the entry is discarded. The warning is logged once per run of
        // failures, and again once when renaming starts to succeed.
        if (!tempLogEntryFile.renameTo(realLogEntryFile)) {
            tempLogEntryFile.delete();
            if (!failingToRename) {
                String message = NLS.bind(
                        Messages.getServerString("LogFeedAppender.LogEntryRenameFailed"), //$NON-NLS-1$
                        new Object[] { tempLogEntryFile, realLogEntryFile });
                LOGGER.warn(message);
                failingToRename = true;
            }
        } else {
            if (failingToRename) {
                LOGGER.warn(Messages.getServerString("LogFeedAppender.LogEntryRenamedSucceeded")); //$NON-NLS-1$
                failingToRename = false;
            }
        }
    }

    /**
     * @see org.apache.log4j.Appender#close()
     */
    @Override
    public void close() {
        // no op
    }

    /**
     * @see org.apache.log4j.Appender#requiresLayout()
     */
    @Override
    public boolean requiresLayout() {
        // No layout is needed; the appender builds its own title and description.
        return false;
    }

    /**
     * This is called by the task each time it runs. It unschedules the task
     * if there is nothing more to append.
     *
     */
    public void taskRunning() {
        // If nothing was appended since the last run, the task unschedules itself. Since append
        // sets the flag under the same lock, a new entry cannot slip in between this check and the
        // unschedule.
        synchronized (moreLogsToAppend) {
            if (!moreLogsToAppend[0]) {
                IAsynchronousTaskSchedulerService service = getSchedulerService();
                if (service != null) {
                    try {
                        service.unschedule("com.ibm.team.repository", //$NON-NLS-1$
                                "LogChangeEventAppenderTask"); //$NON-NLS-1$
                        // Set only when unscheduling succeeds; otherwise the task stays counted as
                        // scheduled and retries on its next run.
                        isUnscheduled = true;
                    } catch (TeamRepositoryException e) {
                        LOGGER
                                .warn(
                                        Messages.getServerString("LogFeedAppender.FailedToUnschedule"), e); //$NON-NLS-1$
                    }
                }
            }

            // Cleared on every run, so one idle interval with no appends is enough to unschedule.
            moreLogsToAppend[0] = false;
        }
    }

}
