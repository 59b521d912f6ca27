/*
 * Checks that a listener the test never constructs itself receives repository "state" property
 * events during logout and login. The listener records only while a static flag is on and
 * publishes itself through a static field. The test turns recording on, then logs out, logs in and
 * logs out again. After each step it waits for the repository to go idle, expects two events, and
 * clears the log.
 */
package com.ibm.team.repository.client.tests.events;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;

import java.util.List;

public class DeclarativeListenerTest extends AbstractAutoLoginClientTest {

    public static class Listener extends EventsTest.Logger
    {
        /**
         * Set by the constructor, so it holds the most recently created listener; the test only
         * reads it and asserts it is non-null.
         */
        public static Listener INSTANCE = null;
        
        /**
         * Static, so toggling it affects every instance; it starts false, which drops any event
         * delivered outside the test method.
         */
        private static boolean enabled = false;

        public Listener() {
            INSTANCE = this;
        }
        
        public void handleEvents(List events) {
            // only record events while the test method below has enabled the listener
            if (enabled) {
                super.handleEvents(events);
            }
        }

        public static void setEnabled(boolean b) {
            enabled = b;
        }
    }

    public DeclarativeListenerTest(String name) {
        super(name);
    }

    public void testDeclarativeListener() throws Exception {
        try {
            // Drains events already pending on the repository before recording is switched on, so
            // they are not counted.
            EventsTest.waitFor(repo);
            Listener.setEnabled(true);
            
            assertNotNull(Listener.INSTANCE);
    
            Listener.setEnabled(true);
            
            repo.logout();
            EventsTest.waitFor(repo);

            IPropertyChangeEvent[] events = Listener.INSTANCE.getEventsByObject(repo);
            assertEquals(events.length, 2);
            assertEquals(events[0].getProperty(), "state");
            assertEquals(events[1].getProperty(), "state");
            Listener.INSTANCE.clear();
            
            repo.login(null);
            EventsTest.waitFor(repo);

            events = Listener.INSTANCE.getEventsByObject(repo);
            assertEquals(events.length, 2);
            assertEquals(events[0].getProperty(), "state");
            assertEquals(events[1].getProperty(), "state");
            Listener.INSTANCE.clear();
 
            repo.logout();
            EventsTest.waitFor(repo);

            events = Listener.INSTANCE.getEventsByObject(repo);
            assertEquals(events.length, 2);
            assertEquals(events[0].getProperty(), "state");
            assertEquals(events[1].getProperty(), "state");
            Listener.INSTANCE.clear();
        
       } finally {
           // Reset in finally, so a failed assertion does not leave the shared listener recording
           // for later tests.
           Listener.setEnabled(false);
        }
        
        
    }

}
