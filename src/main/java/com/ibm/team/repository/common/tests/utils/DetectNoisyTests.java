/*
 * Wraps a test and reports any test that leaves more retained log messages than it started with.
 * While the wrapped test runs, basicRun registers this object as a listener on the result and
 * installs a filter that discards nothing. startTest records the retained-message count from
 * EliminateExpectedLogs, addError and addFailure mark the current test as failed, and endTest
 * compares the counts. A noisy test that otherwise passed is logged as an error and, when
 * shouldFail allows, given an extra failure.
 */
package com.ibm.team.repository.common.tests.utils;

import junit.extensions.TestDecorator;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestListener;
import junit.framework.TestResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DetectNoisyTests extends TestDecorator implements TestListener {

    protected final static Log logger = LogFactory.getLog(DetectNoisyTests.class);

    private final boolean failNoisyTests;

    /**
     * Set only for the duration of basicRun; endTest ignores events that arrive while it is null.
     */
    private TestResult currentResult;

    private int retainedMessageCountAtStart;

    private boolean failed;

    public DetectNoisyTests(Test test, boolean failNoisyTests) {
        super(test);
        this.failNoisyTests = failNoisyTests;
    }

    @Override
    public void basicRun(TestResult result) {
        this.currentResult = result;
        result.addListener(this);
        // Installing a filter also makes EliminateExpectedLogs load its extension, which
        // getRetainedMessageCount reads in startTest and endTest.
        EliminateExpectedLogs.ILogFilter filter = new DiscardNone();
        EliminateExpectedLogs.installFilter(filter);
        try {
            super.basicRun(result);
        }
        finally {
            EliminateExpectedLogs.uninstallFilter(filter);
            result.removeListener(this);
            currentResult = null;
        }
    }

    public void addError(Test test, Throwable t) {
        failed = true;
    }

    public void addFailure(Test test, AssertionFailedError t) {
        failed = true;
    }

    public void endTest(Test test) {
        int retainedMessageCountAtEnd = EliminateExpectedLogs.getRetainedMessageCount();
        // Example: 3 retained at start and 5 at end gives a delta of 2; tests that already errored
        // or failed are not reported again.
        int delta = retainedMessageCountAtEnd - retainedMessageCountAtStart;
        if (delta == 0) {
            return;
        } else {
            if (failed) {
                return;
            } else {
                if (currentResult == null) {
                    return;
                } else {
                    logger.error("Test " + test.toString() + " generated " + delta + " log messages");
                    if (shouldFail(test) == false) {
                        return;
                    } else {
                        currentResult.addFailure(test, new AssertionFailedError("Test generated " + delta + " log messages"));
                    }
                }
            }
        }
    }

    /**
     * Hook for subclasses; here it returns the constructor flag, so with false a noisy test is
     * only logged.
     */
    public boolean shouldFail(Test test) {
        return failNoisyTests;
    }

    public void startTest(Test test) {
        retainedMessageCountAtStart = EliminateExpectedLogs.getRetainedMessageCount();
        failed = false;
    }

    private static class DiscardNone implements EliminateExpectedLogs.ILogFilter {

        public DiscardNone() {
            super();
        }

        public boolean shouldDiscard(String message, Throwable throwable, Object logEventDetails) {
            return false;
        }

    }

}
