/*
 * Scheduled task that moves change events queued as files in the LogFeedAppender's log directory
 * into the repository. runTask gets the appender singleton and saves every file with the
 * appender's extension, in name order, inside one transaction. It then calls taskDone, and a
 * failure there is logged as a warning instead of being propagated. Each file is demarshalled into
 * a ChangeEvent and saved through IChangeEventService; the appender's pending count is then
 * decremented and the file deleted. A file that cannot be demarshalled is renamed with a "-broken"
 * suffix.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

@AwareOfApplicationMigrationMode
public class LogChangeEventAppenderTask extends AbstractAutoScheduledTask {

    public static final String TASK_ID = "LogChangeEventAppenderTask";

    /**
     * Orders files by name as plain strings, so "event10" sorts before "event9".
     */
    private static final Comparator<File> comparator = new Comparator<File>() {
        public int compare(File o1, File o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    private static final FilenameFilter filter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            // Renamed "-broken" files no longer end with the extension, so they are not picked up
            // again.
            if (name.endsWith('.' + LogFeedAppender.FILE_EXTENSION))
                return true;
            return false;
        }
    };

    private ChangeEvent getChangeEvent(Marshaller marshaller, File file) throws TeamRepositoryException, IOException {
        FileInputStream input = new FileInputStream(file);
        try {
            return (ChangeEvent) marshaller.demarshalInputStreamToObject(input, Charset.forName(LogFeedAppender.ENCODING));
        } catch (MarshallingException e) {
            // Renaming moves the bad file out of the filter's reach. The exception is thrown
            // whether or not the rename succeeds.
            File brokenFile = new File(file.getParentFile(), file.getName() + "-broken");

            if (!file.renameTo(brokenFile))
                getLog().error("LogChangeEventAppenderTask.getChangeEvent() file rename failed");
            String message = NLS.bind(Messages.getServerString("LogChangeEventAppenderTask.LogFiledCouldNotBeDemarshaled"), brokenFile.getAbsolutePath());
            throw new TeamRepositoryException(message, e);
        } finally {
            // The stream is closed on every path, including after the rename attempt.
            input.close();
        }
    }

    private boolean changeEventAlreadySaved(ChangeEvent event) throws TeamRepositoryException {
        BaseChangeEventQueryModel.ChangeEventQueryModel qm = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(qm);
        // Filters on the event itself, passed as the item handle argument, so the query is true
        // when an item with that handle is already stored.
        query.filter(qm._eq(query.newItemHandleArg()));
        IItemQueryResult aResult = null;
        try {
            aResult = getQueryService().queryItems(query, new Object[] { event });
            return aResult.hasNext();
        } finally {
            if (aResult != null)
                aResult.close();
        }
    }

    public void saveChangeEventsForLogEntries(final LogFeedAppender appender) throws TeamRepositoryException {
        File logDir = appender.getLogDirectory();
        Marshaller marshaller = appender.getMarshaller();
        File[] files = logDir.listFiles(filter);
        // listFiles returns null when the directory cannot be listed; that is logged and the run
        // ends without throwing.
        if (files == null) {
            String message = NLS.bind(Messages.getServerString("LogChangeEventAppenderTask.FailedToListChangeEvents"), logDir);
            getLog().warn(message);
            return;
        }
        if (files.length > 0) {
            Arrays.sort(files, comparator);
            {
                ITransactionRunnable<IItemHandle[]> txn = new ITransactionRunnable() {
                    public Object run() throws TeamRepositoryException {
                        // The first file that fails throws out of the loop. Files after it stay on
                        // disk until a later run.
                        for (File file : files) {
                            try {
                                ChangeEvent event = getChangeEvent(marshaller, file);
                                try {
                                    getChangeEventService().save(event);
                                } catch (TeamRepositoryException e) {
                                    // If the event turns out to be stored already, its file is
                                    // deleted. The exception is still rethrown, so
                                    // decrementPending is not called for that file.
                                    if (changeEventAlreadySaved(event)) {
                                        // since we already have a saved change event we can delete the record
                                        if (!file.delete())
                                            getLog().error("LogChangeEventAppenderTask.saveChangeEventsForLogEntries() file delete 1 failed");
                                    }
                                    throw e;
                                }
                                // The count is decremented before the delete. A file whose delete
                                // fails stays in the directory and is read again on the next run.
                                appender.decrementPending();
                                if (!file.delete())
                                    getLog().error("LogChangeEventAppenderTask.saveChangeEventsForLogEntries() file delete 2 failed");
                            } catch (Exception e) {
                                // Every failure, including demarshalling, IO and save errors, is
                                // wrapped in a new TeamRepositoryException that ends the
                                // transaction runnable.
                                throw new TeamRepositoryException(Messages.getServerString("LogChangeEventAppenderTask.FailedToCreateChangeEvent"), e);
                            }
                        }
                        return null;
                    }
                };
                getTransactionService().runInTransaction(false, txn);
            }
        }
    }

    protected void runTask() throws TeamRepositoryException {
        LogFeedAppender appender;
        try {
            // Failing to get the appender is thrown to the caller, unlike failures while saving,
            // which are only logged.
            appender = LogFeedAppender.getInstance();
        } catch (IOException e) {
            throw new TeamRepositoryException(Messages.getServerString("LogChangeEventAppenderTask.FailedToInitializeAppender"), e);
        }

        // taskDone is reached only when every file was saved.
        try {
            // save the change events for log entries
            saveChangeEventsForLogEntries(appender);
            // tell the log appender we are done
            appender.taskDone();
        } catch (TeamRepositoryException e) {
            getLog().warn(Messages.getServerString("LogChangeEventAppenderTask.ExceptionSavingLogEntries"), e);
        }
    }

    private IChangeEventService getChangeEventService() {
        return getService(IChangeEventService.class);
    }

    private IServerQueryService getQueryService() {
        return getService(IServerQueryService.class);
    }

    private ITransactionService getTransactionService() {
        return getService(ITransactionService.class);
    }

    public String getTaskId() {
        return TASK_ID;
    }
}
