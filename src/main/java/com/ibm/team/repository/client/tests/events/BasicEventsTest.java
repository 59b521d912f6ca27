/*
 * Exercises the generic listener API of EventSource with a minimal subclass that queues a
 * single-type event on demand. Each phase sends three events, waits for the source to go idle and
 * counts what a logger received. The phases run with the logger registered, removed, registered
 * again and then purged.
 */
package com.ibm.team.repository.client.tests.events;

import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;

/**
 * A test for basic events.
 */
public class BasicEventsTest extends EventsTest {

    public BasicEventsTest(String name) {
        super(name);
    }

    public static class MyEventSource extends EventSource {
        public static final String MY_EVENT = "my event";

        public void sendEvent() {
            // Each call queues one Event of type MY_EVENT with this source as origin; listeners
            // registered under that type are the ones expected to receive it.
            queueEvent(new Event(this, MY_EVENT));
        }
    }

    public void testEventSource() {
        MyEventSource eventSource = new MyEventSource();
        Logger logger = new Logger();

        eventSource.addGenericListener(MyEventSource.MY_EVENT, logger);

        eventSource.sendEvent();
        eventSource.sendEvent();
        eventSource.sendEvent();

        waitFor(eventSource);
        assertEquals(logger.getEvents().length, 3);

        // Clearing before each phase makes every count cover only that phase's three sends.
        logger.clear();
        eventSource.removeGenericListener(MyEventSource.MY_EVENT, logger);

        eventSource.sendEvent();
        eventSource.sendEvent();
        eventSource.sendEvent();

        waitFor(eventSource);
        assertEquals(logger.getEvents().length, 0);

        logger.clear();
        eventSource.addGenericListener(MyEventSource.MY_EVENT, logger);

        eventSource.sendEvent();
        eventSource.sendEvent();
        eventSource.sendEvent();

        waitFor(eventSource);
        assertEquals(logger.getEvents().length, 3);

        logger.clear();
        eventSource.purgeGenericListener(logger);

        eventSource.sendEvent();
        eventSource.sendEvent();
        eventSource.sendEvent();

        waitFor(eventSource);
        assertEquals(logger.getEvents().length, 0);
    }
}
