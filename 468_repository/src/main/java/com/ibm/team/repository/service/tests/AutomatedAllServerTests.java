/*
 * Runs the database-creation suite and then the main server suite as one suite against a local
 * repository, while silencing a set of expected informational log messages. The suite built by
 * suite() is wrapped in ServerTestSetup, so the log filters are installed once before any test and
 * removed once after all of them.
 */
package com.ibm.team.repository.service.tests;

import com.ibm.team.repository.common.tests.utils.EliminateExpectedLogs;

import java.util.Stack;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

public class AutomatedAllServerTests extends TestSuite {
    private static final String LICENSE_EXPIRES_MESSAGE_ID = "CRJAZ0956I";

    private static final String DEV_LICENSE_MESSAGE_ID = "CRJAZ1236I";

    private static final String DB_CONNECTION_MESSAGE_ID = "CRJAZ1364I";

    private static final String ATTEMPT_DB_CONNECT_MESSAGE_ID = "CRJAZ1365I";

    /**
     * Wraps the whole suite so log filtering spans every contained test rather than each test on
     * its own.
     */
    private static class ServerTestSetup extends TestSetup {

        /**
         * Remembers each installed filter so tearDown can remove exactly the ones this setup
         * added, the last installed removed first.
         */
        private Stack<EliminateExpectedLogs.ILogFilter> filters = new Stack<EliminateExpectedLogs.ILogFilter>();

        public ServerTestSetup(Test test) {
            super(test);
        }

        /**
         * Installs four filters, one per message ID, after the parent setUp has run; any log
         * message containing one of these IDs is suppressed for the rest of the run.
         */
        @Override
        protected void setUp() throws Exception {
            super.setUp();
            // Install filter for license expires message
            installMessageFilter(LICENSE_EXPIRES_MESSAGE_ID);
            installMessageFilter(DEV_LICENSE_MESSAGE_ID);

            // Database connection messages
            installMessageFilter(DB_CONNECTION_MESSAGE_ID);
            installMessageFilter(ATTEMPT_DB_CONNECT_MESSAGE_ID);

        }

        /**
         * Filters are removed before the parent tearDown, mirroring the order used in setUp.
         */
        @Override
        protected void tearDown() throws Exception {
            uninstallAllFilters();
            super.tearDown();
        }

        /**
         * Builds a filter matching messages that contain the given ID, registers it globally and
         * records it so it can be undone later.
         */
        private void installMessageFilter(String filteredMessage) {
            EliminateExpectedLogs.ILogFilter filter = EliminateExpectedLogs.filterIfMessageContains(filteredMessage, null);
            EliminateExpectedLogs.installFilter(filter);
            filters.push(filter);
        }

        private void uninstallAllFilters() {
            while (!filters.empty()) {
                EliminateExpectedLogs.ILogFilter filter = filters.pop();
                EliminateExpectedLogs.uninstallFilter(filter);
            }
        }
    }

    /**
     * Suites run in the order they are added, so the database-creation tests come before the
     * server tests.
     */
    public AutomatedAllServerTests() {
        addTest(AllTestsCreateDB.suite());
        addTest(AllServerTests.suite());
    }

    public static Test suite() {
        // The property is set before the suites are constructed, so any code that reads it while
        // building or running the tests sees the local setting.
        System.setProperty("com.ibm.team.core.tests.repo", "local");
        TestSuite suite = new AutomatedAllServerTests();
        return new ServerTestSetup(suite);
    }

}
