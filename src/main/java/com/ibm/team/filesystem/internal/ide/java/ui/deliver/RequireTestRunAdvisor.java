/*
 * Checks before delivery that a configured JUnit suite was run in the workspace and passed. run
 * reads the suite class from the advisor configuration, then consults the plugin's TestRunManager
 * and reports at most one problem: suite not configured, suite not run, or failed tests, tested in
 * that order. A passing run reports nothing.
 */
package com.ibm.team.filesystem.internal.ide.java.ui.deliver;

import com.ibm.team.filesystem.internal.ide.java.ui.DefinitionsIdeUIPlugin;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class RequireTestRunAdvisor implements IOperationAdvisor {

    private static final String TAG_SUITE = "suite"; //$NON-NLS-1$
    private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

    public static final String ID_PROBLEM_TESTS_UNDEFINED = "com.ibm.team.process.definitions.testsUndefined"; //$NON-NLS-1$

    public static final String ID_PROBLEM_TESTS_NOT_RUN = "com.ibm.team.process.definitions.testsNotRunProblem"; //$NON-NLS-1$
    public static final String ID_PROBLEM_FAILED_TESTS = "com.ibm.team.process.definitions.failedTestsProblem"; //$NON-NLS-1$
    public static final String ID_REQUIRE_TEST_RUN = "com.ibm.team.process.deliver.requireTestRun"; //$NON-NLS-1$

    /**
     * Assigned only when a suite child is found and never cleared, so on a reused instance a value
     * from an earlier configuration persists.
     */
    private String fTestSuite;

    /**
     * Scans direct children for a suite element and takes its class attribute; with several suite
     * elements, the last one wins.
     */
    private void initialize(IProcessConfigurationElement config) {
        IProcessConfigurationElement[] children = config.getChildren();
        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement childConfig = children[i];
            String elementName = childConfig.getName();
            if (elementName.equals(TAG_SUITE)) {
                fTestSuite = childConfig.getAttribute(ATTR_CLASS);
            }
        }
    }

    public void run(AdvisableOperation operation,
            IProcessConfigurationElement advisorConfiguration,
            IAdvisorInfoCollector collector, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Must come before the checks below, which all depend on fTestSuite.
        initialize(advisorConfiguration);

        // Different response depending on whether
        // the test suite was configured or not
        if (fTestSuite == null || fTestSuite.trim().length() == 0) {
            String description = Messages.RequireTestRunAdvisor_TESTS_SHOULD_BE_RUN_LOCALLY;
            IReportInfo problem = collector.createProblemInfo(Messages.RequireTestRunAdvisor_0,
                    description, ID_PROBLEM_TESTS_UNDEFINED);
            // Only this case sets an explicit severity; the other problems keep whatever
            // createProblemInfo gave them.
            problem.setSeverity(4);
            collector.addInfo(problem);
            return;
        }

        // obtain the tests that were run
        TestRunManager manager = DefinitionsIdeUIPlugin.getDefault()
                .getTestRunManager();

        // if no test suite is known to have been run,
        // return an IAdvisorInfo indicating the problem
        if (!manager.wereTestsRun(fTestSuite)) {
            // Also reached when the last recorded session had no passing test, since
            // TestRunManager then holds no run classes and wereTestsRun returns false.
            String description = Messages.RequireTestRunAdvisor_1;
            IAdvisorInfo problem = collector.createProblemInfo(Messages.RequireTestRunAdvisor_2,
                    description, ID_PROBLEM_TESTS_NOT_RUN);
            // The suite class travels with the problem as its data.
            problem.setData(fTestSuite);
            collector.addInfo(problem);
            return;
        }

        // determine if any tests failed
        Map failedTests = manager.getFailedTests(fTestSuite);
        // getFailedTests returns null rather than an empty map when nothing matches, so both
        // checks are needed before listing failures.
        if (failedTests != null && !failedTests.isEmpty()) {
            StringBuffer description = new StringBuffer(Messages.RequireTestRunAdvisor_3);
            description.append(Messages.RequireTestRunAdvisor_4);
            // Each failed class contributes the name of its last failing method, one per line,
            // after the two header messages.
            Iterator iterator = failedTests.values().iterator();
            while (iterator.hasNext()) {
                description.append(iterator.next());
                description.append("\n"); //$NON-NLS-1$
            }
            IAdvisorInfo problem = collector.createProblemInfo(
                    Messages.RequireTestRunAdvisor_5,
                    description.toString(), ID_PROBLEM_FAILED_TESTS);
            problem.setData(fTestSuite);
            collector.addInfo(problem);
            return;
        }
    }

}
