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
 * A logical set whose contents are computed by a query which may need to be run in the
 * background, and which may take some time to run.  Defines two general operations: update and refresh.
 * Updates are performed automatically whenever this query is allocated.  An update recomputes
 * the query contents.  A refresh does the same, but first requests that any caches should be flushed.
 * The caching behavior is left up to the subclasses of this query.
 * 
 * <p>See the inherited methods in <code>CachingSet</code> for information on how the content is computed.</p>
 * 
 */
public abstract class Query<T> extends CachingSet<T> implements IRefreshable {
	private static boolean TRACE_EXECUTE = "true".equalsIgnoreCase(Platform.getDebugOption(RepositoryUiPlugin.PLUGIN_ID + "/trace.query.execute")); //$NON-NLS-1$ //$NON-NLS-2$
	private Operation queryOperation;
	private Operation refreshOperation;
	private static RetryQueue operations = new RetryQueue(Messages.Query_2, false);
	private IOperationRunner runner = operations;
	
	public Query(IOperationRunner runner) {
		this(Realm.getDefault(), runner);
	}
	
	public Query(Realm realm, IOperationRunner runner) {
		super(realm);
		Assert.isNotNull(runner);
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
					ranSetContents = true;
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
				Query.this.runner.enqueue(getName(), queryOperation);
			}
		};
	}
	
	/**
	 * @return the name of the query, used when enqueueing its operations.
	 */
	public abstract String getName();
	
	protected void allocate() {
		forceUpdate();
		super.allocate();
	}
	
	/**
	 * Update the query content by enqueueing the query operation.
	 */
	public void update() {
		forceUpdate();
	}
	
	protected final void forceUpdate() {
		SWTUtil.greedyExec(getRealm(), new Runnable() {
			public void run() {
				setStale(true);
			}
		});
		runner.enqueue(getName(), queryOperation);
	}

	/**
	 * Override point to flush any caches associated with this query.  Any requests after the flush operation take
	 * place should result in completely fresh data.  The default implementation does nothing.
	 * @param monitor the progress monitor
	 */
	protected void flushCache(IProgressMonitor monitor) {
	}

	/**
	 * Force a refresh of this query: flush the caches, then recompute the contents.
	 */
	public void refresh() {
		// Mark stale directly on the UI thread, otherwise through the realm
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
	 * Return the operation runner associated with this query.
	 * @return runner the runner associated with this query
	 */
	protected final IOperationRunner getOperationRunner() {
		return runner;
	}
	
	public boolean canRefresh() {
		return true;
	}
	
	protected void deallocate() {
		super.deallocate();
		setStale(true);
	}
	
	public abstract List<T> computeResult(IProgressMonitor monitor) throws InvocationTargetException;
}
