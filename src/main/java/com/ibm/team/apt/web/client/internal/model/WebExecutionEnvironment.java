/*
 * Runs planning work in the browser by turning callables into workers driven by window timers. A
 * worker calls its function with a progress monitor and keeps rescheduling itself while the
 * function returns a non-negative delay; nothing runs until schedule is called. The monitor comes
 * from the service provider's progress service when one exists, and otherwise is a no-op monitor
 * or null.
 */
package com.ibm.team.apt.web.client.internal.model;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.apt.api.client.internal.IExecutionEnvironment;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.planning.NullProgressMonitor;

public class WebExecutionEnvironment extends DojoObject implements IExecutionEnvironment {

    private final IServiceProvider fServiceProvider;

    static class QueuedWorker extends DojoObject implements IQueuedWorker {
        // Calls the function and reschedules itself as long as it returns a non-negative delay
        Window.IDeferredRunnable fRunnable = new Window.IDeferredRunnable() {
            public void run() {
                // The function's result is the delay in milliseconds before the next run. A
                // negative value such as -1 ends the loop, while 0 queues another run on the next
                // timer turn; this refers to this same runnable.
                Integer delay = (Integer) Functions.call(fFunction, new Object[] { fMonitor });
                if (delay >= 0) {
                    BrowserEnvironment.window.setTimeout(this, delay);
                }
            };
        };
        final IProgressMonitor fMonitor;
        final IJSFunction fFunction;

        private QueuedWorker(IJSFunction _function, IProgressMonitor monitor) {
            fFunction = _function;
            fMonitor = monitor;
        }

        public void schedule(int delay) {
            BrowserEnvironment.window.setTimeout(fRunnable, delay);
        }
    }

    public WebExecutionEnvironment(IServiceProvider serviceProvider) {
        fServiceProvider = serviceProvider;
    }

    public IQueuedWorker newWorker(ICallable<Integer> run) {
        // No monitor is attached, so the callable receives null.
        return new QueuedWorker(run, null);
    }

    public IQueuedWorker newWorkerWithProgress(final ICallableWithProgress<Integer> run) {
        IProgressService service = fServiceProvider.getService(IProgressService.class);
        if (service != null) {
            return service.runWithProgress(new IProgressRunnable<IQueuedWorker, RuntimeException>() {
                public IQueuedWorker run(IProgressMonitor monitor) throws RuntimeException {
                    return new QueuedWorker(run, monitor);
                }
                
            });
        }
        // Without a progress service, the callable still gets a non-null monitor.
        return new QueuedWorker(run, NullProgressMonitor.DEFAULT);
    }

    public <T> T runWithLock(ICallable<T> run, Object mutex) {
        assert false : "Unsupported operation"; //$NON-NLS-1$
        return null;
    }

}
