/*
 * Creates non-daemon, normal-priority threads, all in the one thread group chosen when the factory
 * is built, named "lqe.<name>-thread-N" with N counting up from 0 for each factory.
 */
package com.ibm.team.jis.lqe.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class LQEThreadFactory implements ThreadFactory {

    final AtomicInteger _threadId = new AtomicInteger(0);
    final ThreadGroup _group;
    final String _prefix;

    public LQEThreadFactory(String name) {
        super();
        if (name==null) {
            throw new IllegalArgumentException("name must not be null");
        }
        
        SecurityManager secman = System.getSecurityManager();
        // The security manager's group is used when one is installed, otherwise the group of the
        // thread that builds the factory.
        _group = (secman != null) ? secman.getThreadGroup() : Thread.currentThread().getThreadGroup();
        _prefix = "lqe."+name+"-thread-";
    }
    
    /* (non-Javadoc)
     * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
     */
    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement gives each new thread its own number even when threads are created
        // concurrently.
        Thread t = new Thread(_group,r,_prefix+_threadId.getAndIncrement());
        if (t.isDaemon())
         t.setDaemon(false);           
        if (t.getPriority() != Thread.NORM_PRIORITY)
            t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }

}
