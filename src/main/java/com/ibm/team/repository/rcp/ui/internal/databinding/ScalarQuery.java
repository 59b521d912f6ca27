/*
 * Observable value whose content a subclass computes in the background. update requests
 * PENDING_STATUS and enqueues the single reusable operation on the runner. That operation calls
 * computeResult with its progress monitor and posts the result back to this value's realm. There
 * protectedSetValue stores it and fires a change only when it differs from the last value.
 */
package com.ibm.team.repository.rcp.ui.internal.databinding;

import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.ValueDiff;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class ScalarQuery extends AbstractObservableValue {
	private IOperationRunner operationRunner;
	/**
	 * Has error severity and the same code that DatabindingUtil treats as a no-icon message. A
	 * bound page therefore shows the pending text without an icon, while its page completion or OK
	 * button stays disabled.
	 */
	public final static IStatus PENDING_STATUS = new Status(IStatus.ERROR, RepositoryUiPlugin.PLUGIN_ID,
			-1163014131, Messages.ScalarQuery_0, null);
	private Object lastValue;
	private Operation updateJob = new Operation() {

		@Override
		public void run(IProgressMonitor monitor, IStatusCollector problems)
				throws OperationFailedException {
			final Object result = computeResult(monitor);
			
			getRealm().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					protectedSetValue(result);
				}
			});
		}
	};
	
	public ScalarQuery(IOperationRunner operationRunner) {
		this.operationRunner = operationRunner;
		// Runs during construction, so getName and the enqueue happen before any subclass field
		// initializers have run.
		update();
	}
	
	protected abstract Object computeResult(IProgressMonitor monitor);

	public void update() {
		setValue(PENDING_STATUS);
		operationRunner.enqueue(getName(), updateJob);
	}
	
	protected abstract String getName();
	
	protected Object doGetValue() {
		return this.lastValue;
	}

	public Object getValueType() {
		return Object.class;
	}
	
	protected final void protectedSetValue(Object status) {
		// Uses a null-tolerant equality check, so an unchanged result fires no event.
		if (NullUtil.equals(status, lastValue)) {
			return;
		}
		ValueDiff diff = Diffs.createValueDiff(lastValue, status);
		lastValue = status;
		fireValueChange(diff);
	}
}
