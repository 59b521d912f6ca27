/*
 * Tests an asynchronous task manager that runs queued tasks on a bounded pool of worker threads,
 * and also runs two server-side checks through a remote test service. setUp builds a new manager
 * from the counter and server description services for each test, and tearDown stops it, so no
 * test sees threads or queued work left by another. The tests queue many tasks and require the
 * manager to stop within a time limit. They also check that pool sizes outside 1 to 100 are
 * rejected or clamped, compare the pool size with the live thread count, and remove tasks once
 * they are running.
 */
package com.ibm.team.repository.service.tests.api;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.EliminateExpectedLogs;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.scheduler.AsynchronousTaskManager;
import com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;
import com.ibm.team.repository.service.tests.internal.LongRunningTask;
import com.ibm.team.repository.tests.common.service.IAsyncTestService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class IAsyncTaskTest extends AbstractRemoteServiceTestCase {

    /**
     * Created anew in setUp for each test and stopped in tearDown; every test except the two
     * service checks works against this instance.
     */
    private IAsynchronousTaskManager asyncTaskManager;
    private IAsyncTestService asyncService;

    public IAsyncTaskTest() {
        super();
    }

    public IAsyncTaskTest(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        asyncService = getService(IAsyncTestService.class);
        assertNotNull("Cannot continue without an IAsyncTestService", asyncService);

        ICounterService counterService = getService(ICounterService.class);
        IServerDescriptionService descriptionService = getService(IServerDescriptionService.class);
		// Each test gets its own manager, so pool size changes made by one test do not carry into
		// the next.
		asyncTaskManager = AsynchronousTaskManager.create(counterService, descriptionService);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        // Stops the manager after the base teardown so its worker threads do not outlive the test.
        asyncTaskManager.stop();
    }

    /**
     * Test if service context sessions are correctly propagated for asynchronous task service runnables.
     */
    public void testServiceContext() throws TeamRepositoryException
    {
        // The service runs the check on the server and returns null on success or a description of
        // the problem; that text also serves as the assertion message.
        String errorMessage = asyncService.testAyncServiceContext();
        assertNull(errorMessage, errorMessage);
    }

    /**
     * Test if asynchronous task runnables can be scheduled post-transaction successfully.
     */
    public void testPostTransactionTasks() throws TeamRepositoryException
    {
        // Same pattern as the service context check: null means the server-side check passed.
        String errorMessage = asyncService.testPostTransactionTasks();
        assertNull(errorMessage, errorMessage);
    }

    public void test_BasicTaskProcessing() {
        // Each submitted task increments the shared AtomicInteger
        AtomicInteger counter = new AtomicInteger(0);
        int tasksCount = 1000;
        IAsynchronousTask[] tasks = new IAsynchronousTask[tasksCount];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = new AsyncTaskCounter(counter);
        }
        for (int i = 0; i < tasks.length; i++) {
            asyncTaskManager.addAsynchronousTask(tasks[i]);
        }

        // give five seconds to finish all processing
        boolean stopped = asyncTaskManager.stop(5000);
        // The test reads a false result from stop as tasks still running when the time limit ran
        // out.
        assertTrue("tasks hung", stopped);
    }

    public void test_ExceptionsInTasks() {
        // discard these expected exceptions
        EliminateExpectedLogs.ILogFilter filter = EliminateExpectedLogs.filterByLoggerName(
        		"com.ibm.team.repository.service.internal.scheduler" , null); //$NON-NLS-1$
        // The filter is installed before any task is queued, so logged exceptions from all 1000
        // tasks are dropped. The finally block removes it even if the assertion fails, which
        // leaves the logs of later tests untouched.
        EliminateExpectedLogs.installFilter(filter);
        try {
            int tasksCount = 1000;
            IAsynchronousTask[] tasks = new IAsynchronousTask[tasksCount];
            for (int i = 0; i < tasks.length; i++) {
                tasks[i] = new AsyncTaskThrowsException();
            }
            for (int i = 0; i < tasks.length; i++) {
                asyncTaskManager.addAsynchronousTask(tasks[i]);
            }

            // give one seconds to finish all processing
            boolean stopped = asyncTaskManager.stop(1000);
            // Passing means exceptions thrown by tasks do not keep the manager from draining the
            // rest and stopping within one second.
            assertTrue("tasks hung", stopped);
        }
        finally {
            EliminateExpectedLogs.uninstallFilter(filter);
        }
    }

    public void test_PoolSizeBounds() {
        boolean passed = false;
        try {
            // A negative size must raise IllegalArgumentException; if the call returns normally
            // the flag stays false and the next assertion fails.
            asyncTaskManager.setAsynchronousTaskPoolSize(-1);
        } catch (IllegalArgumentException iae) {
            passed = true;
        }
        assertTrue("negative pool size accepted", passed);

        passed = false;
        try {
            asyncTaskManager.setAsynchronousTaskPoolSize(0);
        } catch (IllegalArgumentException iae) {
            passed = true;
        }
        assertTrue("pool size == 0 accepted", passed);

        // Values above the maximum are clamped rather than rejected: asking for 200 leaves the
        // pool at 100.
        asyncTaskManager.setAsynchronousTaskPoolSize(200);
        assertEquals("Pool size > max accepted", 100,
                asyncTaskManager.getAsynchronousTaskPoolSize());
    }

    public void test_PoolSizeChanges() {
        int poolSizeInitial = asyncTaskManager.getAsynchronousTaskPoolSize();
        int poolSizeMax = 100;
        // Setting the current size again first checks that an unchanged value round-trips.
        asyncTaskManager.setAsynchronousTaskPoolSize(poolSizeInitial);
        assertEquals("pool size change problem", poolSizeInitial, asyncTaskManager.getAsynchronousTaskPoolSize());
        // Grows the pool one step at a time from 1 to 100, then shrinks it back to 1, so every
        // legal size is reached both from below and from above.
        for (int i = 1; i <= poolSizeMax; i++) {
            asyncTaskManager.setAsynchronousTaskPoolSize(i);
            assertEquals("pool size change problem", i, asyncTaskManager.getAsynchronousTaskPoolSize());
        }
        for (int i = poolSizeMax; i > 0; i--) {
            asyncTaskManager.setAsynchronousTaskPoolSize(i);
            assertEquals("pool size change problem", i, asyncTaskManager.getAsynchronousTaskPoolSize());
        }
    }

    public void test_PoolSizeChangeCountThreads() {
        final String message = "# of threads in threadgroup doesn't match poolSize";
        // Right after creation the thread group's active count must equal the pool size, so
        // workers exist as soon as the manager is created.
        assertEquals(message, asyncTaskManager.getAsynchronousTaskPoolSize(),
                asyncTaskManager.getThreadGroup().activeCount());
        asyncTaskManager.setAsynchronousTaskPoolSize(100);
        // Growth is checked with no wait, so new workers must be active once the setter returns.
        assertEquals(message, 100, asyncTaskManager.getThreadGroup().activeCount());
        asyncTaskManager.setAsynchronousTaskPoolSize(1);
        // Shrinking is not immediate, so the count is polled once a second. tries passes 100 after
        // at most 101 sleeps, about 101 seconds, and then the final assertion decides.
        int tries = 0;
        do {
            // give the threads some time to finish...
            sleep(1000);
        } while (++tries <= 100 && asyncTaskManager.getThreadGroup().activeCount() != 1);
        assertEquals(message, 1, asyncTaskManager.getThreadGroup().activeCount());
    }

    public void testUnschedule_uninterruptableRunningTask() throws InterruptedException
    {
        // The latch starts at one, so await blocks until something holding it, here only the task,
        // counts it down; removal is then requested for a task already started.
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTaskScheduleAnother task = new AsyncTaskScheduleAnother(asyncTaskManager, latch);
        asyncTaskManager.addAsynchronousTask(task);
        latch.await();
        // No assertion follows; the test passes if removal returns without throwing.
        asyncTaskManager.removeAsynchronousTask(task, true);
    }

    public void testUnschedule_interruptRunningTask() throws InterruptedException
    {
        LongRunningTask task = new LongRunningTask();
        asyncTaskManager.addAsynchronousTask(task);
        // Removal is requested only after the task reports it is running, so it is a running task
        // that gets removed.
        task.waitTillRunning();
        asyncTaskManager.removeAsynchronousTask(task, true);
    }

    public void testUnschedule_killOutOfControlTask() throws InterruptedException
    {
        LongRunningTask task = new LongRunningTask(true);
        asyncTaskManager.addAsynchronousTask(task);
        task.waitTillRunning();
        asyncTaskManager.removeAsynchronousTask(task, true);
    }

    public void testUnschedule_killOutOfControlTaskImmediate() throws InterruptedException
    {
        // Differs from the previous test only in the arguments passed to the task's constructor.
        LongRunningTask task = new LongRunningTask(true, 0);
        asyncTaskManager.addAsynchronousTask(task);
        task.waitTillRunning();
        asyncTaskManager.removeAsynchronousTask(task, true);
    }

    /**
     * Swallows interruption; the only caller re-checks the thread count in its loop, so an early
     * wake costs only a shorter wait.
     */
    private void sleep(int milis) {
        try {
            Thread.sleep(milis);
        } catch (InterruptedException e) {
            // expected here: just continue
        }
    }
}
