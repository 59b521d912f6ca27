/*
 * Lets a test check a license from inside an asynchronous task rather than on the calling thread.
 * testAsyncLicense stores the operation id in shared static fields, schedules the task, and blocks
 * on lock. runTask, run by the scheduler, asserts the license for that id, stores any
 * LicenseNotGrantedException, sets done, and wakes the caller. The caller must set
 * pendingAsyncOperation before the task runs; otherwise runTask only cancels itself.
 */
package com.ibm.team.repository.service.tests.license;

import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

/**
 * This class is a helper class for asynchronous tasks that have to check with the ILicenseService
 * in server-operational mode.
 */
@AwareOfApplicationMigrationMode
public class AsyncLicenseCheckingTask extends AbstractAutoScheduledTask {
	
	private static final String TASK_ID = "AsyncLicenseCheckingTask";

	/**
	 * Guards done, pendingAsyncOperation and result, which the caller's thread and the task's
	 * thread both read and write.
	 */
	private static Object lock = new Object();
	private static boolean done;
    private static String pendingAsyncOperation;
	private static LicenseNotGrantedException result;
	
	/**
	 * Returns null if the license is granted, or the exception raised by assertLicense. A null
	 * operation id is rejected before any shared state changes. wait releases lock so runTask can
	 * enter its own synchronized block, and the loop keeps waiting through wakeups that happen
	 * before done is set.
	 */
	public static LicenseNotGrantedException testAsyncLicense(String operationId,
        IAsynchronousTaskSchedulerService scheduler) throws InterruptedException, TeamRepositoryException {
	    if (operationId == null) {
            throw new IllegalArgumentException("The operationId must not be null");
	    }
	    synchronized (lock) {
	        pendingAsyncOperation = operationId;
	        done = false;
	        result = null;
	        scheduler.schedule("com.ibm.team.repository.service.tests", TASK_ID);
	        while (!done) {
	            lock.wait();
	        }
	        return result;
	    }
	}
	
	@Override
    protected void runTask() throws TeamRepositoryException {
	    ILicenseService licenseService = getService(ILicenseService.class);
	    synchronized (lock) {
	        // A run with no operation registered cancels the task without touching done, result or
	        // waiting callers.
	        if (pendingAsyncOperation == null) {
	            setCancelled(true);
	            return;
	        }
	        try {
	            licenseService.assertLicense(pendingAsyncOperation);
	            result = null;
	        } catch (LicenseNotGrantedException ex) {
	            result = ex;
	        } finally {
	            setCancelled(true);
	            done = true;   
	            lock.notifyAll();
	        }
	    }
	}

    /**
	 * This methods returns the Task Id
	 */
	public String getTaskId() {
		// Must match the TASK_ID that testAsyncLicense passes to the scheduler.
		return TASK_ID;
	}

}
