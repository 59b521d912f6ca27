/*
 * Shared test base with a listener that records every event batch it is handed and a helper that
 * blocks until an event source stops reporting busy. Tests register a Logger, trigger events, call
 * waitFor, then read the recorded events. The recorded property change events can be filtered by
 * source object or by property.
 */
package com.ibm.team.repository.client.tests.events;

import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

public abstract class EventsTest extends TestCase {

    public EventsTest(String name) {
        super(name);
    }

    public static class Logger implements IListener {
        /**
         * Plain ArrayList, appended in delivery order; getEvents and the filters return arrays
         * built from it, so callers never receive this list itself.
         */
        private List events = new ArrayList();

        public void handleEvents(List eventList) {
            events.addAll(eventList);
        }

        public void clear() {
            events.clear();
        }

        public Object[] getEvents() {
            return events.toArray();
        }

        public IPropertyChangeEvent[] getEventsByObject(Object object) {
            List subEvents = new ArrayList();

            for (Iterator i = events.iterator(); i.hasNext();) {
                Object event = i.next();

                if (event instanceof IPropertyChangeEvent) {
                    IPropertyChangeEvent propertChangeEvent = (IPropertyChangeEvent) event;
                    // Matches by reference identity, not equals, so only events whose object is
                    // the very instance passed in are kept; when nothing matches, the result is an
                    // empty array.
                    if (propertChangeEvent.getObject() == object) {
                        subEvents.add(event);
                    }
                }
            }
            return (IPropertyChangeEvent[]) subEvents
                    .toArray(new IPropertyChangeEvent[subEvents.size()]);
        }

        public IPropertyChangeEvent[] getEventsByProperty(Object property) {
            List subEvents = new ArrayList();

            for (Iterator i = events.iterator(); i.hasNext();) {
                Object event = i.next();

                if (event instanceof IPropertyChangeEvent) {
                    IPropertyChangeEvent propertChangeEvent = (IPropertyChangeEvent) event;
                    if (propertChangeEvent.getProperty() == property) {
                        subEvents.add(event);
                    }
                }
            }

            return (IPropertyChangeEvent[]) subEvents
                    .toArray(new IPropertyChangeEvent[subEvents.size()]);
        }
    }

    public static void waitFor(IEventSource eventSource) {
        // The cast requires the argument to be an EventSource at runtime. The loop polls every
        // millisecond with no time limit and ignores interrupts, so it returns only once the
        // source is idle.
        while (((EventSource) eventSource).internalIsBusy()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }
    }

}
