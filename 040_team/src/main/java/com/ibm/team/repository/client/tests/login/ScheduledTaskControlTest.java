/*
 * Exercises the scheduled-task controller through the test client library: it unschedules one
 * named task, waits, then schedules it again, so an exception from either service call fails the
 * test.
 */
package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;

public class ScheduledTaskControlTest extends AbstractAutoLoginClientTest {

    public ScheduledTaskControlTest(String name) {
        super(name);
    }

    public void testTaskControl() throws Exception {
        String componentId = "com.ibm.team.repository"; //$NON-NLS-1$
        String taskId = "ItemCleanupTask"; //$NON-NLS-1$
        TestClientLibrary testClientLibrary = (TestClientLibrary) repo.getClientLibrary(TestClientLibrary.class);
        assertNotNull(testClientLibrary);

        // disable the task
        testClientLibrary.unscheduleTask(componentId, taskId);

        // Leaves the task unscheduled for five seconds before re-enabling it.
        Thread.sleep(5000);

        // re-enable the task
        testClientLibrary.scheduleTask(componentId, taskId);
    }
}
