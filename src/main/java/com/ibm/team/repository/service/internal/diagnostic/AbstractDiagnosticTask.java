/*
 * Picks which registered diagnostics are due and starts them through the execution service, then
 * asks the email service to send its background admin email. Each run flips the subclass-held "has
 * run" flag first. It gathers descriptors the subclass accepts as in scope and works out how
 * overdue each is from this node's stored result. It sorts them most overdue first and starts at
 * most four. On the first run the choice is different, and getFixedDelay returns zero until the
 * flag reports that the task has run.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.diagnostic.IDiagnostic;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.LoggedStackTraceTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@AwareOfApplicationMigrationMode
public abstract class AbstractDiagnosticTask extends AbstractAutoScheduledTask {

    private static final String                  NLS_ERROR_DURING_TEST_EXECUTION        = "DiagnosticTask.ErrorDuringExectuion";         //$NON-NLS-1$

    /**
     * Caps how many diagnostics one run starts. Due tests past the cap are not recorded anywhere;
     * they are found again on the next run, where their overdue time has grown.
     */
    private static final int                     MAX_TESTS_TO_RUN                       = 4;                                             

    /**
     * Sorts by descending overdue time, then by ascending id. Example: overdue 120 s sorts before
     * 30 s, and two tests at 0 s fall back to id order, so the pick is the same on every run.
     */
    private static class MostOverdueComparator implements Comparator<TestDescriptorStruct> {
        public int compare(TestDescriptorStruct desc1, TestDescriptorStruct desc2) {
            if (desc1.overdueTimeInSeconds > desc2.overdueTimeInSeconds)
                return -1;
            if (desc2.overdueTimeInSeconds > desc1.overdueTimeInSeconds)
                return 1;
            return desc1.descriptor.getId().compareTo(desc2.descriptor.getId());
        }
    }

    /**
     * One tracker lives as long as the task, so every failure that logTestFailure reports across
     * runs goes through the same logUniqueStack instance.
     */
    private LoggedStackTraceTracker loggedStackTraceTracker = new LoggedStackTraceTracker();

    private static class TestDescriptorStruct {
        public DiagnosticDescriptor descriptor;

        public int                  overdueTimeInSeconds;

        public TestDescriptorStruct(DiagnosticDescriptor descriptor, int overdueTimeInSeconds) {
            this.descriptor = descriptor;
            this.overdueTimeInSeconds = overdueTimeInSeconds;
        }

    }

    protected void runTask() throws TeamRepositoryException {

        // The returned value is used as the flag's previous value. Setting it before any work also
        // makes getFixedDelay switch from zero to the inherited delay, even if this run then
        // throws.
        boolean runBefore = setTaskHasRun(true);
        boolean firstRun = !runBefore;

        List<DiagnosticDescriptor> testsToRun = computeTestsToRun(firstRun);
        executeTests(testsToRun);

        // Reached even when no test was started or every start failed, because executeTests
        // catches and logs its exceptions.
        getDiagnosticEmailService().sendBackgroundTaskAdminEmail();
    }

    private List<DiagnosticDescriptor> computeTestsToRun(boolean firstRun) throws TeamRepositoryException {
        List<TestDescriptorStruct> toRun = getDescriptorStructsToRun(firstRun);
        // Sorts in place so that extractTestsToRun can simply take the head of the list.
        Collections.sort(toRun, new MostOverdueComparator());
        return extractTestsToRun(toRun);
    }

    private List<DiagnosticDescriptor> extractTestsToRun(List<TestDescriptorStruct> overdueTests) {
        // Example: seven due tests give the first four, two give both, and an empty list gives an
        // empty result.
        int listSize = Math.min(overdueTests.size(), MAX_TESTS_TO_RUN);
        List<DiagnosticDescriptor> testsToRun = new ArrayList<DiagnosticDescriptor>(listSize);
        for (int i = 0; i < listSize; i++) {
            testsToRun.add(overdueTests.get(i).descriptor);
        }
        return testsToRun;
    }

    private List<TestDescriptorStruct> getDescriptorStructsToRun(boolean firstRun) throws TeamRepositoryException {
        DiagnosticDescriptor[] descriptors;
        try {
            // Wrapped so that callers of runTask only have to handle TeamRepositoryException.
            descriptors = DiagnosticRegistry.INSTANCE.getAllDiagnosticDescriptions();
        } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(e);
        }
        List<TestDescriptorStruct> toRun = new ArrayList<TestDescriptorStruct>(descriptors.length);
        // One timestamp is taken for the whole loop, so every overdue time is measured from the
        // same instant and they can be compared fairly.
        long currentTime = System.currentTimeMillis();
        for (DiagnosticDescriptor descriptor : descriptors) {
            if (isCorrectlyScoped(descriptor)) {

                String id = descriptor.getId();
                DiagnosticTestResultItem result = getDiagnosticResultService().getResultForThisNode(id);

                // On the first run the period is ignored. Only tests whose stored status is
                // something other than "OK" are chosen. Tests with no stored result are skipped.
                // All chosen tests get overdue 0, so they end up ordered by id.
                if (firstRun) {
                    if (result != null && !(result.getStatus().equals("OK"))) { //$NON-NLS-1$
                        toRun.add(new TestDescriptorStruct(descriptor, 0));
                    }
                } else {
                    int testPeriod = descriptor.getPeriod();
                    // -1 is what getPeriod returns when the attribute is absent. After the first
                    // run, such tests are never picked here.
                    if (testPeriod != -1) {
                        if (result == null) {
                            // A test with no stored result gets the largest value, so it sorts
                            // ahead of every test that has one.
                            toRun.add(new TestDescriptorStruct(descriptor, Integer.MAX_VALUE));
                        } else {
                            long executionTime = result.getExecutionTime().getTime();
                            long msSinceExecution = currentTime - executionTime;
                            int secondsSinceExecution = (int) (msSinceExecution / 1000);
                            // The period is in minutes. Example: period 60 gives 3600 s. A last
                            // run 4000 s ago gives overdue 400 and the test is added; a last run
                            // 3000 s ago is not yet due.
                            int periodInSeconds = testPeriod * 60;
                            if (secondsSinceExecution >= periodInSeconds) {
                                int overdueTimeInSeconds = secondsSinceExecution - periodInSeconds;
                                toRun.add(new TestDescriptorStruct(descriptor, overdueTimeInSeconds));
                            }
                        }
                    }
                }

            }
        }
        return toRun;
    }

    /**
     * Applied before any result lookup, so a descriptor rejected here is neither queried nor run
     * by this task.
     */
    protected abstract boolean isCorrectlyScoped(DiagnosticDescriptor descriptor);

    /**
     * A lookup or start failure for one test is logged and the loop moves on to the next test.
     */
    private void executeTests(List<DiagnosticDescriptor> testsToRun) {
        for (DiagnosticDescriptor testToRun : testsToRun) {
            String id = testToRun.getId();
            try {
                IDiagnostic diagnostic = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id);
                getDiagnosticExecutionService().executeAsynchronously(diagnostic);
            } catch (TeamServiceRegistryException e) {
                logTestFailure(testToRun, e);
            } catch (TeamRepositoryException e) {
                logTestFailure(testToRun, e);
            }
        }
    }

    protected abstract boolean getTaskHasRun();

    protected abstract boolean setTaskHasRun(boolean taskHasRun);

    /**
     * While getTaskHasRun is false the delay is zero; once it is true the inherited delay applies.
     */
    public long getFixedDelay() {
        if (getTaskHasRun()) {
            return super.getFixedDelay();
        } else {
            return 0;
        }
    }

    /**
     * The message is the localized pattern bound to the test's title and is logged with the
     * exception.
     */
    private void logTestFailure(DiagnosticDescriptor test, Exception e) {
        String pattern = Messages.getServerString(NLS_ERROR_DURING_TEST_EXECUTION);
        String message = NLS.bind(pattern, test.getTitle());
        loggedStackTraceTracker.logUniqueStack(getLog(), message, e);
    }

    private IDiagnosticEmailService getDiagnosticEmailService() {
        return getService(IDiagnosticEmailService.class);
    }

    private IDiagnosticExecutionService getDiagnosticExecutionService() {
        return getService(IDiagnosticExecutionService.class);
    }

    private IDiagnosticResultService getDiagnosticResultService() {
        return getService(IDiagnosticResultService.class);
    }

}
