/*
 * Wraps a top-level suite in the common decorations from the shared test package, then in a
 * start/stop reporting decorator, and returns the outermost wrapper.
 */
package com.ibm.team.repository.client.tests.internal;

import com.ibm.team.repository.client.tests.ClientPrintStartStopTestDecorator;
import com.ibm.team.repository.common.tests.TopLevelTestSuiteDecorator;

import junit.framework.Test;

public class TopLevelClientTestSuiteDecorator {

    public static Test decorateTest(Test allTests) {
        allTests = TopLevelTestSuiteDecorator.addCommonDecorations(allTests);

        // Report when each test starts and stops.
        allTests = new ClientPrintStartStopTestDecorator(allTests);
        return allTests;
    }
}
