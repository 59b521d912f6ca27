/*
 * Declares a test case for change events that logs in automatically through its base class, plus a
 * logger subclass that adds nothing to EventsTest.Logger.
 */
package com.ibm.team.repository.client.tests.events;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;

/**
 *
 * A test for "change" events.
 *
 */
public class ChangeEventsTest extends AbstractAutoLoginClientTest {

    /**
     * Constructor for ChangeEventsTest.
     */
    public ChangeEventsTest(String name) {
        super(name);
    }

    public static class ChangeEventLogger extends EventsTest.Logger {}

    public void testChangeEvents() throws Exception {
    }
}
