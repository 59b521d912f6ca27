package com.ibm.team.reports.rcp.ui.internal.viewers;

import com.ibm.team.reports.rcp.ui.internal.Messages;
import com.ibm.team.reports.rcp.ui.internal.operations.IStatusCollector;
import com.ibm.team.reports.rcp.ui.internal.operations.Operation;
import com.ibm.team.reports.rcp.ui.internal.operations.OperationFailedException;
import com.ibm.team.reports.rcp.ui.internal.operations.RetryQueue;
import com.ibm.team.reports.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.reports.rcp.ui.operations.IOperationRunner;
import com.ibm.team.reports.rcp.ui.utils.StatusUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

/**
 * An abstraction that makes it easy to perform a query asynchronously and to cache the results as
 * an observable set, which can then be used to populate a viewer. The behavior of a
 * {@link Query} is essentially one of a {@link ComputedSet}. When allocated, it invokes a
 * {@link #computeResult(IProgressMonitor)} to compute the collection of resulting elements, then
 * {@link #setContents(Collection)} to store those new results
 * <p>
 * One of the differences between a {@link Query} and a {@link ComputedSet}, however, is a query
 * provides for asynchronous invocation of its underlying operation.
 * 
 *
 */
public abstract class Query<T> extends CachingSet<T> implements IRefreshable {
	/**
	 * Read once at class load; tracing is on only when the debug option equals "true", ignoring
	 * case.
	 */
	private static boolean TRACE_EXECUTE = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.reports.rcp.ui/trace.query.execute")); //$NON-NLS-1$ //$NON-NLS-2$
	
	private Operation queryOperation;
	private Operation refreshOperation;
	/**
	 * One queue shared by every query in the process.
	 */
	private static RetryQueue operations = new RetryQueue(Messages.Query_2, false);
	private IOperationRunner runner = operations;

	/**
	 * Creates a Query on the default {@link Realm}, which also results in the query storing the
	 * result
	 * 
	 * @param runner
	 *            the operation runner used to run the underlying computeResult method
	 */
	public Query(IOperationRunner runner) {
		this(Realm.getDefault(), runner);
	}

	/**
	 * Creates a query on the supplied realm, using the supplied {@link IOperationRunner} to run the
	 * underlying operation.
	 * 
	 * @param realm
	 *            the realm to use when computing updates
	 * @param runner
	 *            the runner used to run the fetch operation, which allows for the re-use of a
	 *            common runner to manage dependencies across queries, or the use of a
	 *            per-connection runner to honor the fact that each connection can provide its own
	 *            concurrent request handling behavior
	 */
	public Query(Realm realm, IOperationRunner runner) {
		super(realm);
		Assert.isNotNull(runner);
		// A new query counts as stale until its first result has been delivered to the realm.
		setStale(true);
		this.runner = runner;
		queryOperation = new Operation() {
			public void run(IProgressMonitor monitor, IStatusCollector status) throws OperationFailedException {
				boolean ranSetContents = false;
				try {
					if (TRACE_EXECUTE){
						System.out.println("Computing query: " + getName() + " (" + Query.this + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					// Compute the actual contents outside of the UI thread
					final Collection<T> result = computeResult(monitor);
					// Set only after computeResult returns. From here the realm runnable below
					// clears the stale flag. If computeResult throws, checked or not, the finally
					// block clears it instead, so each run clears it exactly once.
					ranSetContents = true;
					SWTUtil.greedyExec(getRealm(), new Runnable() {
						public void run() {
							try {
								// A RuntimeException from setContents is logged rather than
								// rethrown, and the finally block still clears the stale flag.
								setContents(result);
							} catch (RuntimeException e) {
								StatusUtil.log(this, IStatus.ERROR, "Error in query " + Query.this.getClass().getName(), e); //$NON-NLS-1$
							} finally {
								setStale(false);
							}
						}
					});
				} catch (InvocationTargetException e) {
					// The cause of the InvocationTargetException becomes the failure status, not
					// the wrapper.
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
		// The refresh runs in two steps on the same runner: flushing the cache first, then
		// enqueuing queryOperation, so the recompute is always queued after the flush has
		// finished.
		refreshOperation = new Operation() {
			public void run(IProgressMonitor monitor, IStatusCollector status) throws OperationFailedException {
				// Make sure to flush the cache first. This is
				// executed inside the queue so that it doesn't
				// block the UI thread.

				flushCache(monitor);
				// Enqueue the query again.
				getOperationRunner().enqueue(getName(), queryOperation);
			}
		};
	}

	/**
	 * Returns the name of this query, used when enqueuing its operations.
	 */
	public abstract String getName();

	@Override
	protected void allocate() {
		// Allocation is what first triggers the query: it marks the set stale and enqueues
		// queryOperation.
		forceUpdate();
		super.allocate();
	}

	public void update() {
		forceUpdate();
	}

	protected final void forceUpdate() {
		// Without a realm there is nowhere to deliver results, so nothing is enqueued.
		if (getRealm() == null) {
			return;
		}
		SWTUtil.greedyExec(getRealm(), new Runnable() {
			public void run() {
				setStale(true);
			}
		});
		// Each call enqueues another run under the same name, even while a previous run is
		// pending.
		runner.enqueue(getName(), queryOperation);
	}

	/**
	 * Called from refreshOperation on the runner, never on the UI thread, before the query is
	 * recomputed.
	 */
	protected void flushCache(IProgressMonitor monitor) {
		// does nothing by default; subclasses may override to discard cached state before a refresh
	}

	/**
	 * Flushes the cache and causes computeResult to be called again to recompute this set, working
	 * to avoid overloading the UI with the operation which, depending on implementation, may be
	 * expensive
	 */
	public void refresh() {
		// A non-null current Display means this is a UI thread, so the flag is set directly; any
		// other thread marshals the change into the realm.
		if (Display.getCurrent() != null) {
			setStale(true);
		} else {
			SWTUtil.greedyExec(getRealm(), new Runnable() {

				public void run() {
					setStale(true);
				}
			});
		}
		// Add operation to run which flushes the cached state.
		getOperationRunner().enqueue(getName(), refreshOperation);

	}

	/**
	 * Returns the runner that was supplied at construction of this operation so any dependent
	 * operations can also be run on the same operation runner.
	 * 
	 * @return the operation runner supplied at construction time
	 */
	protected final IOperationRunner getOperationRunner() {
		return runner;
	}

	public boolean canRefresh() {
		return true;
	}

	protected void deallocate() {
		super.deallocate();
		// Once deallocated, the contents count as stale until a later allocation recomputes them.
		setStale(true);
	}

	/**
	 * Does the work of actually computing a result to be stored as the content of this query.
	 * 
	 * @param monitor
	 * @return the result of this query
	 */
	public abstract List<T> computeResult(IProgressMonitor monitor) throws InvocationTargetException;
}
