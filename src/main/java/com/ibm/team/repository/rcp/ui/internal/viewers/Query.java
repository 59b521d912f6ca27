package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RetryQueue;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.widgets.Display;

/**
 * Abstract implementation of a query.  When allocated a query
 * will enqueue an async operation to run the query.  When the query finishes,
 * the result is set as the contents of this set.
 *
 * Clients must implement {@link #computeResult(IProgressMonitor)} in order to
 * compute the query result.  This method will be run in an async operation,
 * so it is allowed to be long running or to block.
 */
public abstract class Query<T> extends CachingSet<T> implements IRefreshable {

	/** Flag for execution tracing debugging to console */
	private static boolean TRACE_EXECUTE = "true".equalsIgnoreCase(Platform.getDebugOption(RepositoryUiPlugin.PLUGIN_ID + "/trace.query.execute")); //$NON-NLS-1$ //$NON-NLS-2$

	/** Operation to compute query results */
	private Operation queryOperation;

	/** Operation to flush caches and recompute the query */
	private Operation refreshOperation;

	/** Main operation queue */
	private static RetryQueue operations = new RetryQueue(Messages.Query_2, false);

	private IOperationRunner runner = operations;


	/**
	 * Constructs a new query in the default realm.
	 *
	 * @param runner the runner used to enqueue the query operations
	 */
	public Query(IOperationRunner runner) {
		this(Realm.getDefault(), runner);
	}

	/**
	 * Constructs a new query.
	 *
	 * @param realm the realm in which the contents are updated
	 * @param runner the runner used to enqueue the query operations
	 */
	public Query(Realm realm, IOperationRunner runner) {
		super(realm);
		Assert.isNotNull(runner);
		// Stays stale until the first result has been applied.
		setStale(true);
		this.runner = runner;

		queryOperation = new Operation() {
			public void run(IProgressMonitor monitor, IStatusCollector status) throws OperationFailedException {
				boolean ranSetContents = false;

				try {
					if (TRACE_EXECUTE) {
						System.out.println("Computing query: " + getName() + " (" + Query.this + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}

					final Collection<T> result = computeResult(monitor);

					// This is set only after computeResult returns. If computeResult throws, the
					// finally block still clears the stale flag, so the viewer does not stay
					// stale.
					ranSetContents = true;
					// Contents are applied inside the realm. A RuntimeException from setContents
					// is logged, and the stale flag is cleared either way.
					SWTUtil.greedyExec(getRealm(), new Runnable() {
						public void run() {
							try {
								setContents(result);
							} catch (RuntimeException e) {
								StatusUtil.log(this, IStatus.ERROR, "Error in query " + Query.this.getClass().getName(), e); //$NON-NLS-1$
							} finally {
								setStale(false);
							}
						}

					});
				} catch (InvocationTargetException e) {
					// A checked failure from computeResult is rethrown with the status of its
					// target exception.
					throw new OperationFailedException(StatusUtil.newStatus(this, e.getTargetException()));
				} finally {
					if (!ranSetContents) {
						SWTUtil.greedyExec(getRealm(), new Runnable() {

							public void run() {
								setStale(false);
							}
						});
					}
				}
			}
		};

		refreshOperation = new Operation() {

			public void run(IProgressMonitor monitor, IStatusCollector status) throws OperationFailedException {
				flushCache(monitor);
				// flushCache runs in the operation thread first, and only then is the normal query
				// enqueued, so recomputation follows the flush.
				runner.enqueue(getName(), queryOperation);
			}

		};
	}

	public abstract String getName();

	protected void allocate() {
		//do not directly propagate update command.  Just run it again.
		forceUpdate();
		super.allocate();
	}

	public void update() {
		//do not directly propagate update command.  Just run it again.
		forceUpdate();
	}

	protected final void forceUpdate() {
		// With no realm, nothing can be marked stale or applied, so nothing is enqueued.
		if (getRealm() == null)
			return;

		SWTUtil.greedyExec(getRealm(), new Runnable() {

			public void run() {
				setStale(true);
			}

		});
		runner.enqueue(getName(), queryOperation);
	}

	/**
	 * Called by the default implementation of refresh().  This hook point is
	 * called in an operation thread and allows subclasses to update or clear internal
	 * caches before the refresh proceeds.  When this method is called, the query
	 * has been put in a stale state to force the viewer to reflect this.  Once
	 * this method returns, the query will be recalculated and its results supplied
	 * to listeners of this query.
	 *
	 * The default behaviour is to do nothing.
	 */
	protected void flushCache(IProgressMonitor monitor) {
		//nothing to do
	}

	public void refresh() {
		// On a UI thread the stale flag is set immediately; otherwise the change is posted to the
		// realm. In both cases this happens before the refresh is enqueued.
		if (Display.getCurrent() != null) {
			setStale(true);
		} else {
			SWTUtil.greedyExec(getRealm(), new Runnable() {

				public void run() {
					setStale(true);
				}

			});
		}
		runner.enqueue(getName(), refreshOperation);
	}

	/**
	 * Returns the interface used to enqueue operations for this query.
	 */
	protected final IOperationRunner getOperationRunner() {
		return runner;
	}

	public boolean canRefresh() {
		return true;
	}
	
	protected void deallocate() {
		super.deallocate();
		// With no listeners the contents are no longer tracked, so the set is marked stale until
		// the next allocate.
		setStale(true);
	}

	/**
	 * Method to be overridden in subclasses.  This method will be called
	 * in an operation thread and is expected to compute the result for the query.
	 *
	 * @return the query result
	 */
	public abstract List<T> computeResult(IProgressMonitor monitor) throws InvocationTargetException;

}
