package com.ibm.team.reports.rcp.ui.internal.databinding;

import com.ibm.team.reports.rcp.ui.internal.Messages;
import com.ibm.team.reports.rcp.ui.internal.operations.IStatusCollector;
import com.ibm.team.reports.rcp.ui.internal.operations.Operation;
import com.ibm.team.reports.rcp.ui.internal.operations.OperationFailedException;
import com.ibm.team.repository.rcp.core.utils.NullUtil;
import com.ibm.team.reports.rcp.ui.operations.IOperationRunner;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.ValueDiff;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Represents a complex query value that takes time to compute.  This class
 * updates itself on a background thread and sets the value when the result
 * is available.
 */
public abstract class ScalarQuery extends AbstractObservableValue {
    /**
     * This value stands in while a computation is in flight. update sets it before enqueuing, so
     * observers can tell a pending state from a real result.
     */
    public static final IStatus PENDING_STATUS = new Status(IStatus.ERROR, "com.ibm.team.reports.rcp.ui", -1163014131, Messages.ScalarQuery_0, null);
    private IOperationRunner operationRunner;

    /** Last value computed by the query */
    private Object lastValue;

    /**
     * Operation that computes the result in the background and then sets it on the realm.
     */
    private Operation updateJob = new Operation() {
        public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
            // This runs on the runner's thread. The result is handed to the realm thread because
            // the observable value is changed only there.
            final Object result = computeResult(monitor);
            // publish the result on the realm's thread
            getRealm().asyncExec(new Runnable() {
                public void run() {
                    protectedSetValue(result);
                }
            });
        }
    };

    public ScalarQuery(IOperationRunner operationRunner) {
        this.operationRunner = operationRunner;
        // The first computation is enqueued during construction, so the runner must be usable at
        // this point.
        update();
    }

    /**
     * Returns the result of this query
     * @param monitor the progress monitor
     * @return the computed result
     */
    protected abstract Object computeResult(IProgressMonitor monitor);

    /**
     * Call this to re-run the query
     */
    public void update() {
        setValue(PENDING_STATUS);
        operationRunner.enqueue(getName(), updateJob);
    }

    /**
     * Returns the name of operation this item runs
     * @return the operation name
     */
    protected abstract String getName();

    @Override
    protected Object doGetValue() {
        return lastValue;
    }

    @Override
    public Object getValueType() {
        return Object.class;
    }

    /**
     * Stores the value and fires a change event if it differs from the last one.
     * @param status the new value
     */
    protected final void protectedSetValue(Object status) {
        // check that new value is different from old regardless of the
        // old status
        if (NullUtil.equals(status, lastValue)) {
            // An equal value fires no change event, so repeated identical results stay silent.
            return;
        }
        // The diff is built before lastValue is overwritten so that it carries the old value.
        ValueDiff diff = Diffs.createValueDiff(lastValue, status);
        lastValue = status;
        fireValueChange(diff);
    }
}
