package com.ibm.team.repository.client.tests.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import junit.framework.TestCase;

/**
 * Tests to see whether nanoTime is monotonic and whether we can get the clock to
 * go backward.
 */
public class TestTimeDirection extends TestCase {
    /**
     * Compile-time constant that selects the clock used by now(). The end-time arithmetic in the
     * first two tests assumes nanoseconds.
     */
    private static final boolean useNanoSeconds = true;
    
    /**
     * This first test has 4 threads each spinning waiting for the clock to advance,
     * sharing the last observed time through an atomic.
     * 
     * @throws Exception
     */
    @SuppressWarnings("nls")
    public void testTimeDirection1() throws Exception {
        // Starting at 0 makes each thread's first step count as forward.
        AtomicLong sharedTime = new AtomicLong(0l);
        
        Thread[] threads = new Thread[4];
        
        // spin for 3 minutes
        for (int ndx = 0; ndx < threads.length; ndx++) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    long startTime = now();
                    // Long literals keep 3*60*10^9 = 180,000,000,000 ns (3 minutes) from
                    // overflowing int. The bound assumes that now() returns nanoseconds.
                    long endTime = startTime + (3l*60l*1000000000l);
                    
                    long backward = 0;
                    long same = 0;
                    long forward = 0;
                    long failed = 0;
                    long now;
                    
                    do {
                        long lastTime = sharedTime.get();
                        now = now();
                        // The compare-and-set fails when another thread stored a reading between
                        // the get and this call. Failures count that contention, while direction
                        // is still judged against the value that was read.
                        boolean succeeded = sharedTime.compareAndSet(lastTime, now);
                        
                        if (lastTime < now) {
                            forward += 1;
                        } else if (lastTime == now) {
                            same += 1;
                        } else {
                            backward += 1;
                        }
                        
                        if (!succeeded) {
                            failed += 1;
                        }
                    } while (now < endTime);
                    
                    // Columns: backward, same, forward, failed compare-and-set.
                    System.out.printf("%10d  %10d  %10d  %10d\n", backward, same, forward, failed);
                }
            };
            
            threads[ndx] = new Thread(r);
            threads[ndx].start();
        }
        
        for (Thread thread : threads) {
            thread.join();
        }
    }
    
    /**
     * This second test has 10 threads each spinning until a fixed end time and
     * counting whether the clock moved forward, stayed the same or went backward
     * since the thread's own last observed time.
     * 
     * @throws Exception
     */
    @SuppressWarnings("nls")
    public void testTimeDirection2() throws Exception {
        long startTime = now();
        // 1,410,065,408 ns is about 1.41 seconds when now() uses nanoTime.
        long duration = 1410065408l;
        final long endTime = startTime + duration;
        
        Thread[] threads = new Thread[10];
        
        for (int ndx = 0; ndx < threads.length; ndx++) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                   
                    long backward = 0;
                    long same = 0;
                    long forward = 0;
                    long now;
                    // Each thread compares against its own previous reading, starting from the
                    // shared start time.
                    long lastTime = startTime; 
                    
                    do {
                        now = now();
                        
                        if (lastTime < now) {
                            forward += 1;
                            // Yields only after the clock advances, giving other threads a chance
                            // to run between ticks.
                            Thread.yield();
                        } else if (lastTime == now) {
                            same += 1;
                        } else {
                            backward += 1;
                        }
                        lastTime = now;
                    } while (now < endTime);
                    
                    System.out.printf("%10d  %10d  %10d\n", backward, same, forward);
                }
            };
            
            threads[ndx] = new Thread(r);
            threads[ndx].start();
        }
        
        for (Thread thread : threads) {
            thread.join();
        }
    }

    
    /**
     * This third test has N active threads verifying that time does not
     * go backward compared to other active threads.
     * 
     * @throws Exception
     */
    @SuppressWarnings("nls")
    public void testTimeDirection3() throws Exception {
        AtomicBoolean stop = new AtomicBoolean(false);
        ClockThread[] threads = new ClockThread[4];
        for(int ndx = 0; ndx < threads.length; ndx++){
            // All threads are built before any is started, so no running thread sees a null entry
            // in the shared array.
            threads[ndx] = new ClockThread(stop, threads);
        }
        
        for(int ndx = 0; ndx < threads.length; ndx++){
            threads[ndx].start();
        }
        
        // Sleeps 180,000 ms (3 minutes) by the wall clock, independent of now().
        Thread.sleep(3l*60l*1000l);
        stop.set(true);
        
        for (Thread thread : threads) {
            thread.join();
        }
    }
    
    /**
     * Thread to verify time doesn't go backward since its last observed
     * value, and that the time it observes is not behind the last observed
     * time of the other testing threads
     */
    private static class ClockThread extends Thread {
        /**
         * Volatile so the other ClockThreads read this thread's latest reading. It is set at
         * construction, before the thread starts.
         */
        private volatile long time = now();
        private final AtomicBoolean stop;
        private final ClockThread[] allClocks;
        /**
         * Only this thread adds to the list, so it needs no locking, and only its size is printed.
         */
        private final List<Long> deltas = new ArrayList<Long>();
        private long backward = 0;

        public ClockThread(AtomicBoolean stop, ClockThread[] allClocks) {
            this.stop = stop;
            this.allClocks = allClocks;
        }

        @Override
        public void run() {

            long delta;
            long now;
            // The stop flag is checked once per full sweep over the array.
            while (!stop.get()) {
                for (int i = 0; i < allClocks.length; i++) {
                    ClockThread clock = allClocks[i];
                    if (clock != this) {
                        now = now();
                        
                        if (now < time) {
                            backward += 1;
                        }
                        // Updated once per peer compared, so the backward check covers a single
                        // inner step.
                        time = now;
                        
                        delta = now - clock.time;
                        if (delta < 0) {
                            deltas.add(delta);
                        }
                    }
                }
            }
            
            // Columns: own backward steps, readings behind a peer's published time.
            System.out.printf("%10d  %10d\n", backward, deltas.size());
        }
    }
    
    
    /**
     * Helper to switch between nano seconds and milliseconds
     */
    private static long now() {
        long time;
        if (useNanoSeconds) {
            time = System.nanoTime();
        } else {
            time = System.currentTimeMillis();
        }
        return time;
    }
}
