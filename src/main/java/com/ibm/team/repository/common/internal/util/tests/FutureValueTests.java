/*
 * Exercises FutureValue, a one-shot result that can be set once, through the subclass
 * AFutureValue, which rechecks invariants on each call to its set override and records when and on
 * which thread done() runs. Single-thread tests cover set, get on an unset value, and cancel with
 * and without interrupt. The threaded tests hand a value from the test thread to background
 * getters started with execInBackground. In the multi-threaded test, the volatile mt_ fields carry
 * shared state: the test thread publishes a new FutureValue each round, workers poll for it, read
 * its value and release a semaphore, and the test thread waits for every release before the next
 * round.
 */
package com.ibm.team.repository.common.internal.util.tests;

import com.ibm.team.repository.common.internal.util.FutureValue;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import junit.framework.TestCase;

//@TESTS {FutureValue}
public class FutureValueTests extends TestCase
{

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        // Make sure this thread starts without a pending interrupt status.
        Thread.interrupted();
    }


    /**
     * The first set wins: it returns true and makes the value visible through get, the timed get
     * and getIfSet. A second set returns false and leaves SEVEN in place, and assertSame checks
     * that the very same instance comes back.
     */
    public void testSet() throws Exception
    {
        AFutureValue fv = new AFutureValue();
        assertFalse(fv.isDone());
        assertNull(fv.getIfSet());

        assertTrue(fv.set(SEVEN));
        assertTrue(fv.isDone());
        assertFalse(fv.isCancelled());
        assertFalse(fv.set(EIGHT));
        assertSame(SEVEN, fv.get());
        assertSame(SEVEN, fv.get(1000, TimeUnit.SECONDS));
        assertSame(SEVEN, fv.getIfSet());

        // A read from another thread must see the same instance; since the value is already set,
        // the background get returns without waiting.
        assertSame(SEVEN, backgroundGet(fv));
    }

    /**
     * On a value that was never set, getIfSet gives null, while get() and the timed get called on
     * the test thread throw IllegalStateException instead of waiting.
     */
    public void testNoValueWhenUnset() throws Exception
    {
        final AFutureValue fv = new AFutureValue();
        Integer v;

        v = fv.getIfSet();
        assertNull(v);

        try {
            v = fv.get();
            fail("Expected the get() call to throw"); //$NON-NLS-1$
        } catch (IllegalStateException e) {
            // Success
        }

        try {
            v = fv.get(1, TimeUnit.MILLISECONDS);
            fail("Expected the get(time,unit) call to throw"); //$NON-NLS-1$
        } catch (IllegalStateException e) {
            // Success
        }

        Callable<Integer> block = new Callable<Integer>()
        {
            public Integer call() throws Exception
            {
                Integer v = fv.get(1, TimeUnit.MILLISECONDS);
                return v;
            }
        };
        FutureTask<Integer> task = execInBackground(block);
        // The background timed get must end in a TimeoutException. The cause of the
        // ExecutionException is rethrown, so a TimeoutException reaches the catch below and the
        // test passes, while any other Exception cause, such as IllegalStateException, escapes and
        // fails the test.
        try {
            try {
                v = task.get();
                assertNull(v);
                fail("Expected the background FutureValue.get() call to fail"); //$NON-NLS-1$
            } catch (ExecutionException e) {
                Throwable t = e.getCause();
                if (t instanceof Exception) {
                    throw (Exception)t;
                }
            }
        } catch (InterruptedException e) {
            fail("Expected the get call to timeout"); //$NON-NLS-1$
        } catch (TimeoutException e) {
            // Success
        }
    }

    /**
     * cancel(false) succeeds once on an unset value, leaves the calling thread's interrupt status
     * clear, and marks the value both cancelled and done; later cancel calls with either flag
     * return false.
     */
    public void testCancel() throws Exception
    {
        Integer v;

        AFutureValue fv = new AFutureValue();
        assertFalse(Thread.interrupted());
        assertTrue(fv.cancel(false));
        assertFalse(Thread.interrupted());
        assertTrue(fv.isCancelled());
        assertTrue(fv.isDone());

        assertFalse(fv.cancel(false));
        assertFalse(fv.cancel(true));
        
        // After cancellation both forms of get throw CancellationException, and getIfSet stays
        // null.
        assertNull(fv.getIfSet());
        try {
            v = fv.get();
            assertNull(v);
            fail("Expected the get call to fail"); //$NON-NLS-1$
        } catch (CancellationException e) {
            // Success
        }

        try {
            v = fv.get(1, TimeUnit.MILLISECONDS);
            assertNull(v);
            fail("Expected the get call to fail"); //$NON-NLS-1$
        } catch (CancellationException e) {
            // Success
        }
                
        // set after cancel goes through the override's cancelled branch, which asserts that done()
        // was called and that the value stays null.
        assertFalse(fv.set(1));
        assertNull(fv.getIfSet());
        assertTrue(fv.isCancelled());
    }

    /**
     * Same checks as testCancel, except that cancel(true) sets the interrupt status of the calling
     * thread itself; Thread.interrupted() both verifies that status and clears it, so it does not
     * carry into later tests.
     */
    public void testCancelWithInterrupt() throws Exception
    {
        Integer v;

        AFutureValue fv = new AFutureValue();
        assertFalse(Thread.interrupted());
        assertTrue(fv.cancel(true));
        assertTrue(Thread.interrupted());
        assertTrue(fv.isCancelled());
        assertTrue(fv.isDone());

        assertFalse(fv.cancel(false));
        assertFalse(fv.cancel(true));
        
        assertNull(fv.getIfSet());
        try {
            v = fv.get();
            assertNull(v);
            fail("Expected the get call to fail"); //$NON-NLS-1$
        } catch (CancellationException e) {
            // Success
        }

        try {
            v = fv.get(1, TimeUnit.MILLISECONDS);
            assertNull(v);
            fail("Expected the get call to fail"); //$NON-NLS-1$
        } catch (CancellationException e) {
            // Success
        }
                
        assertFalse(fv.set(1));
        assertNull(fv.getIfSet());
        assertTrue(fv.isCancelled());
    }

    /**
     * Repeats a one-to-one handoff 1000 times, with a fresh FutureValue and a random value each
     * round, so that a background getter at or near its blocking timed get is woken by set on the
     * test thread.
     */
    public void testTwoThreadedSetAndGet() throws Exception
    {
        Random r = new Random();
        for (int ndx = 0; ndx < 1000; ndx++) {
            final AFutureValue fv = new AFutureValue();
            final CountDownLatch readySignal = new CountDownLatch(1);
            final Integer v = r.nextInt();
            Callable<Integer> block = new Callable<Integer>()
            {
                public Integer call() throws Exception
                {
                    readySignal.countDown();
                    Integer v = fv.get(60, TimeUnit.SECONDS);
                    return v;
                }
            };
            FutureTask<Integer> task = execInBackground(block);

            // Wait until the background task is about to call get before setting the value.
            readySignal.await(60, TimeUnit.SECONDS);

            assertTrue(fv.set(v));
            // The 60-second bound keeps a lost wakeup from hanging the test, and assertSame checks
            // that the boxed value passed to set is the very instance returned, not just an equal
            // one.
            Integer bgV = task.get(60, TimeUnit.SECONDS);
            assertSame(v, bgV);
        }
    }

    /**
     * State shared between the test thread and the worker threads of testMultiThreadedSetAndGet;
     * volatile makes each write visible to the polling workers.
     */
    protected volatile Integer mt_expectedV = null;
    protected volatile AFutureValue mt_fv = null;
    protected volatile Semaphore mt_doneGetting = null;
    protected volatile boolean mt_failed = false;

    public void testMultiThreadedSetAndGet() throws Exception
    {
        // Worker loop: it polls mt_fv until it sees a different object from last time, reads that
        // object's value through one of three get forms, and checks the result against
        // mt_expectedV. It then releases one permit in finally, so the test thread is never left
        // waiting on it, and a null mt_fv ends the worker.
        Callable<Integer> block = new Callable<Integer>() {
            public Integer call() throws Exception
            {
                AFutureValue prevFV = null;
                AFutureValue fv = null;
                // The starting get form is random for each worker and then rotates 0, 1, 2, 0 on
                // each new value, so all three forms run concurrently.
                int method = new Random().nextInt(3);
                while (true) {
                    fv = mt_fv;
                    if (fv != prevFV) {
                        prevFV = fv;
                        if (fv == null) {
                            return null;
                        }
                        
                        Integer value = null;
                        if (method == 0) {
                            value = fv.get();
                        } else if (method == 1) {
                            value = fv.get(10, TimeUnit.SECONDS);
                        } else if (method == 2) {
                            // Form 2 spins on a zero timeout, treating TimeoutException as not yet
                            // set, until the value appears.
                            while (true) {
                                try {
                                    value = fv.get(0, TimeUnit.SECONDS);
                                    break;
                                } catch (TimeoutException e) {
                                    // Expected
                                }
                            }
                        }
                        try {
                            // The comparison is by reference, because the worker must receive the
                            // exact Integer the test thread published. mt_failed is set before the
                            // assert so the test thread stops its loop, since the assertion error
                            // itself only surfaces later through the worker's FutureTask.
                            if (mt_expectedV != value) {
                                mt_failed = true;
                            }
                            assertSame(mt_expectedV, value);
                        } finally {
                            mt_doneGetting.release();
                        }
                        method++;
                        if (method > 2) {
                            method = 0;
                        }
                    }
                }
            }
        };

        int numProcessors = Runtime.getRuntime().availableProcessors();
        // With more than one processor, one fewer worker than processors is started (4 processors
        // give 3 workers); a single processor still gets one worker.
        int numThreads = numProcessors > 1 ? numProcessors - 1 : numProcessors;
        Thread[] threads = new Thread[numThreads];
        FutureTask<?>[] tasks = new FutureTask[numThreads];
        for (int i = 0; i < threads.length; i++) {
            FutureTask<Integer> task = new FutureTask<Integer>(block);
            tasks[i] = task;
            Thread thread = new Thread(task);
            thread.start();
            threads[i] = thread;
        }

        long startTime = System.currentTimeMillis();
        // Rounds run for 10 seconds (10,000 ms) or until a worker reports a mismatch.
        long endTime = startTime + (1000 * 10);
        int counter = 0;
        mt_failed = false;
        while (! mt_failed) {
            long now = System.currentTimeMillis();
            if (now >= endTime) {
                break;
            }

            // The expected value keeps the low 24 bits of the clock, giving 0 to 16777215, and is
            // boxed once here so that workers can compare by identity.
            mt_expectedV = (int)(now & 0xFFFFFF);
            // The semaphore starts with 1 - numThreads permits, so the acquire below passes only
            // after every worker has released once: with 3 workers it starts at -2 and reaches 1
            // after the third release. mt_expectedV and mt_doneGetting are written before mt_fv,
            // so a worker that reads the new mt_fv also sees both of them.
            mt_doneGetting = new Semaphore(1 - numThreads);
            mt_fv = new AFutureValue();

            // Every tenth round yields before setting, which gives workers a chance to be waiting
            // when the value arrives.
            if ((counter % 10) == 0) {
                Thread.yield();
            }
            // rawSet calls the base set directly, skipping the asserting override.
            assertTrue(mt_fv.rawSet(mt_expectedV));
            mt_doneGetting.acquire();

            counter++;
        }
        // Publishing null makes each worker return, so the joins below can finish.
        mt_fv = null;
        
        for (Thread thread : threads) {
            thread.join();
        }
        
        // task.get rethrows any worker assertion failure as an ExecutionException, which fails the
        // test.
        for (FutureTask<?> task : tasks) {
            task.get();
        }
    }

    /**
     * Runs the callable on a new thread and returns its FutureTask; the thread is never joined, so
     * callers wait through the task instead.
     */
    private FutureTask<Integer> execInBackground(Callable<Integer> block) throws Exception
    {
        FutureTask<Integer> task = new FutureTask<Integer>(block);
        Thread thread = new Thread(task);
        thread.start();
        return task;
    }

    /**
     * Reads fv with the untimed get on a separate thread and blocks until that read finishes.
     */
    private Integer backgroundGet(final AFutureValue fv) throws Exception
    {
        Callable<Integer> block = new Callable<Integer>() {
            public Integer call() throws Exception
            {
                Integer v = fv.get();
                return v;
            }
        };
        FutureTask<Integer> task = execInBackground(block);
        Integer v = task.get();
        return v;
    }
    /**
     * FutureValue subclass that asserts the base class invariants at construction and on each set
     * call, and records whether done() has run and on which thread.
     */
    private static class AFutureValue extends FutureValue<Integer>
    {
        private volatile boolean doneCalled = false;
        private volatile Thread doneThread = null;
        private volatile boolean setByConstructor = false;

        public AFutureValue()
        {
            assertFalse(super.isCancelled());
            assertFalse(super.isDone());
            assertNull(super.getIfSet());
        }

        @Override
        protected void done()
        {
            // The call is recorded after the base done(), so that set can check that a successful
            // set ran done() on the setting thread.
            super.done();
            doneCalled = true;
            doneThread = Thread.currentThread();
        }

        public boolean rawSet(Integer value)
        {
            return super.set(value);
        }

        @Override
        public boolean set(Integer value)
        {
            // Cancelled: done() must already have run, and set must fail with the value still
            // null.
            if (super.isCancelled()) {
                assertTrue(doneCalled);
                Integer before = super.getIfSet();
                assertNull(before);
                boolean didSet = super.set(value);
                assertFalse(didSet);
                Integer after = super.getIfSet();
                assertNull(after);
                return didSet;
            } else if (super.isDone()) {
                assertTrue(doneCalled || setByConstructor);
                Integer before = super.getIfSet();
                assertNotNull(before);
                boolean didSet = super.set(value);
                assertFalse(didSet);
                Integer after = super.getIfSet();
                assertSame(before, after);
                return didSet;
            } else {
                assertFalse(setByConstructor);
                Integer before = super.getIfSet();
                boolean didSet = super.set(value);
                if (didSet) {
                    assertTrue(doneCalled);
                    assertSame(Thread.currentThread(), doneThread);
                    assertNull(before);
                    Integer after = super.getIfSet();
                    assertSame(value, after);
                    return didSet;
                } else if (before != null) {
                    Integer after = super.getIfSet();
                    assertSame(before, after);
                    return didSet;
                } else {
                    return didSet;
                }
            }
        }
    }


    /**
     * Shared boxed constants, so that assertSame in testSet compares against the very instances
     * passed to set.
     */
    private final static Integer SEVEN = 7;
    private final static Integer EIGHT = 8;
}
