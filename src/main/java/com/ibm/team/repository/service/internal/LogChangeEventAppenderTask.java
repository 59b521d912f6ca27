/*
 * A scheduled task that moves change events from log files into the repository. Each run gets the
 * shared LogFeedAppender, reads the files in its log directory that carry the appender's file
 * extension, in file-name order, and turns each back into a ChangeEvent with the appender's
 * marshaller and encoding. It saves each event through the change event service and then deletes
 * its file. A file that cannot be read is renamed with a "-broken" suffix. The first failure stops
 * the run, leaving that file and the rest for a later run.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

public class LogChangeEventAppenderTask extends AbstractAutoScheduledTask {

    public static final String TASK_ID = "LogChangeEventAppenderTask";

    /**
     * Orders files by String.compareTo on their names alone, so "a.x" is handled before "b.x"
     * whatever their timestamps.
     */
    private static final Comparator<File> comparator = new Comparator<File>() {
        public int compare(File o1, File o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    private static final FilenameFilter filter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            // Files renamed with the "-broken" suffix no longer end with this extension, so later
            // scans skip them.
            if (name.endsWith(new StringBuilder().append('.').append(LogFeedAppender.FILE_EXTENSION).toString())) {
                return true;
            }
            return false;
        }
    };

    /**
     * The stream is closed in the finally block on every path, including after a failed demarshal.
     * A file that fails to demarshal is renamed before the exception is thrown, so it is never
     * retried.
     */
    private ChangeEvent getChangeEvent(Marshaller marshaller, File file) throws TeamRepositoryException, IOException {
        FileInputStream input = new FileInputStream(file);
        try {
            return (ChangeEvent) marshaller.demarshalInputStreamToObject(input, Charset.forName(LogFeedAppender.ENCODING));
        } catch (MarshallingException e) {
            // flag as broken
            File brokenFile = new File(file.getParentFile(), file.getName() + "-broken");
            file.renameTo(brokenFile);
            String message = NLS.bind(Messages.getServerString("LogChangeEventAppenderTask.LogFiledCouldNotBeDemarshaled"), new Object[] { brokenFile
                    .getAbsolutePath() });
            throw new TeamRepositoryException(message, e);
        } finally {
            input.close();
        }
    }

    /**
     * Runs a query for ChangeEvent items equal to the event's handle, limited to a page of one. A
     * result of one or more means the event is already stored.
     */
    private boolean changeEventAlreadySaved(ChangeEvent event) throws TeamRepositoryException {
        BaseChangeEventQueryModel.ChangeEventQueryModel qm = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(qm);
        query.filter(qm._eq(query.newItemHandleArg()));
        IItemQueryPage page = getQueryService().queryItems(query, new Object[] { event }, 1);
        if (page.getSize() >= 1) {
            return true;
        }
        return false;
    }

    /**
     * Stops at the first file that fails and wraps the cause, so later files wait for the next
     * run. A null from listFiles is only logged as a warning.
     */
    public void saveChangeEventsForLogEntries(LogFeedAppender appender) throws TeamRepositoryException {
        File logDir = appender.getLogDirectory();
        Marshaller marshaller = appender.getMarshaller();
        File[] files = logDir.listFiles(filter);
        if (files != null) {
            Arrays.sort(files, comparator);
            for (File file : files) {
                // Next entry found
                ChangeEvent event;
                try {
                    event = getChangeEvent(marshaller, file);
                    try {
                        // The file is deleted only after a successful save, so a crash between the
                        // two steps leaves the file to be saved again.
                        getChangeEventService().save(event);
                    } catch (TeamRepositoryException e) {
                        // be sure its not here because of a previously failed attempt to post
                        // Do this to prevent possible infinite loops of exceptions
                        if (changeEventAlreadySaved(event)) {
                            file.delete();
                            // rethrow exception after deleting the file
                        }
                        // The exception is rethrown even after the delete, so this run still ends
                        // here.
                        throw e;
                    }
                    // Once we have created the ChangeEvent in the repository, delete the file
                    file.delete();
                } catch (Exception e) {
                    // Catches everything, including IOException and the rethrown save failure, and
                    // reports it as one TeamRepositoryException.
                    throw new TeamRepositoryException(Messages.getServerString("LogChangeEventAppenderTask.FailedToCreateChangeEvent"), e);
                }
            }
        } else {
            String message = NLS.bind(Messages.getServerString("LogChangeEventAppenderTask.FailedToListChangeEvents"), new Object[] { logDir });
            getLog().warn(message);
        }
    }

    @Override
    protected void runTask() throws TeamRepositoryException {
        LogFeedAppender appender;
        try {
            appender = LogFeedAppender.getInstance();
        } catch (IOException e) {
            throw new TeamRepositoryException(Messages.getServerString("LogChangeEventAppenderTask.FailedToInitializeAppender"), e);
        }
        try {
            // Called on every run before the log directory is scanned.
            appender.taskRunning();
            saveChangeEventsForLogEntries(appender);
        } catch (TeamRepositoryException e) {
            // Exception saving log entries, can't going anything about it
            // we leave the file where it is so we can retry later
            // Please note: safeguards have been put in place to prevent the infinite looping because
            // of the database rejecting the event because it is already there
            getLog().warn(Messages.getServerString("LogChangeEventAppenderTask.ExceptionSavingLogEntries"), e);
            // Ends the run without rethrowing. The files that were not handled stay where they are
            // and are picked up on the next scheduled run.
            return;
        }
    }

    private IChangeEventService getChangeEventService() {
        return getService(IChangeEventService.class);
    }

    private IQueryService getQueryService() {
        return getService(IQueryService.class);
    }

    @Override
    public String getTaskId() {
        // Returns the constant TASK_ID.
        return TASK_ID;
    }
}
