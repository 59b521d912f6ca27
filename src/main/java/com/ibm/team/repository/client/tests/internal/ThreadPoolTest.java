/*
 * Exercises ThreadPool as a JUnit test. Each test builds a pool from a thread count and a boolean
 * flag, queues ThreadPool.Task objects with addTask, calls join, and then checks per-task run
 * counts, isCanceled and the statuses returned by getErrorStatus. Several tests coordinate the
 * pool's tasks with the test thread through a shared monitor and single-element counter arrays.
 * They poll with timed waits, so a stuck pool fails after a deadline instead of hanging.
 * WaitingTask keeps static counters that every instance shares, so testParallel2 resets them
 * before and after use.
 */
package com.ibm.team.repository.client.tests.internal;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;
import com.ibm.team.repository.client.util.ThreadPool;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

public class ThreadPoolTest extends ApiTestCase {
    	    
    /**
     * Counts its own runs; the shared helper expects each instance to read exactly 1 after join,
     * which catches both skipped and repeated tasks.
     */
    protected static class CountingTask implements ThreadPool.Task {
        public int count = 0;

        public IStatus run(IProgressMonitor mon) {
            count++;
            return Status.OK_STATUS;
        }
    }
    
    /**
     * Base for tasks that block inside run while subclasses supply pause. threadsInside and
     * tasksCompleted are static, so all instances share one pair of counters, and the values
     * persist across tests unless reset.
     */
    abstract static class WaitingTask implements ThreadPool.Task {
        public int count = 0;
        public static int threadsInside = 0;
        public static int tasksCompleted = 0;
        public abstract void pause();
        public IStatus run(IProgressMonitor mon) {
            count++;
            pause();
            return Status.OK_STATUS;
        }
    }
    
    /**
     * Queues taskCount counting tasks on a pool of threadCount threads, joins, and asserts that
     * every task ran exactly once; for example, (5, 20) spreads 20 tasks over 5 threads.
     */
    protected void runThreadsWithTasks(int threadCount, int taskCount) throws Exception {
        ThreadPool tp = new ThreadPool(threadCount, false);
        
        CountingTask tasks[] = new CountingTask[taskCount];
        for (int i=0; i<tasks.length; i++) {
            tasks[i] = new CountingTask();
            tp.addTask(tasks[i]);
        }
        tp.join();
        
        for (int i=0; i<tasks.length; i++)
            assertEquals("Task "+i+" run count", 1, tasks[i].count);
    }
    
    /**
     * A pool with zero threads must be rejected with IllegalArgumentException; reaching fail()
     * means the constructor accepted it.
     */
    public void testThreadPoolSanity() {
        try {
            new ThreadPool(0, false);
            fail();
        } catch (IllegalArgumentException e) {
            
        }
    }
    
    /**
     * Checks that a task failure is recorded as an error status rather than a cancellation, and
     * that the pool still accepts and runs tasks afterwards without adding to the recorded errors.
     */
    public void testAddAfterFailure() throws Exception {
        ThreadPool tp = new ThreadPool(1, true);
        
        tp.addTask(new ThreadPool.Task() {
            public IStatus run(IProgressMonitor mon) throws CoreException {
                // The message is asserted below to confirm that the status carries the thrown
                // exception.
                throw new RuntimeException("asdfdsaf");
            }
        });
        tp.join();

        assertFalse(tp.isCanceled());
        assertEquals(tp.getErrorStatus().length, 1);
        assertEquals(tp.getErrorStatus()[0].getException().getMessage(), "asdfdsaf");

        CountingTask t = new CountingTask();
        tp.addTask(t);
        tp.join();
        
        assertFalse(tp.isCanceled());
        assertEquals(tp.getErrorStatus().length, 1); // Unchanged from before.
    }

    
    /**
     * Test to check that when more than one thread fails, all failures are reported.
     * @throws Exception
     */
    public void testReportMultipleErrors() throws Exception {


        // Eight tasks run on four threads: indices 0 and 4 fail and the other six pass. Every task
        // parks on the shared lock until notified, so the test thread can release them in batches
        // and inspect the counters between steps.
        ThreadPool tp = new ThreadPool(4, true);
        
        // Single-element arrays give the anonymous tasks mutable counters reachable from a final
        // local, and every read and write happens while holding lock.
        final int[] passingStartCtr = new int[1];
        final int[] passingStopCtr  = new int[1];
        final int[] failingStartCtr = new int[1];
        
        final Object lock = new Object();

        for (int i = 0; i < 8; ++i) {
            if ((i % 4) != 0) {
                tp.addTask(new ThreadPool.Task() {
                    public IStatus run(IProgressMonitor mon) throws CoreException {
                        // Each task counts and then waits without releasing the monitor in
                        // between, so once the test thread sees the increment, its notify is sure
                        // to reach that task.
                        synchronized (lock) {
                            ++passingStartCtr[0];
                            try { 
                                // The interrupt is swallowed, so an interrupted passing task still
                                // finishes normally.
                                lock.wait(); 
                            } catch (InterruptedException e) {
                                
                            }
                            ++passingStopCtr[0];
                        }
                        return Status.OK_STATUS;
                    }
                });
            } else {
                tp.addTask(new ThreadPool.Task() {
                    public IStatus run(IProgressMonitor mon) throws CoreException {
                        synchronized (lock) {
                            ++failingStartCtr[0];
                            try {
                                lock.wait(); 
                            } catch (InterruptedException e) {
                                
                            }
                        }
                        // Thrown after the monitor is released; the pool is expected to record it
                        // as one error status.
                        throw new RuntimeException();
                    }
                });
            }
        }
        
        // Let the threads count in to their waiting points.
        synchronized(lock) {
            // First batch: wait up to 300000 ms, rechecking every 200 ms, until three passing
            // tasks and one failing task are parked. wait(200) releases lock so the tasks can
            // enter, and notifyAll then wakes them together.
            long endTime = System.currentTimeMillis() + 300000;
            while (endTime > System.currentTimeMillis() && (passingStartCtr[0] < 3 || failingStartCtr[0] < 1))
                lock.wait(200);
            lock.notifyAll();
            if (passingStartCtr[0] < 3 || failingStartCtr[0] < 1) {
                fail("Timer elapsed without threads incrementing ENTRY counters. " +
                        "passingStartCtr: " + passingStartCtr[0] + "  failingStartCtr: " + failingStartCtr[0]);
            }
            // No passing task can have finished yet, because each woken task must reacquire lock,
            // which this block still holds.
            assertEquals(0, passingStopCtr[0]);
        }
        Thread.yield();
        synchronized(lock) {
            long endTime = System.currentTimeMillis() + 300000;
            // Waits for the three woken passing tasks to finish; the notifyAll before fail
            // releases anything still parked so the pool is not left blocked.
            while (endTime > System.currentTimeMillis() && passingStopCtr[0] < 3)
                lock.wait(200);
            if (passingStopCtr[0] < 3) {
                lock.notifyAll();
                fail("Timer elapsed without all passing threads incrementing TERMINAL counter (1)");
            }
        }
        Thread.yield();
        synchronized(lock) {
            long endTime = System.currentTimeMillis() + 300000;
            // Waits for the first failing task's exception to show up among the error statuses.
            while (endTime > System.currentTimeMillis() && tp.getErrorStatus().length == 0)
                lock.wait(200);
            if (tp.getErrorStatus().length == 0) {
                fail("First failing test has not completed.");
            }
        }
        synchronized(lock) {
            long endTime = System.currentTimeMillis() + 300000;
            while (endTime > System.currentTimeMillis() && tp.getErrorStatus().length == 0)
                lock.wait(200);
            if (tp.getErrorStatus().length == 0) {
                fail("First failing test has not completed.");
            }
        }
        synchronized(lock) {
            long endTime = System.currentTimeMillis() + 300000;
            // Second batch: the remaining three passing tasks should start and park. This
            // notifyAll runs even when the wait succeeds, so the tasks already parked are
            // released.
            while (endTime > System.currentTimeMillis() && passingStartCtr[0] < 6)
                lock.wait(200);
            lock.notifyAll();
            if (passingStartCtr[0] < 6) {
                lock.notifyAll();
                fail("Second batch: Timer elapsed without passing threads incrementing START counter (2)");
            }
        }
        Thread.yield();
        synchronized(lock) {
            long endTime = System.currentTimeMillis() + 300000;
            // The second failing task may park after the previous notifyAll, so it is waited for
            // and released separately here.
            while (endTime > System.currentTimeMillis() && failingStartCtr[0] < 2)
                lock.wait(200);
            lock.notifyAll();
            if (failingStartCtr[0] < 2) {
                lock.notifyAll();
                fail("Second batch: Timer elapsed without failure thread incrementing START counter (2)");
            }
        }
        
        synchronized(lock) {
            long endTime = System.currentTimeMillis() + 300000;
            // All six passing tasks must have finished before the error count is checked.
            while (endTime > System.currentTimeMillis() && passingStopCtr[0] < 6)
                lock.wait(200);
            lock.notifyAll();
            if (passingStopCtr[0] < 6) {
                lock.notifyAll();
                fail("Second batch: Timer elapsed without all threads incrementing TERMINAL counter (2)");
            }
        }
        
        synchronized(lock) {
            long endTime = System.currentTimeMillis() + 300000;
            // Polls until both failures are recorded; the notifyAll wakes any task still parked.
            while (endTime > System.currentTimeMillis() && tp.getErrorStatus().length < 2)
                lock.wait(200);
            lock.notifyAll();
            if (tp.getErrorStatus().length < 2) {
                lock.notifyAll();
                fail("Second batch: Timer elapsed without all threads incrementing START counter (2)");
            }
        }

        // Two failures in a pool built with true leave it uncanceled, and both thrown
        // RuntimeExceptions are kept.
        assertFalse(tp.isCanceled());
        assertEquals(tp.getErrorStatus().length, 2);
        assertTrue (tp.getErrorStatus()[0].getException() instanceof RuntimeException);
        assertTrue (tp.getErrorStatus()[1].getException() instanceof RuntimeException);

    }

    
    public void testSerial1() throws Exception {
        runThreadsWithTasks(1, 1);
    }
    
    public void testSerial2() throws Exception {
        runThreadsWithTasks(1, 5);
    }

    public void testParallel1() throws Exception {
        runThreadsWithTasks(5, 20);
    }

    public void testParallel2() throws Exception {
        // Twelve tasks run on two threads, and the gate lets them finish only in pairs: the first
        // task to enter waits on gate, and the second notifies it and leaves. If the pool ran more
        // than two tasks at once, threadsInside would exceed 2 and the task would throw; a
        // thirteenth run also throws.
        final ThreadPool tp = new ThreadPool(2, false);

        // Reset because the counters are static and may hold values from an earlier test.
        WaitingTask.threadsInside = 0;
        WaitingTask.tasksCompleted = 0;

        final Object gate = new Object();

        WaitingTask tasks[] = new WaitingTask[12];
        for (int i=0; i<tasks.length; i++) {
            tasks[i] = new WaitingTask() {
                @Override
                public void pause() {
                    synchronized(gate) {
                        threadsInside++;
                        tasksCompleted++;

                        if (tasksCompleted > 12)
                            throw new RuntimeException("Too many tasks run");
                        if (threadsInside > 2)
                            throw new RuntimeException("Too many threads live");
                        // Second task of a pair: it wakes the waiting task and leaves at once,
                        // decrementing before the lock is released so the next task to enter sees
                        // an accurate count.
                        if (threadsInside == 2) {
                            gate.notify();
                            threadsInside--;
                        } else {
                            try {
                                // A task that brings tasksCompleted to 12 while alone does not
                                // wait, since no further task will arrive to notify it.
                                if (tasksCompleted != 12) {
                                    gate.wait();
                                }
                            } catch (InterruptedException e) {
                                return;
                            } finally {
                                // Runs on every exit path, including interruption, so
                                // threadsInside stays balanced.
                                threadsInside--;
                            }
                            // Once all twelve tasks have entered, notifyAll releases any task
                            // still parked on gate.
                            if (tasksCompleted == 12)
                                gate.notifyAll();
                        }
                    }
                }
            };
            tp.addTask(tasks[i]);
        }

        tp.join();

        for (int i=0; i<tasks.length; i++)
            assertTrue(tasks[i].count == 1);

        // Zero means every increment of threadsInside was matched by a decrement.
        assertTrue (WaitingTask.threadsInside == 0);
        assertTrue (WaitingTask.tasksCompleted == 12);

        // Reset again so later tests start from zero.
        WaitingTask.threadsInside = 0;
        WaitingTask.tasksCompleted = 0;
    }
    
    
    /**
     * After setCancellation, addTask is expected to throw OperationCanceledException; null serves
     * as the task because the call should throw before it needs one.
     */
    public void testSerialCancellation() throws InterruptedException, CoreException {
    	ThreadPool tp = new ThreadPool(1, false);
    	tp.setCancellation(Status.CANCEL_STATUS);
    	
    	try {
    		tp.addTask(null);
    		fail("A canceled ThreadPool must not allow tasks to be added to it.");
    	} catch (OperationCanceledException e) {
    		return;
    	}
    	
    	try {
    		tp.join();
    		fail("A canceled ThreadPool must not allow join()s.");
    	} catch (OperationCanceledException e) {
    		
    	}
    }
    
    /**
     * Unlike addTask, join on a canceled pool with no tasks is expected to return normally and
     * leave the pool canceled.
     */
    public void testTaskCancellation() throws InterruptedException, CoreException {
    	ThreadPool tp = new ThreadPool(1, false);
    	tp.setCancellation(Status.CANCEL_STATUS);
    	
    	assertTrue(tp.isCanceled());
    	
    	// Should not throw an exception.
    	tp.join();
    	
    	assertTrue(tp.isCanceled());
    }
    
    /**
     * Three single-task pools show which task outcomes count as cancellation: an
     * OperationCanceledException thrown from run, or a returned CANCEL_STATUS, marks the pool
     * canceled, while a plain RuntimeException does not. join returns normally in all three cases.
     */
    public void test10278() throws Exception {
    	ThreadPool tp = null;
    	
    	// Should cancel
    	
    	tp = new ThreadPool(5, false);
    	tp.addTask(new ThreadPool.Task() {
        	public IStatus run(IProgressMonitor mon) {
        		// join is expected to absorb this exception rather than rethrow it.
        		throw new OperationCanceledException("Test exception. Should not propagate out of the job.");
        	}
    	});
    	tp.join();
    	
    	assertTrue(tp.isCanceled());
    	
    	// Should cancel
    	
    	tp = new ThreadPool(5, false);
    	tp.addTask(new ThreadPool.Task() {
        	public IStatus run(IProgressMonitor mon) {
        		return Status.CANCEL_STATUS;
        	}
    	});
    	tp.join();
    	
    	assertTrue(tp.isCanceled());
    	
    	// Should not cancel
    
    	tp = new ThreadPool(5, false);
    	tp.addTask(new ThreadPool.Task() {
        	public IStatus run(IProgressMonitor mon) {
        		throw new RuntimeException("Forced exception");
        	}
    	});
    	tp.join();
    	
    	assertFalse(tp.isCanceled());
    	
    }
    
    /**
     * Two tasks that end in cancellation occupy both threads, and the third task should never
     * start. The test checks that a join blocked on this pool ends with InterruptedException when
     * its thread is interrupted.
     */
    public void testTaskCancellationJoin() throws Exception {
    	
        ThreadPool tp = new ThreadPool(2, false);
        
        final Object lock = new Object();
        final Object lock2 = new Object();
        
        final int[] lockCounter = new int[1];
        final int[] lock2Counter = new int[1];
        final int[] waiter = new int[1];
        
        tp.addTask(new ThreadPool.Task() {
            public IStatus run(IProgressMonitor mon) throws CoreException {
            	synchronized (lock) {
            		lockCounter[0]++;
            		try { lock.wait(); } catch (InterruptedException e) { e.printStackTrace(); }
            	}
            
            	throw new OperationCanceledException();
            }
        });
        
        tp.addTask(new ThreadPool.Task() {
            public IStatus run(IProgressMonitor mon) throws CoreException {
            	synchronized (lock2) {
            		lock2Counter[0]++;
                	try { lock2.wait(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            	}
            	
            	return Status.CANCEL_STATUS;
            }
        });
        
        tp.addTask(new ThreadPool.Task() {
            public IStatus run(IProgressMonitor mon) throws CoreException {
            	waiter[0] = 1;
            	return null;
            }
        });
        
        // Waits until both blocking tasks have entered their monitors, so both pool threads are
        // busy before the first task is released.
        synchronized (lock) {
        	while (lockCounter[0] < 1) {
                lock.wait(100);
        	}
        }
        
        synchronized(lock2) {
        	while (lock2Counter[0] < 1) {
                lock2.wait(100);
        	}
        }
        
        // Releases only the first task, which then throws OperationCanceledException; the second
        // stays parked on lock2, so a task is still running when join is called.
        synchronized (lock) {
        	lock.notify();
        }
        
        final Throwable[] e = new Throwable[1];
        
        // Runs join on a separate thread so the test thread can interrupt it; e[0] records the
        // thrown exception, or an IllegalStateException if join returned normally.
        Thread t = new Thread() {
        	@Override
        	public void run() {
        		try {
					tp.join();
				} catch (Throwable ex) {
					synchronized(e) {
						e[0] = ex;
					}
					return;
				}
				
				synchronized(e) {
					e[0] = new IllegalStateException();
				}
        	}
        };
        
        t.start();
        
        // The 2000 ms pause gives the helper thread time to enter join before the interrupt.
        Thread.sleep(2000);
        // the thread should be waiting for the other two threads
        
        t.interrupt();
        
        // e is also the monitor for the handoff, polled every 100 ms until the helper records an
        // outcome.
        synchronized (e) {
	        while (e[0] == null) {
	        	e.wait(100);
	        }
        }
        
        // Any other outcome, including a normal return, is rethrown as the failure cause.
        if (!(e[0] instanceof InterruptedException)) {
        	throw new Exception((Throwable)e[0]);
        }
        // A Java assert statement is checked only when assertions are enabled in the JVM.
        assert waiter[0] == 0 : "The waiter should never get to run. ";
    }
    
    
    
    /**
     * Three 1000 ms sleeps share two threads, followed by a task that throws CoreException. join
     * must still return, and the first recorded error status is expected to have ERROR severity.
     */
    public void testException() throws Exception {
        ThreadPool tp = new ThreadPool(2, false);
        for (int i = 0; i < 3; i++) {
            tp.addTask(new ThreadPool.Task() {
                public IStatus run(IProgressMonitor mon) throws CoreException {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        fail("Don't want a " + e);
                    }
                    return Status.OK_STATUS;
                    
                }
            });
        }

        tp.addTask(new ThreadPool.Task() {
            public IStatus run(IProgressMonitor mon) throws CoreException {
                throw new CoreException(new Status(IStatus.ERROR, "test", "Error from within task"));
            }
        });
        
        tp.join();
        
        assertEquals(IStatus.ERROR, tp.getErrorStatus()[0].getSeverity());
    }
}
