/*
 * Builds a small in-memory log service on top of EventSource to test typed event listeners against
 * generic ones. LogClientLibrary stores logs by id and by name and hands out id-only handles. Its
 * typed subclass queues a create or append event after each change. It reports each event under
 * two categories, the shared log event type and the log's id, and dispatches batches to
 * ILogListener callbacks. The tests register listeners under either category and count deliveries
 * after waiting for the source to go idle.
 */
package com.ibm.team.repository.client.tests.events;

import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProgrammingModelEventsTest extends EventsTest {

    /**
     * Holds only a log id; callers pass handles around and the library resolves them to the stored
     * Log.
     */
    public static class LogHandle {
        private final UUID id;

        public LogHandle(UUID id) {
            this.id = id;
        }

        public UUID getId() {
            return id;
        }
    }

    /**
     * The stored form of a log: a handle that also carries a mutable name and an ordered list of
     * entries.
     */
    public static class Log extends LogHandle {
        private String name = "";
        private final List entries = new ArrayList();

        public Log(UUID id) {
            super(id);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List getEntries() {
            // Returns the live list rather than a copy, so changes made by callers show up in the
            // log.
            return entries;
        }

        public void addEntry(String entry) {
            entries.add(entry);
        }
    }

    public static class LogClientLibrary extends EventSource implements ILogManager {
        /**
         * Both maps point at the same Log objects; reusing a name replaces the name entry, while
         * the earlier log stays reachable by its id.
         */
        private Map logsById = new HashMap();
        private Map logsByName = new HashMap();

        public ProgrammingModelEventsTest.LogHandle createLog(String uniqueName) {
            Log log = new Log(UUID.generate());
            log.setName(uniqueName);

            logsById.put(log.getId(), log);
            logsByName.put(uniqueName, log);

            // Returns a new id-only handle rather than the stored Log, so callers reach the log
            // data only through getLog.
            return new LogHandle(log.getId());
        }

        public ProgrammingModelEventsTest.LogHandle findLog(String uniqueName) {
            // The name must have been created before; for an unknown name the lookup yields null
            // and the getId call throws NullPointerException.
            return new LogHandle(((Log) logsByName.get(uniqueName)).getId());
        }

        public void appendLogEntry(ProgrammingModelEventsTest.LogHandle logHandle, String entry) {
            Log log = getLog(logHandle);

            // Handles whose id is not stored are ignored without error.
            if (log != null) {
                log.addEntry(entry);
            }
        }

        public ProgrammingModelEventsTest.Log getLog(ProgrammingModelEventsTest.LogHandle logHandle) {
            return (Log) logsById.get(logHandle.getId());
        }
    }

    public static abstract class LogEvent {
        /**
         * Category key under which listeners subscribe to the events of every log.
         */
        public static final Object EVENT_TYPE = "com.ibm.team.log.logEventType";

        private final ILogManagerWithTypedListeners source;
        private final LogHandle log;

        protected LogEvent(ILogManagerWithTypedListeners source, LogHandle log) {
            this.source = source;
            this.log = log;
        }

        public final ILogManager getLogClient() {
            return source;
        }

        public final LogHandle getLog() {
            return log;
        }

        public String toString() {
            return getClass().getName() + ", logId: " + log.getId();
        }
    }

    public static class CreateLogEvent extends LogEvent {
        public CreateLogEvent(ILogManagerWithTypedListeners source, LogHandle log) {
            super(source, log);
        }

        public String toString() {
            return super.toString();
        }
    }

    public static class AddEntryEvent extends LogEvent {
        private final String entry;

        public AddEntryEvent(ILogManagerWithTypedListeners source, LogHandle log, String entry) {
            super(source, log);
            this.entry = entry;
        }

        public String getEntry() {
            return entry;
        }

        public String toString() {
            return super.toString() + ", entry: " + entry;
        }
    }

    /**
     * Turns each create and append into a queued event, and supplies the EventSource base with how
     * to categorize and deliver those events.
     */
    public static class LogClientLibraryWithTypedListeners extends LogClientLibrary implements ILogManagerWithTypedListeners {
        public ProgrammingModelEventsTest.LogHandle createLog(String uniqueName) {
            try {
                // Release sits in finally, so each acquire is paired with exactly one release even
                // when the store or queue call throws.
                acquire();

                LogHandle log = super.createLog(uniqueName);
                queueEvent(new CreateLogEvent(this, log));
                return log;
            } finally {
                release();
            }
        }

        public void appendLogEntry(LogHandle logHandle, String entry) {
            try {
                acquire();

                super.appendLogEntry(logHandle, entry);
                // The event is queued whether or not the handle named a stored log, since the
                // super call does not report that.
                queueEvent(new AddEntryEvent(this, logHandle, entry));
            } finally {
                release();
            }
        }

        public void addLogListener(ILogListener listener) {
            // Listeners added here are keyed by the shared event type and so match events from
            // every log, as testTypedListeners1 expects with its two events.
            addTypedListener(LogEvent.EVENT_TYPE, listener);
        }

        public void removeLogListener(ILogListener listener) {
            removeTypedListener(LogEvent.EVENT_TYPE, listener);
        }

        public void addLogListener(ProgrammingModelEventsTest.LogHandle log, ILogListener listener) {
            // Keying by the log's id limits the listener to that log's events.
            addTypedListener(log.getId(), listener);
        }

        public void removeLogListener(ProgrammingModelEventsTest.LogHandle log, ILogListener listener) {
            removeTypedListener(log.getId(), listener);
        }

        public void purgeLogListener(ILogListener listener) {
            purgeTypedListener(listener);
        }

        /**
         * Every event is reported under two categories. For example, an append to a log with id A
         * yields [EVENT_TYPE, A], which is what lets listeners keyed by either receive it. The
         * cast means only LogEvent instances may be queued here.
         */
        public List getCategoriesForEvent(Object event) {
            List categories = new ArrayList(2);
            categories.add(LogEvent.EVENT_TYPE);
            categories.add(((LogEvent) event).getLog().getId());
            return categories;
        }

        /**
         * Calls handleLogEvent once per LogEvent in the batch, in order, and skips other objects;
         * the listener must be an ILogListener or the cast throws ClassCastException.
         */
        public void dispatchEvents(Object listener, List events) {
            for (Iterator i = events.iterator(); i.hasNext();) {
                Object event = i.next();

                if (event instanceof LogEvent) {
                    ((ILogListener) listener).handleLogEvent((LogEvent) event);
                }
            }
        }
    }

    /**
     * Adds the generic-listener interface to the typed library; its event categorizing and
     * delivery stay the ones inherited above.
     */
    public static class LogClientLibraryWithTypedAndUntypedListeners extends LogClientLibraryWithTypedListeners
            implements
            ILogManagerWithTypedAndUntypedListeners {
        // no additional data
    }

    public ProgrammingModelEventsTest(String name) {
        super(name);
    }

    /**
     * Test the typed listener is getting the create and append events.
     */
    public void testTypedListeners1() throws Exception {
        ILogManagerWithTypedListeners logManager = new LogClientLibraryWithTypedListeners();
        final List eventLog = new ArrayList();

        ILogListener logListener = new ILogListener() {
            public void handleLogEvent(LogEvent event) {
                eventLog.add(event);
            }
        };

        // Registered before createLog, so both the create and the append event are expected.
        logManager.addLogListener(logListener);

        LogHandle log = logManager.createLog("some log");
        logManager.appendLogEntry(log, "some entry");

        // The cast is needed because this interface does not extend IEventSource.
        waitFor((EventSource) logManager);
        assertEquals(eventLog.size(), 2);
    }

    /**
     * Test the typed listener registered for one log only gets that log's events.
     */
    public void testTypedListeners2() throws Exception {
        ILogManagerWithTypedListeners logManager = new LogClientLibraryWithTypedListeners();
        final List eventLog = new ArrayList();

        ILogListener logListener = new ILogListener() {
            public void handleLogEvent(LogEvent event) {
                eventLog.add(event);
            }
        };

        // Worked case: this log's create happens before the listener is added. The append is keyed
        // [EVENT_TYPE, A] and matches A. The second create is keyed [EVENT_TYPE, B], so one event
        // is expected in total.
        LogHandle log = logManager.createLog("some log");
        logManager.addLogListener(log, logListener);
        logManager.appendLogEntry(log, "some entry");
        // this event should not be picked up by the listener
        logManager.createLog("some other log");

        waitFor((EventSource) logManager);
        assertEquals(eventLog.size(), 1);
    }

    /**
     * Test the untyped listener registered for the event type is not notified.
     */
    public void testUntypedListeners1() throws Exception {
        ILogManagerWithTypedAndUntypedListeners logManager = new LogClientLibraryWithTypedAndUntypedListeners();
        final List eventLog = new ArrayList();

        IListener logListener = new IListener() {
            public void handleEvents(List events) {
                eventLog.addAll(events);
            }
        };

        // since we use typed queuing the untyped listener is never notified
        logManager.addGenericListener(LogEvent.EVENT_TYPE, logListener);

        LogHandle log = logManager.createLog("some log");
        logManager.appendLogEntry(log, "some entry");

        waitFor(logManager);
        assertEquals(eventLog.size(), 0);
    }

    /**
     * Test the untyped listener registered for one log is not notified.
     */
    public void testUntypedListeners2() throws Exception {
        ILogManagerWithTypedAndUntypedListeners logManager = new LogClientLibraryWithTypedAndUntypedListeners();
        final List eventLog = new ArrayList();

        IListener logListener = new IListener() {
            public void handleEvents(List events) {
                eventLog.addAll(events);
            }
        };

        LogHandle log = logManager.createLog("some log");
        // A generic listener keyed by the log id; as in the type-keyed case above, the test
        // expects it to receive nothing.
        logManager.addGenericListener(log.getId(), logListener);

        logManager.appendLogEntry(log, "some entry");
        // this event should not be picked up by the listener
        logManager.createLog("some other log");

        waitFor(logManager);
        assertEquals(eventLog.size(), 0);
    }

    public interface ILogManager {
        LogHandle createLog(String uniqueName);

        LogHandle findLog(String uniqueName);

        void appendLogEntry(LogHandle logHandle, String entry);

        Log getLog(LogHandle logHandle);
    }

    public interface ILogManagerWithTypedAndUntypedListeners
            extends
            ILogManagerWithTypedListeners,
            IEventSource {
        // no additional methods
    }

    public interface ILogManagerWithTypedListeners extends ILogManager {
        void addLogListener(ILogListener listener);

        void removeLogListener(ILogListener listener);

        void addLogListener(LogHandle log, ILogListener listener);

        void removeLogListener(LogHandle log, ILogListener listener);

        void purgeLogListener(ILogListener listener);
    }

    public interface ILogListener {
        void handleLogEvent(LogEvent event);
    }
}
