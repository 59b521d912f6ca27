/*
 * Writes daemon events to timestamped trace files in a log directory and rotates the files when
 * they grow too large. Callers pass events to handleEvent, which adds them to a shared,
 * size-capped queue under the queue's monitor and makes sure one background "Daemon logger" thread
 * is running. That thread takes events off the queue in batches and writes them to the current
 * DaemonTracer. After each batch it checks the size of the current file. A file over the limit is
 * optionally gzipped, a new file is started, and directory entries are deleted, in the order the
 * directory returns them, until the total fits the rotated-log budget. File creation, compression
 * and purging happen while a lock file in the directory is held. Static helpers let readers
 * recognize trace file names and open plain or gzipped traces.
 */
package com.ibm.team.filesystem.client.internal.daemon.trace;

import com.ibm.team.filesystem.client.daemon.events.ILightweightEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.client.internal.daemon.Messages;
import com.ibm.team.filesystem.client.internal.daemon.trace.reader.FilesystemLogDirectory;
import com.ibm.team.filesystem.client.internal.daemon.trace.reader.ILogDirectory;
import com.ibm.team.filesystem.client.internal.utils.FilesystemLock;
import com.ibm.team.filesystem.client.restproxy.Discovery2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Events are written only while tracer is non-null. If the directory cannot be made or no file
 * could be opened, every event is ignored.
 */
public class RotatingDaemonTracer implements ILightweightEventListener<ILightweightEvent> {

    private final static Log log = LogFactory.getLog(RotatingDaemonTracer.class
            .getName());

    private final static String SUFFIX_DAEMONTRACE = ".daemontrace";
    private final static String SUFFIX_DAEMONTRACE_GZ = ".daemontrace.gz";

    /**
     * Maximum time to wait for lock of trace directory.
     */
    private long LOG_DIR_LOCKTIME = 20 * 1000;

    /**
     * Max # of entries in queue - we ditch old entries if this is exceeded.
     */
    private static final int MAX_QUEUE_SIZE = 2 * 1024;

    /**
     * Batch size - max # of entries we pull from queue at a time.
     */
    private static final int BATCH_SIZE = 1 * 1024;
    
    /**
     * Holds the writer for the current output file. rotateLogFile replaces it on the sink thread.
     * A null value turns tracing off, and doHandleEvent and the sink then skip their work.
     */
    private DaemonTracer tracer;
    private final Discovery2.AutoTracingParams params;
    private final File logBase;
    /**
     * Locks the ".lock" file inside logBase. It is null, together with logBase, when the directory
     * is unusable, and createLogFile checks that.
     */
    private final FilesystemLock logDirLock;

    /**
     * Shared by event producers and the sink thread. Its monitor guards the queue and
     * eventQueueSink, and the sink waits on it.
     */
    private LinkedList<ILightweightEvent> eventQueue = new LinkedList<ILightweightEvent>();
    private Thread eventQueueSink = null;

    public RotatingDaemonTracer(Discovery2.AutoTracingParams params,
            File baseRoot) {
        this.params = params;

        File candidateLogBase;
        // An explicit log directory from the params takes precedence over baseRoot.
        if (params.getLogDirectory() == null) {
            // Fall back to the given base directory
            candidateLogBase = baseRoot;
        } else {
            candidateLogBase = params.getLogDirectory();
        }

        if (!candidateLogBase.exists()) {
            candidateLogBase.mkdirs();
        }
        // mkdirs can fail, or the path can be a plain file, so both conditions are checked again
        // before the directory is accepted.
        if (candidateLogBase.exists() && candidateLogBase.isDirectory()) {
            logBase = candidateLogBase;
            logDirLock = new FilesystemLock(new File(logBase, ".lock"));

            // logDirLock must be assigned first, because createLogFile returns null without it.
            // tracer is still null here, so the first file gets no "Continued from" line.
            tracer = createLogFile();
        } else {
            // Something fishy - skip tracing for now
            logBase = null;
            logDirLock = null;
        }
    }

    /**
     * Marker that records how many events were dropped because the queue overflowed. It is an
     * IDroppedEvent, so later trims never remove it.
     */
    private static class EventQueueTooLargeEvent implements IDroppedEvent {
        private final int droppedEvents;

        public EventQueueTooLargeEvent(int droppedEvents) {
            super();
            this.droppedEvents = droppedEvents;
        }

        @Override
        public String toString() {
            return NLS.bind(
                    Messages.getString("RotatingDaemonTracer_EVENT_QUEUE_TOO_LARGE"),
                    droppedEvents);
        }
    }

    /**
     * If we ever synchronously drop events, we add this class in.
     */
    public interface IDroppedEvent extends ILightweightEvent {
    }

    /**
     * Every exception is logged and swallowed, so a tracing failure never reaches the code that
     * raised the event.
     */
    public void handleEvent(ILightweightEvent event) {
        try {
            doHandleEvent(event);
        } catch (Exception e) {
            log.error(e);
        }
    }

    public void doHandleEvent(ILightweightEvent event) {
        if (tracer == null) {
            // Skip it
            return;
        }
        synchronized (eventQueue) {
            // Trim queue if we need to, trying to trim pro-actively rather than
            // reactively
            int eventQueueSize = eventQueue.size();
            // Trims to a quarter below the cap so the trim does not run again on the very next
            // event. Example: 2049 queued gives 2049 - 2048 + 512 = 513 dropped, leaving 1536 plus
            // the marker.
            if (eventQueueSize > MAX_QUEUE_SIZE) {
                int numToDrop = eventQueueSize - MAX_QUEUE_SIZE + (MAX_QUEUE_SIZE / 4);
                dropEvents(numToDrop, new EventQueueTooLargeEvent(numToDrop));

            }

            // The sink is started, or restarted if it died, before the event is added, so the
            // event always has a consumer.
            startEventQueueSink();

            // Add in the event itself
            eventQueue.add(event);
            // Wakes the sink if it is blocked in wait on an empty queue.
            eventQueue.notifyAll();
        }
    }

    /**
     * Removes ordinary events starting from the head, which holds the oldest. It skips
     * dropped-event markers and shutdown events, so a shutdown still reaches the sink. It may
     * remove fewer than asked if too few events can be dropped. The caller must hold the queue
     * monitor.
     */
    private void dropEvents(int numToDrop, IDroppedEvent droppedEvent) {
        // Drop events from the queue, but don't drop any IDroppedEvents lest we
        // drop a record of someone else dropping!
        // Likewise, don't drop any IShutdownEvents
        int numDropped = 0;
        Iterator<ILightweightEvent> iter = eventQueue.listIterator();
        while (iter.hasNext()) {
            ILightweightEvent e = iter.next();
            if (!(e instanceof IDroppedEvent) && !(e instanceof FSDaemon.IShutdownEvent)) {
                iter.remove();
                numDropped++;
            }
            // The count is checked after each element, so removal stops as soon as numToDrop
            // events are gone.
            if (numDropped == numToDrop) {
                break;
            }
        }

        // Add our indication that we dropped the stuff!
        // (at the head of the list)
        eventQueue.addFirst(droppedEvent);
    }

    private void startEventQueueSink() {
        synchronized (eventQueue) {
            if (eventQueueSink != null) {
                // A thread that has not started yet, or is still running, counts as healthy.
                if (eventQueueSink.getState() == Thread.State.NEW
                        || eventQueueSink.isAlive()) {
                    // All is well - leave it alone
                    return;
                }
                // else, the sink is dead - record that and start a new one

                eventQueueSink = null;

                // Because the old sink died, the queue may have grown past the cap. Example: with
                // 3000 queued, 3000 - 2048 + 512 = 1464 events are dropped, and a marker carrying
                // that count goes to the head. Otherwise a marker with no count is appended at the
                // tail.
                int eventQueueSize = eventQueue.size();
                if (eventQueueSize > MAX_QUEUE_SIZE) {
                    int numToDrop = eventQueueSize - MAX_QUEUE_SIZE + (MAX_QUEUE_SIZE / 4);
                    dropEvents(numToDrop, createDeadEventQueueSinkEvent(numToDrop));
                } else {
                    eventQueue.add(createDeadEventQueueSinkEvent(0));
                }
            }
            // The check and the replacement both happen under the queue monitor, so at most one
            // sink is created at a time.
            eventQueueSink = new Thread(new Runnable() {
                @Override
                public void run() {
                    handleEventAsynchronously();
                }
            });
            eventQueueSink.setName("Daemon logger"); //$NON-NLS-1$
            eventQueueSink.start();
        }
    }

    /**
     * The marker's text reports that the sink died. When size > 0 it also reports how many events
     * were flushed.
     */
    private IDroppedEvent createDeadEventQueueSinkEvent(final int size) {
        return new IDroppedEvent() {

            @Override
            public String toString() {
                if (size > 0) {
                    return NLS.bind(
                            Messages.getString("RotatingDaemonTracer_DEAD_EVENT_QUEUE_SINK_AND_FLUSH"),
                            size);
                }
                return Messages.getString("RotatingDaemonTracer_DEAD_EVENT_QUEUE_SINK"); //$NON-NLS-1$
            }
        };

    }

    /**
     * The sink loop. It runs until DaemonTracer.handleEvents returns true for a batch, which the
     * loop treats as a shutdown having been written.
     */
    private void handleEventAsynchronously() {
        // Here we use an intermediate list to avoid hogging the
        // queue lock - we let the "real" handleEvent
        // threads keep going
        List<ILightweightEvent> batch = new ArrayList<ILightweightEvent>(BATCH_SIZE);

        while (true) {
            boolean haveShutdownEvent = false;

            synchronized (eventQueue) {
                // Wait until the queue has something
                if (eventQueue.isEmpty()) {
                    try {
                        // wait releases the monitor, so producers can add events while the sink
                        // sleeps.
                        eventQueue.wait();
                    } catch (InterruptedException e) {
                        log.error(e);

                        // Loop back and try again
                        continue;
                    }
                }
                try {
                    // Moves at most BATCH_SIZE (1024) events. Example: with 1500 queued, the first
                    // 1024 are taken and cleared from the LinkedList through the sublist view, and
                    // the remaining 476 wait for the next pass.
                    if (eventQueue.size() < BATCH_SIZE) {
                        batch.addAll(eventQueue);
                        eventQueue.clear();
                    } else {
                        List<ILightweightEvent> subList = eventQueue.subList(0, BATCH_SIZE);
                        batch.addAll(subList);
                        subList.clear();
                    }
                } catch (NoSuchElementException e) {
                    log.error(e);

                    // Again, loop back and try again
                    continue;
                }
            }

            // Events are written outside the monitor, so file I/O does not block producers.
            if (tracer != null) {
                haveShutdownEvent = tracer.handleEvents(batch);
                batch.clear();
            }

            // After a shutdown the thread ends without cleanup. Otherwise the file size is checked
            // after every batch.
            if (haveShutdownEvent) {
                // Exit out
                return;
            } else {
                // Otherwise, stay the course but check in on traces on the
                // drive
                cleanLogDir();
            }
        }
    }

    /**
     * Compares the current file length with getMaxSizeForLog. Rotation runs before the purge, so
     * the purge counts the newly compressed file.
     */
    private void cleanLogDir() {
        if (tracer == null) {
            return;
        }
        File current = tracer.getOutputFile();
        long len = current.length();
        if (len > params.getMaxSizeForLog()) {
            // Phew! Time to clean up!

            rotateLogFile(current);

            purgeStaleLogs();
        }
    }

    /**
     * Under the lock, sums the sizes of all directory entries. It then deletes entries from the
     * front of the array until the total is at most getMaxSizeOfRotatedLogs. Example: sizes 40,
     * 30, 50 with a limit of 100 give a total of 120, and deleting the first leaves 80. It returns
     * the lock failure status, or OK even if an IOException was logged.
     */
    private IStatus purgeStaleLogs() {
        IStatus acquireResult = logDirLock.acquire(LOG_DIR_LOCKTIME, null);
        if (!acquireResult.isOK()) {
            // Nothing we can do here
            return acquireResult;
        }
        try {

            FilesystemLogDirectory logDir;
            logDir = new FilesystemLogDirectory(logBase);
            long total = 0;
            ILogDirectory.ILogDirectoryEntry[] entries = logDir.getEntries();
            try {

                for (ILogDirectory.ILogDirectoryEntry entry : entries) {
                    total += entry.getSize();
                }

                int index = 0;
                while (total > params.getMaxSizeOfRotatedLogs()) {
                    FilesystemLogDirectory.FilesystemLogDirectoryEntry entry = (FilesystemLogDirectory.FilesystemLogDirectoryEntry) entries[index++];
                    total -= entry.getSize();
                    entry.delete();
                }
            } catch (IOException e) {
                log.error(e);
            }
        } finally {
            // Released in finally, so an error during deletion does not leave the directory
            // locked.
            logDirLock.release(null);
        }
        return Status.OK_STATUS;
    }

    /**
     * The outer finally creates a new file whether the lock failed, compression is off, or
     * compression failed. At that point tracer is still the old writer, so the new file notes
     * which file it continues.
     */
    private IStatus rotateLogFile(File current) {
        try {
            IStatus acquireResult = logDirLock.acquire(LOG_DIR_LOCKTIME, null);
            if (!acquireResult.isOK()) {
                // Nothing we can do here
                return acquireResult;
            }
            try {
                // Without compression the full file stays on disk as a rotated log.
                if (!params.getCompressRotatedLogs()) {
                    // We'll keep the uncompressed version
                    return Status.OK_STATUS;
                }
                try {
                    // For example, X.daemontrace becomes X.daemontrace.gz, which matches
                    // SUFFIX_DAEMONTRACE_GZ, so readers and the purge still recognize it.
                    File zipped = new File(current.getParent(), current.getName() + ".gz"); //$NON-NLS-1$
                    FileInputStream in = new FileInputStream(current);
                    try {
                        FileOutputStream out = new FileOutputStream(zipped);
                        try {
                            GZIPOutputStream gzipOut = new GZIPOutputStream(out);
                            transfer(in, gzipOut);
                            // Closing the gzip stream writes the gzip trailer. transfer has
                            // already closed in, and the finally block closes it again.
                            gzipOut.close();
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    log.error(e);
                }

                // Delete original, leaving only the compressed one
                current.delete();
                        
            } finally {
                logDirLock.release(null);
            }
        } finally {
            tracer = createLogFile();
        }

        return Status.OK_STATUS;
    }

    // Copies all of in to out, then closes in
    public static void transfer(final InputStream in, final OutputStream out)
            throws IOException {
        // Copies in 32000-byte chunks until read returns -1. in is closed even if the copy fails,
        // and close errors are ignored. out stays open for the caller.
        final byte[] buf = new byte[32000];

        int len;
        try {
            len = in.read(buf);
            while (len > -1) {
                out.write(buf, 0, len);
                len = in.read(buf);
            }
        } finally {
            try {
                in.close();
            } catch (final IOException ignore) {
                // Ignore
            }
        }
    }

    /**
     * Accepts a name only if it ends in a trace suffix and its leading characters parse with FMT.
     */
    public static FilenameFilter FILTER_LOGFILE = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String name) {
            String dateString;
            try {
                dateString = getNameWithoutSuffix(name);
            } catch (IllegalArgumentException e) {
                return false;
            }
            try {
                FMT.parse(dateString);
                return true;
            } catch (ParseException e) {
                return false;
            }
        }
    };

    /**
     * The pattern is 23 characters long and formats to exactly 23 characters. getNameWithoutSuffix
     * depends on this when it cuts the date off a file name.
     */
    public static final SimpleDateFormat FMT = new SimpleDateFormat(
            "yyyy-MM-dd-HH.mm.ss.SSS");

    /**
     * Returns null when there is no lock, or when the lock cannot be acquired, in which case the
     * status is logged. The file name is the current time in FMT followed by ".daemontrace".
     */
    private DaemonTracer createLogFile() {
        if (logDirLock == null) {
            // Not ready yet (failed to start?)
            return null;
        }
        String extraComment = null;
        // During rotation this is still the old writer, so its path is recorded in the new file.
        if (tracer != null) {
            extraComment = "Continued from " + tracer.getOutputFile().getAbsolutePath(); //$NON-NLS-1$
        }
        IStatus acquireResult = logDirLock.acquire(LOG_DIR_LOCKTIME, null);
        if (acquireResult.isOK()) {
            try {
                String logName = FMT.format(new Date()) + SUFFIX_DAEMONTRACE;
                File file = new File(logBase, logName);
                DaemonTracer tracer = new DaemonTracer(file, extraComment);
                return tracer;
            } finally {
                logDirLock.release(null);
            }
        } else {
            log.error(acquireResult);
        }
        return null;
    }

    /**
     * Returns once the sink has written a batch containing a shutdown event and exited.
     */
    public void join() throws InterruptedException {
        eventQueueSink.join();
    }

    /**
     * Stops the sink by queueing a shutdown event through the normal path. The monitor is
     * reentrant, so handleEvent can lock it again here.
     */
    public void stop() {
        synchronized (eventQueue) {
            // No sink was ever started, so there is nothing to stop.
            if (eventQueueSink == null) {
                // Already, stopped?
                return;
            }
            // Stop the event queue as politely as possible
            handleEvent(new FSDaemon.IShutdownEvent() {
                @Override
                public FSDaemon getDaemon() {
                    return null;
                }
            });
        }
    }

    /**
     * Given a name (from log directory), chop off the .daemontrace suffix,
     * returning all before it. Both plain and gzipped traces are accepted.
     */
    public static String getNameWithoutSuffix(String name)
            throws IllegalArgumentException {
        // Returns the first 23 characters, the length of FMT's pattern, without checking that they
        // form a date. A shorter name, such as "x.daemontrace", causes IndexOutOfBoundsException,
        // which is reported as IllegalArgumentException.
        if (name.endsWith(SUFFIX_DAEMONTRACE)
                || name.endsWith(SUFFIX_DAEMONTRACE_GZ)) {
            try {
                return name.substring(0, FMT.toPattern().length());
            } catch (IndexOutOfBoundsException e) {
                throw new IllegalArgumentException(
                        "Bad date format: " + name); //$NON-NLS-1$
            }
        } else {
            throw new IllegalArgumentException("Bad name: " + name); //$NON-NLS-1$
        }

    }

    /**
     * Given a log file entry, open an input stream, decompressing those with
     * the .gz suffix
     */
    public static InputStream getInputStreamForLogFile(
            ILogDirectory.ILogDirectoryEntry entry) throws IOException {
        // ".daemontrace.gz" does not end with ".daemontrace", so gzipped names skip the first
        // branch and are decompressed.
        String name = entry.getName();
        if (name.endsWith(SUFFIX_DAEMONTRACE)) {
            return entry.getContent();
        } else if (name.endsWith(SUFFIX_DAEMONTRACE_GZ)) {
            return new GZIPInputStream(entry.getContent());
        } else {
            throw new IllegalArgumentException("Unknown suffix: " + name); //$NON-NLS-1$
        }
    }
}
