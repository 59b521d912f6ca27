package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * A function for which looking up the new value is slow, so it
 * must be run as an operation.
 */
public abstract class SlowFunction<K,V> extends SetTransformer<K, V> {
    /**
     * Elements waiting for a fetch, guarded by mutex. Being a set, an element marked dirty several
     * times before a run is fetched once.
     */
    private HashSet pendingFetches = new HashSet();
    private Object mutex = new Object();

    private Display display;
    
    /**
     * @param d a display to run UI updates on
     */
    public SlowFunction(ISetWithListeners<K> domain,
            IOperationRunner runner, Display d, boolean asynch) {
        super(domain, asynch);
        this.display = d;
        this.runner = runner;
    }

    /**
     * Fetch the data for a batch of elements
     * @param elements a list of domain elements to fetch data for 
     * @param monitor a progress monitor to use
     * @return a map from elements to the corresponding result.
     */
    protected abstract Map<K,V> doFetch(Collection<K> elements, IProgressMonitor monitor) throws OperationFailedException;
    
    private IOperationRunner runner;

    private Operation fetchOperation = new Operation() {            
        public void run(IProgressMonitor reporter, IStatusCollector problems)
                throws OperationFailedException {
            // Take the whole batch and empty the set under the lock. Elements marked dirty while
            // doFetch runs stay pending for a later run.
            List toFetch = new ArrayList();
            synchronized(mutex) {
                toFetch.addAll(pendingFetches);
                pendingFetches.clear();
            }
            // Runs outside the lock so markDirty is never blocked by a slow fetch. If this throws,
            // the batch taken above is not put back and nothing is reported.
            final Map<K,V> resultList = doFetch(toFetch, reporter);
            
            // Fill in the values    
            SWTUtil.greedyExec(display, new Runnable() {
                public void run() {
                    reportResults(resultList);
                    setStale(false);
                }
            });
        }
    };
    
    /**
     * Answers at once with the default value; the real value arrives later through reportResults.
     */
    public final V doComputeResult(K element) {
        markDirty(element);
        return getDefaultValue();
    }

    protected final void markDirty(final Object element) {
        // Add this element to the set of elements we need to fetch
        // and mark us as busy.
        SWTUtil.greedyExec(display, new Runnable() {
            public void run() {
                synchronized(mutex) {
                    pendingFetches.add(element);
                }
                
                setStale(true);
                
                runner.enqueue(getOperationName(), fetchOperation);
            }
        });
    }

    protected abstract String getOperationName();

    protected abstract V getDefaultValue();

    /**
     * Dequeue before clearing, so a dequeued run cannot pick up the dropped elements.
     */
    protected void deallocate() {
        super.deallocate();
        
        // Cancel any pending requests
        runner.dequeue(this.fetchOperation);
        
        // Drop the elements still waiting to be fetched
        synchronized(mutex) {
            pendingFetches.clear();
        }
    }
    
    protected Display getDisplay() {
        return display;
    }
}
