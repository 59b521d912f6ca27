/*
 * Declares five no-argument task operations and two boolean checks, one of which takes a maximum
 * wait in seconds.
 */
package com.ibm.team.repository.tests.common.service;

public interface ISchedulerTestService {
    
    public void doTask1();
    
    public void doTask2();

    public void doTask3();

    public void doTask4();

    public void doTask5();

    public boolean verify();

    public boolean waitUntilFailingTaskHasExecuted(int maxWaitSeconds);
}
