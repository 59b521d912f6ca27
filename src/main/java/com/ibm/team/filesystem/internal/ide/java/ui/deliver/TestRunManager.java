/*
 * Tracks the outcome of the latest JUnit session in the workspace and forgets it when Java code
 * changes. Once start registers them, ProcessTestRunListener gathers passes, failures and suite
 * names into a TestRun and publishes it through testsRan when the session ends.
 * ElementChangedListener calls codeChanged on any code change, which clears the recorded run and
 * marks the session in progress as ignored. wereTestsRun and getFailedTests answer queries against
 * the recorded run under the manager's lock.
 */
package com.ibm.team.filesystem.internal.ide.java.ui.deliver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.junit.JUnitCore;
import org.eclipse.jdt.junit.TestRunListener;
import org.eclipse.jdt.junit.model.ITestCaseElement;
import org.eclipse.jdt.junit.model.ITestElement;
import org.eclipse.jdt.junit.model.ITestElementContainer;
import org.eclipse.jdt.junit.model.ITestRunSession;
import org.eclipse.jdt.junit.model.ITestSuiteElement;

public class TestRunManager {

    /**
     * Accumulates the results of one session; both collections stay null until something is
     * recorded.
     */
    private static class TestRun {
        /**
         * Maps a test class name to one failing method; a later failure in the same class replaces
         * the earlier method.
         */
        private Map fFailedTests;

        private Set fRunTestClasses;

        /**
         * Three cases: a failure is recorded; a pass with allTestsOK clears that class's failure
         * and nulls the map once it is empty; otherwise a pass with a method name marks the class
         * as run.
         */
        public void testFinished(String testClassName, String testMethod,
                boolean success, boolean allTestsOK) {
            if (!success) {
                if (fFailedTests == null) {
                    fFailedTests = new HashMap();
                }
                fFailedTests.put(testClassName, testMethod);
            } else if ((fFailedTests != null) && allTestsOK) {
                fFailedTests.remove(testClassName);
                if (fFailedTests.isEmpty()) {
                    fFailedTests = null;
                }
            } else if (success && testMethod != null) {
                // The only place the set is created, so it exists only after at least one passing
                // test with a method name.
                if (fRunTestClasses == null) {
                    fRunTestClasses = new HashSet();
                }
                fRunTestClasses.add(testClassName);
            }
        }

        public void suiteRan(String testName) {
            // Suite names are dropped while no test has passed, so a session where every test
            // fails leaves no run classes, and wereTestsRun then returns false.
            if (fRunTestClasses == null) {
                return;
            }
            fRunTestClasses.add(testName);
        }

        public Map getFailedTests() {
            return fFailedTests;
        }

        public Set getRunTestClasses() {
            return fRunTestClasses;
        }
    }

    private class ProcessTestRunListener extends TestRunListener {
        /**
         * The run being built for the current session; null outside a session.
         */
        private TestRun fCurrentRun;

        /**
         * Set through codeChanged when code changes mid-session, so the finished session is
         * discarded.
         */
        private boolean fIgnore;

        public void sessionStarted(ITestRunSession session) {
            // Resetting fIgnore here means a code change before the session starts does not
            // discard it.
            fCurrentRun = new TestRun();
            fIgnore = false;
        }

        public void sessionFinished(ITestRunSession session) {
            // don't record anything if this session was ignored
            if (!fIgnore) {
                // If fCurrentRun is null, testsRan still stores null, clearing any earlier
                // recorded run.
                if (fCurrentRun != null) {
                    recordSuites(session);
                }
                testsRan(fCurrentRun);
            }
            cleanup();
        }

        /**
         * Records the suite type name of each suite element among the container's children and
         * recurses into containers found one level below them.
         */
        private void recordSuites(ITestElementContainer ctr) {
            ITestElement[] children = ctr.getChildren();
            for (ITestElement el : children) {
                if (el instanceof ITestSuiteElement) {
                    fCurrentRun.suiteRan(((ITestSuiteElement) el)
                            .getSuiteTypeName());
                }
                if (el instanceof ITestElementContainer) {
                    ITestElement[] grandchildren = ((ITestElementContainer) el)
                            .getChildren();
                    for (ITestElement child : grandchildren) {
                        if (child instanceof ITestElementContainer) {
                            recordSuites((ITestElementContainer) child);
                        }
                    }
                }
            }
        }

        public void testCaseFinished(ITestCaseElement testCaseElement) {
            if (fCurrentRun != null) {
                // Any result other than OK counts as a failure; allTestsOK is always passed false,
                // so a pass here never clears a recorded failure.
                ITestElement.Result testResult = testCaseElement.getTestResult(false);
                boolean success = testResult.equals(ITestElement.Result.OK);
                fCurrentRun.testFinished(testCaseElement.getTestClassName(),
                        testCaseElement.getTestMethodName(), success, false);
            }
        }

        public void ignoreCurrentRun() {
            fIgnore = true;
        }

        /**
         * Called after every session, ignored or not, so no state carries into the next one.
         */
        private void cleanup() {
            fCurrentRun = null;
            fIgnore = false;
        }

    }

    private class ElementChangedListener implements IElementChangedListener {
        public void elementChanged(ElementChangedEvent event) {
            processDelta(event.getDelta());
        }

        /**
         * Process the given delta.
         * 
         * @param delta The Java element delta to process.
         * @return true to continue visiting children, false to stop.
         */
        private boolean processDelta(IJavaElementDelta delta) {
            // Returning false also stops the visit of sibling deltas further up, since each caller
            // returns false as soon as a child does.
            int kind = delta.getKind();
            int details = delta.getFlags();
            int type = delta.getElement().getElementType();
            switch (type) {
                case IJavaElement.JAVA_MODEL:
                case IJavaElement.JAVA_PROJECT:
                case IJavaElement.PACKAGE_FRAGMENT_ROOT:
                case IJavaElement.PACKAGE_FRAGMENT:
                    // For containers, anything other than a change limited exactly to children
                    // counts as a code change, including combined flags.
                    if ((kind != IJavaElementDelta.CHANGED)
                            || (details != IJavaElementDelta.F_CHILDREN)) {
                        codeChanged();
                        return false;
                    }
                    // when only children have changed, continue visiting
                    IJavaElementDelta[] deltas = delta.getAffectedChildren();
                    // A null child list ends this branch without any code change.
                    if (deltas == null) {
                        return true;
                    }
                    for (int i = 0; i < deltas.length; i++) {
                        if (!processDelta(deltas[i])) {
                            return false;
                        }
                    }
                    return true;
                case IJavaElement.COMPILATION_UNIT:
                    // changes flagged with 0x10000 are not treated as code changes;
                    // anything else means the code has changed and visiting stops
                    if ((details & 0x10000) != 0) {
                        return true;
                    }
                    codeChanged();
                    return false;
                // Changes to binary class files never count as code changes.
                case IJavaElement.CLASS_FILE:
                    return true;
                default:
                    // Any other element type is treated as a code change.
                    codeChanged();
                    return false;
            }
        }
    }

    private ProcessTestRunListener fTestRunListener;

    private ElementChangedListener fElementChangedListener;

    private TestRun fRecordedTestRun;

    /**
     * Listeners are created here but receive events only after start registers them.
     */
    public TestRunManager() {
        fTestRunListener = new ProcessTestRunListener();
        fElementChangedListener = new ElementChangedListener();
    }

    public void start() {
        JUnitCore.addTestRunListener(fTestRunListener);
        JavaCore.addElementChangedListener(fElementChangedListener);
    }

    /**
     * Unregisters both listeners; the recorded run is kept and can still be queried.
     */
    public void stop() {
        JUnitCore.removeTestRunListener(fTestRunListener);
        JavaCore.removeElementChangedListener(fElementChangedListener);
    }

    public synchronized boolean wereTestsRun(String testClass) {
        if (fRecordedTestRun != null) {
            Set lastRunClasses = fRecordedTestRun.getRunTestClasses();
            if (lastRunClasses != null) {
                // A null class asks only whether any classes were recorded at all.
                return (testClass == null) ? true : lastRunClasses
                        .contains(testClass);
            }
        }
        return false;
    }

    /**
     * Returns, as a new map, only failures whose class name equals testClass ignoring case, or
     * null when none match; testClass must be non-null. Because keys are test case classes, a
     * suite's failures appear only when the failing class is the suite class itself.
     */
    public synchronized Map getFailedTests(String testClass) {
        if (fRecordedTestRun != null) {
            Map result = new HashMap();
            Map lastRunMap = fRecordedTestRun.getFailedTests();
            if (lastRunMap != null) {
                Iterator iterator = lastRunMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    if (testClass.equalsIgnoreCase(key)) {
                        result.put(entry.getKey(), entry.getValue());
                    }
                }
                if (!result.isEmpty()) {
                    return result;
                }
            }
        }
        return null;

    }

    /**
     * Publishes a finished session, replacing the previous one.
     */
    private synchronized void testsRan(TestRun run) {
        fRecordedTestRun = run;
    }

    /**
     * Clears the recorded run and flags the session in progress, so results that span a code
     * change are never recorded.
     */
    private synchronized void codeChanged() {
        fRecordedTestRun = null;
        fTestRunListener.ignoreCurrentRun();
    }

}
