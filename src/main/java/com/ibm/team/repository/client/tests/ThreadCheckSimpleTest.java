/*
 * Runs ten threads at the same time, each running one of two bodies, to check that the
 * long-operation prohibition set by one thread does not show up in another. Each body begins by
 * asserting that the flag is clear while other threads may already have set theirs. The global
 * throw-on-long-op switch is turned on for the run and turned off in the finally block.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.util.ThreadCheck;

import junit.framework.TestCase;

public class ThreadCheckSimpleTest extends TestCase {

    public ThreadCheckSimpleTest(String name) {
        super(name);
    }
    
    public void testProhibitLongOps() throws InterruptedException {
        ThreadCheck.throwExceptionOnLongOp(true);
        try {
            // Each pass fills two slots, because of the extra increment inside the loop: i takes
            // 0, 2, 4, 6, 8, so even slots run runBody1 and odd slots run runBody2. The array
            // length must be even.
            Thread[] t = new Thread[10];
            for(int i = 0; i < t.length; i++) {
                t[i] = new Thread(new Runnable() {
                    public void run() {
                        runBody1();
                    }                
                });
                
                i++;
                
                t[i] = new Thread(new Runnable() {
                    public void run() {
                        runBody2();
                    }                
                });
            }
            // All threads are started before any is joined, so they run concurrently.
            for(int i = 0; i < t.length; i++) {
                t[i].start();
            }
            for(int i = 0; i < t.length; i++) {
                t[i].join();
            }
        } finally {
            // Remove the throw on long ops state
            ThreadCheck.throwExceptionOnLongOp(false);
        }
    }
    
    /**
     * Prohibits long operations directly on this thread, then expects checkLongOpsAllowed to
     * throw. The second prohibitLongOps call shows that repeating it leaves the flag set.
     */
    private void runBody1() {
        assertFalse(ThreadCheck.longOpsProhibited());
        try {
            ThreadCheck.checkLongOpsAllowed();
        } catch(IllegalStateException ex) {
            fail();
        }
        ThreadCheck.prohibitLongOps();
        assertTrue(ThreadCheck.longOpsProhibited());

        try {
            ThreadCheck.checkLongOpsAllowed();
            fail();
        } catch(IllegalStateException ex) {
            // expected
        }
        
        ThreadCheck.prohibitLongOps();
        assertTrue(ThreadCheck.longOpsProhibited());
    }

    private void runBody2() {
        assertFalse(ThreadCheck.longOpsProhibited());
        try {
            ThreadCheck.checkLongOpsAllowed();
        } catch(IllegalStateException ex) {
            fail();
        }
        // Here the prohibition lasts only while the runnable runs: even after two prohibitLongOps
        // calls inside it, the flag is clear again once it returns.
        ThreadCheck.runProhibitingLongOps(new Runnable() {
            public void run() {
                ThreadCheck.prohibitLongOps();
                assertTrue(ThreadCheck.longOpsProhibited());
            
                try {
                    ThreadCheck.checkLongOpsAllowed();
                    fail();
                } catch(IllegalStateException ex) {
                    // expected
                }
                
                ThreadCheck.prohibitLongOps();
                assertTrue(ThreadCheck.longOpsProhibited());
            }
        });
        
        assertFalse(ThreadCheck.longOpsProhibited());
        try {
            ThreadCheck.checkLongOpsAllowed();
        } catch(IllegalStateException ex) {
            fail();
        }
    }

}
