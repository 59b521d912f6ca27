/*
 * Checks, as a process operation advisor, that a configured test suite has been run and has
 * passed. run first has initialize read the suite class name from the configuration's "suite"
 * child, then asks the plug-in's TestRunManager whether that suite ran and which of its tests
 * failed. Each call adds at most one problem to the collector: the suite is undefined, the suite
 * was not run, or the failures are listed. fTestSuite is instance state that initialize sets for
 * run to read.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class RequireTestRunAdvisor implements IOperationAdvisor {

    // advisor configuration parameter constants
    private static final String TAG_SUITE = "suite"; //$NON-NLS-1$
    private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

    /**
     * Problem ids passed to createProblemInfo, one for each outcome that run reports.
     */
    public static final String ID_PROBLEM_TESTS_UNDEFINED = "com.ibm.team.process.definitions.testsUndefined"; ////$NON-NLS-1$
    public static final String ID_PROBLEM_TESTS_NOT_RUN = "com.ibm.team.process.definitions.testsNotRunProblem"; ////$NON-NLS-1$
    public static final String ID_PROBLEM_FAILED_TESTS = "com.ibm.team.process.definitions.failedTestsProblem"; ////$NON-NLS-1$
    
    public static final String ID_REQUIRE_TEST_RUN = "com.ibm.team.process.deliver.requireTestRun"; //$NON-NLS-1$
        
    /**
     * Suite class name from the configuration; null or blank means no suite is defined.
     */
    private String fTestSuite;
    
    private void initialize(IProcessConfigurationElement config) {
        IProcessConfigurationElement[] children = config.getChildren();
        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement child = children[i];
            String tagName = child.getName();
            // If several suite children exist, the class attribute of the last one is kept.
            if (tagName.equals(TAG_SUITE)) {
                fTestSuite = child.getAttribute(ATTR_CLASS);
            }        
        }
    }
    
    public void run(AdvisableOperation operation, 
            IProcessConfigurationElement advisorConfiguration,
            IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
        initialize(advisorConfiguration);
        // Trimming makes a name of only spaces count as undefined, the same as a missing
        // attribute.
        if (fTestSuite == null || fTestSuite.trim().length() == 0) {
            String msg = "Tests should be run locally before delivering the change set. Please define a test that should succeed before delivering changes."; //$NON-NLS-1$
            IReportInfo problem = collector.createProblemInfo(Messages.RequireTestRunAdvisor_0, msg, ID_PROBLEM_TESTS_UNDEFINED);
            // Only this problem gets an explicit severity, and the early return skips the test
            // manager entirely.
            problem.setSeverity(2);
            collector.addInfo(problem);
            return;
        }
        TestRunManager manager = DefinitionsIdeUIPlugin.getDefault().getTestRunManager();
        if (!manager.wereTestsRun(fTestSuite)) {
            String msg = Messages.RequireTestRunAdvisor_1;
            IAdvisorInfo problem = collector.createProblemInfo(Messages.RequireTestRunAdvisor_2, msg, ID_PROBLEM_TESTS_NOT_RUN);
            // The suite name is attached as data so whoever handles the problem knows which suite
            // to run.
            problem.setData(fTestSuite);
            collector.addInfo(problem);
        } else {
            Map failedTests = manager.getFailedTests(fTestSuite);
            // A null or empty map means the run had no failures, so nothing is reported and the
            // operation goes ahead.
            if (failedTests != null && !failedTests.isEmpty()) {
                StringBuffer buffer = new StringBuffer(Messages.RequireTestRunAdvisor_3);
                buffer.append(Messages.RequireTestRunAdvisor_4);
                // Only the map values are written, one per line; for example, two failures give
                // the two header messages followed by two lines.
                for (Iterator it = failedTests.values().iterator(); it
                        .hasNext();) {
                    buffer.append(it.next());
                    buffer.append("\n"); //$NON-NLS-1$
                }
                IAdvisorInfo problem = collector.createProblemInfo(Messages.RequireTestRunAdvisor_5, buffer.toString(), ID_PROBLEM_FAILED_TESTS);
                problem.setData(fTestSuite);
                collector.addInfo(problem);
            }
        }
    }

}
