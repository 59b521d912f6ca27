package com.ibm.team.repository.rcp.core.utils;

import org.eclipse.core.databinding.observable.Realm;

/**
 * This class gives you access to all the extra stuff that the original Realm doesn't provides by themself.
 */
public class RealmUtil {

    /**
     * Wraps a runnable and records that it has finished, even when it threw, so that a waiting
     * thread can be woken.
     */
    public static class RunnableWithMemory implements Runnable {
        private Runnable runnable;
        public boolean isDone= false;

        public RunnableWithMemory(Runnable runnable) {
            this.runnable= runnable;
        }

        public void run() {
            try {
                runnable.run();
            } finally {
                // The flag is set and notified under the wrapper's monitor, so a waiter between
                // its check and its wait can't miss the signal.
                synchronized (this) {
                    isDone= true;
                    notifyAll();
                }
            }
        }
    }

    /**
     * Runs the runnable in the given realm and waits until it has finished.
     */
    public static void syncExec(Realm realm, Runnable runnable) {
        // In the current realm the runnable runs directly, without waiting on a realm that could
        // only run it after this call returns.
        if (realm.isCurrent()) {
            runnable.run();
            return;
        }
        RunnableWithMemory wrapperRunnable= new RunnableWithMemory(runnable);
        realm.asyncExec(wrapperRunnable);
        synchronized (wrapperRunnable) {
            while (!wrapperRunnable.isDone) {
                try {
                    // An interrupt doesn't end the wait. The interrupt flag is restored so the
                    // caller still sees it.
                    wrapperRunnable.wait();
                } catch (InterruptedException e) {
                    // keep going
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
