/*
 * Turns WARN-and-above log4j events into change-event items and writes each one, marshalled to a
 * string, into its own file under a data directory. A single instance is created lazily through
 * getInstance, and the log4j framework feeds events to append. append filters the event, builds
 * the title and description, writes the entry file, and then asks the asynchronous scheduler to
 * run the task "LogChangeEventAppenderTask". append and taskDone share two pieces of state: the
 * moreLogsToAppend flag and the schedulingState machine. A pending-entry counter caps how many
 * files can wait on disk; decrementPending lowers it.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.validation.IInternalItemValidator;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.NLS;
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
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

public class LogFeedAppender extends AppenderSkeleton {
    /**
     * Created on first call to getInstance under the class lock and reused afterwards.
     */
    private static LogFeedAppender INSTANCE;
    
    public static String ENCODING = "UTF-8"; //$NON-NLS-1$
    public static String FILE_EXTENSION = "log"; //$NON-NLS-1$
    private static final String HEADER = "<h6>{0}</h6>\n"; //$NON-NLS-1$
    /**
     * Matches a period followed by whitespace or end of text; for "Disk full. Retry later" the
     * first match starts at index 9, so the title text is "Disk full".
     */
    private static Pattern END_SENTENCE = Pattern.compile("\\.(\\s|$)");
    /**
     * Events whose logger name equals this logger's name are dropped in append, so this appender's
     * own warnings are not turned back into entries.
     */
    private static Logger LOGGER = Logger.getLogger(LogFeedAppender.class);
    
    /**
     * Instead of creating a change event synchronously that we then save to the database we will just write the object to disk
     * and a background task takes those objects and creates the change event.
     */
    private AtomicInteger pendingEventsCounter = new AtomicInteger(0);
    /**
     * append stops writing once the counter reaches this value; the counter rises only when an
     * entry file is renamed successfully and falls only through decrementPending.
     */
    private static final int MAX_PENDING_EVENTS = 1000;
    
    private File logDir;
    private Marshaller changeEventMarshaller;
    /**
     * Keeps rename-failure warnings to one per run of failures and lets the first success after a
     * failure log a single recovery message.
     */
    private boolean failingToRename = false;
    
    /**
     * A one-element array serves both as the mutable "work arrived" flag and as the lock that
     * guards it.
     */
    private boolean[] moreLogsToAppend = new boolean[1];
    private static enum SchedulingState {
        Scheduling,
        Unscheduling,
        Scheduled,
        Unscheduled
    }
    
    /**
     * Starts as Scheduled, so ensureAppenderIsScheduled does not schedule anything until taskDone
     * has first moved the state to Unscheduled.
     */
    private AtomicReference<SchedulingState> schedulingState = new AtomicReference<SchedulingState>(SchedulingState.Scheduled);
    private LogFeedAppender() throws IOException {
        BundleContext context = RepoServiceBundleActivator.getBundleContext();
        // Uses the bundle's private data area; OSGi returns null here when the framework has no
        // file system support.
        File logFeedAppenderDir = context.getDataFile("logFeedAppender"); //$NON-NLS-1$
        
        if (logFeedAppenderDir == null) {
            // createTempFile reserves a unique name, and the delete/mkdir pair reuses that name as
            // a directory that is removed on exit.
            logDir = File.createTempFile("jazz", FILE_EXTENSION); //$NON-NLS-1$
            logDir.delete();
            logDir.mkdir();
            logDir.deleteOnExit();
        }
        else {
            if (!logFeedAppenderDir.exists()) {
                logFeedAppenderDir.mkdir();
            }
            logDir = logFeedAppenderDir;
        }
        // Marshals the change event into the string that writeChangeEvent stores.
        changeEventMarshaller = MarshalFactory.eINSTANCE.getMarshaller(EObject.class);
    }
    
    public static synchronized LogFeedAppender getInstance() throws IOException {
        if (INSTANCE == null) {
            INSTANCE = new LogFeedAppender();
        }
        return INSTANCE;
    }
    
    Marshaller getMarshaller() {
        return changeEventMarshaller;
    }
    
    File getLogDirectory() {
        return logDir;
    }
    
    /**
     * We take the first sentence of the message, cut to 80 characters.  If 
     * no period appears then we take the full string.
     */
    private String getTitle(LoggingEvent event) {
        String renderedMessage = getEventMessage(event);
        Matcher matcher = END_SENTENCE.matcher(renderedMessage);
        String title;
        if (matcher.find()) {
            title = renderedMessage.substring(0, matcher.start());
        }
        else {
            title = renderedMessage;
        }
        // For a 100-character first sentence this keeps 80 characters plus "...", and the bind
        // then adds the level, for example "WARN - ".
        if (title.length() > 80) {
            title = title.substring(0, 80) + "..."; //$NON-NLS-1$
        }
        return NLS.bind("{0} - {1}", event.getLevel(), title); //$NON-NLS-1$
    }

    private String getEventMessage(LoggingEvent event) {
        String renderedMessage = event.getRenderedMessage();
        if (renderedMessage == null) {
            // A null rendered message is replaced with a localized placeholder, so title and
            // description building never see null.
            renderedMessage = Messages.getServerString("_NoId.LogFeedAppender.NullLogMessage"); //$NON-NLS-1$
        }
        return renderedMessage;
    }
    
    private IStatus getStatus(String description) {
        // Validates the text as the change event's description attribute; getDescription uses the
        // result to size and accept the text.
        return IInternalItemValidator.INSTANCE.validateAttribute(IChangeEvent.ITEM_TYPE, RepositoryPackage.eINSTANCE.getChangeEvent_EventDescription().getName(), description);
    }
    
    private boolean descriptionTooLong(String description) {
        IStatus status = getStatus(description);
        if (!status.isOK()) {
            // Only size-constraint errors count as too long; other validation failures return
            // false here and are handled by the final check in getDescription.
            if (status instanceof IStringSizeConstraintErrorStatus) {
                return true;
            }
        }
        return false;
    }
    
    private String getDescription(LoggingEvent event) {
        // Layout: the message, then an optional h6-headed block with one stack-trace line per
        // "<br/>", then an h6-headed caller location such as Class.method(File.java:42).
        StringBuilder builder = new StringBuilder();
        builder.append(getEventMessage(event));
        builder.append('\n');
        
        ThrowableInformation throwableInfo = event.getThrowableInformation();
        if (throwableInfo != null) {
            builder.append('\n');
            builder.append(NLS.bind(HEADER,Messages.getServerString("_NoId.LogFeedAppender.Throwable"))); //$NON-NLS-1$
            for (String line: throwableInfo.getThrowableStrRep()) {
                builder.append(line);
                builder.append("<br/>\n"); //$NON-NLS-1$
            }
        }
        builder.append('\n');
        
        // add location information
        builder.append(NLS.bind(HEADER,Messages.getServerString("_NoId.LogFeedAppender.Location"))); //$NON-NLS-1$
        LocationInfo info = event.getLocationInformation();
        String locationString = NLS.bind("{0}.{1}({2}:{3})", //$NON-NLS-1$
                info.getClassName(),
                info.getMethodName(),
                info.getFileName(),
                info.getLineNumber());
        
        builder.append(locationString);
        String description = builder.toString();
        if (descriptionTooLong(description)) {
            // truncate so there is room for the internationalized text.
            IStringSizeConstraintErrorStatus stringSize = (IStringSizeConstraintErrorStatus) getStatus(description);
            long maxSize = stringSize.getMaxSize();
            String truncateString = Messages.getServerString("_NoId.LogFeedAppender.Truncated");  //$NON-NLS-1$
            // reduce the cut point by the truncated up front
            int cutPoint = (int)maxSize - truncateString.length();
            do {
                description = description.substring(0, cutPoint) +  truncateString ;
                cutPoint -= 10; // in reasonable increments reduce
            } while (descriptionTooLong(description) && cutPoint > 0);
        }
        // Any description the validator still rejects is replaced with an empty one.
        if (!getStatus(description).isOK()) {
            description = ""; //$NON-NLS-1$
        }
        return description;
    }

    @Override
    protected void append(LoggingEvent event) {
        // ignore events logged by this appender itself
        if (LOGGER.getName().equals(event.getLoggerName())) {
            return;
        }
        // Only WARN, ERROR and FATAL events are recorded.
        if (!event.getLevel().isGreaterOrEqual(Level.WARN)) {
            return;
        }
        if (pendingEventsCounter.get() >= MAX_PENDING_EVENTS) {
            LOGGER.warn(Messages.getServerString("LogFeedAppender.NotSavingEntryToDB")); //$NON-NLS-1$
            return;
        }
        // One timestamp serves as the event time and as the prefix of the entry file name.
        long time = System.currentTimeMillis();
        IChangeEvent changeEvent = (IChangeEvent)IChangeEvent.ITEM_TYPE.createItem();
        changeEvent.setCategory("SystemLog"); //$NON-NLS-1$
        changeEvent.setDescription(getDescription(event));
        changeEvent.setTitle(getTitle(event));
        // The event's item is set to the event itself.
        changeEvent.setItem(changeEvent);
        changeEvent.setTime(new Timestamp(time));
        changeEvent.setContextId(IContext.PUBLIC);

        try {

            String marshalledForm = changeEventMarshaller.marshalObjectToString(changeEvent);
            writeChangeEvent(time, marshalledForm);
        }
        catch (Exception e) {
            String pattern = Messages.getServerString("LogFeedAppender.FailedToWriteToDisk"); //$NON-NLS-1$
            String message = NLS.bind(pattern, logDir.getAbsolutePath());
            LOGGER.warn(message, e);
        }
        
        // Runs even when the write failed, so the flag and scheduling state are updated for every
        // accepted event.
        ensureAppenderIsScheduled();
    }

    private IAsynchronousTaskSchedulerService getSchedulerService() {
        try {
            IAsynchronousTaskSchedulerService service = 
                OsgiServicesManager.INSTANCE.getServiceByClass(IAsynchronousTaskSchedulerService.class);
            return service;
        }
        catch (TeamServiceRegistryException e) {
            LOGGER.warn(Messages.getServerString("LogFeedAppender.FailedToGetSchedulerService")); //$NON-NLS-1$
            LOGGER.debug(Messages.getServerString("LogFeedAppender.FailedToGetSchedulerService"), e); //$NON-NLS-1$
            // Returns null when the registry lookup fails; both callers check for null before
            // using the service.
            return null;
        }
    }
    
    private void ensureAppenderIsScheduled() {
        // The flag is set under the lock before the state is read, so a concurrent taskDone either
        // sees the flag or leaves the state Unscheduled for this check to act on.
        synchronized (moreLogsToAppend) {
            // indicate that there is more work to do.
            moreLogsToAppend[0] = true;
        }
        
        if (schedulingState.get() == SchedulingState.Unscheduled) {
            // The old state for this call should only be unscheduled.
            boolean shouldSchedule = schedulingState.compareAndSet(SchedulingState.Unscheduled, SchedulingState.Scheduling);
            if (shouldSchedule) {
                IAsynchronousTaskSchedulerService service = getSchedulerService();
                
                if (service != null) {
                    try {
                        service.schedule("com.ibm.team.repository", "LogChangeEventAppenderTask"); //$NON-NLS-1$ //$NON-NLS-2$
                        markScheduled();
                    } catch (TeamRepositoryException e) {
                        LOGGER.warn(Messages.getServerString("LogFeedAppender.FailedToSchedule"), e); //$NON-NLS-1$
                    }
                }
                else {
                    // Unable to schedule the task so set it back to unscheduled.  
                    schedulingState.compareAndSet(SchedulingState.Scheduling, SchedulingState.Unscheduled);
                }
            }
        }
    }
    private void markScheduled() {
        // Succeeds only from Scheduling, so it does not overwrite a state that taskDone has
        // changed in the meantime.
        schedulingState.compareAndSet(SchedulingState.Scheduling, SchedulingState.Scheduled);
    }
    
    private void writeChangeEvent(long time, String event) throws IOException {
        // The name is the time prefix, a generated number and "logEntry"; the ".log" name appears
        // only after the content has been written and flushed.
        File tempLogEntryFile = File.createTempFile(Long.toString(time), "logEntry", logDir); //$NON-NLS-1$
        FileOutputStream output = new FileOutputStream(tempLogEntryFile);
        Writer writer = new OutputStreamWriter(output, Charset.forName(ENCODING));
        try {
            writer.write(event);
            writer.flush();
        }
        finally {
            output.close();
        }
        File realLogEntryFile = new File(logDir, tempLogEntryFile.getName() + ".log"); //$NON-NLS-1$
        // On a failed rename the temp file is deleted and the pending counter is left unchanged.
        if (!tempLogEntryFile.renameTo(realLogEntryFile)) {
            tempLogEntryFile.delete();
            if (!failingToRename) {
                String message = NLS.bind(Messages.getServerString("LogFeedAppender.LogEntryRenameFailed"), tempLogEntryFile, realLogEntryFile); //$NON-NLS-1$
                LOGGER.warn(message);
                failingToRename =  true;
            }
        }
        else {
            pendingEventsCounter.incrementAndGet();
            if (failingToRename) {
                LOGGER.warn(Messages.getServerString("LogFeedAppender.LogEntryRenamedSucceeded")); //$NON-NLS-1$    
                failingToRename = false;
            }
        }
    }
    
    public void close() {
        // Nothing to release.
    }

    public boolean requiresLayout() {
        // No layout is used.
        return false;
    }

    /**
     * Reads and clears the flag in one locked step, and unschedules the task only if no append
     * happened since the previous call. Appends that arrive while the state is Unscheduling only
     * set the flag, because ensureAppenderIsScheduled acts only on Unscheduled. The recheck after
     * resetting to Unscheduled catches them and schedules again.
     */
    public void taskDone() {
        boolean shouldUnschedule;
        synchronized (moreLogsToAppend) {
            shouldUnschedule = !moreLogsToAppend[0];
            moreLogsToAppend[0] = false;
        }
        
        if (shouldUnschedule) {
            schedulingState.set(SchedulingState.Unscheduling);
            IAsynchronousTaskSchedulerService service = getSchedulerService();
            
            try {
                if (service != null) {
                    try {
                        service.unschedule("com.ibm.team.repository", "LogChangeEventAppenderTask");  //$NON-NLS-1$//$NON-NLS-2$
                    } catch (TeamRepositoryException e) {
                        LOGGER.warn(Messages.getServerString("LogFeedAppender.FailedToUnschedule"), e); //$NON-NLS-1$
                    }
                }
            }
            finally {
                // Always set the state back to unscheduled.
                schedulingState.set(SchedulingState.Unscheduled);
            }
            boolean shouldSchedule;
            synchronized(moreLogsToAppend) {
                shouldSchedule = moreLogsToAppend[0];
            }
            
            if (shouldSchedule) {
                ensureAppenderIsScheduled();
            }
        }
        
    }

    /**
     * Lowers the counter that writeChangeEvent raises, which makes room under MAX_PENDING_EVENTS.
     */
    protected void decrementPending() {
        pendingEventsCounter.decrementAndGet();
    }

}
