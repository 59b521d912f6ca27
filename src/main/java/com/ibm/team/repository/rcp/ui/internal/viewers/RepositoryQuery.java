package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.query.ILazyUpdatable;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base class for any kind of query that is performed against a repository.  
 * <p>
 * WARNING: Because RepositoryQuery listens to changes in the repository, and 
 * invokes {@link #attachListeners()} on the SWT thread, calling {@link #update()}
 * from the SWT thread can cause a deadlock when {@link #attachListeners()} synchronously
 * attempts to add a listener.  So either call {@link #update()} a non-SWT thread, 
 * or subclass #{@link RepositoryQuery} with a technique that does not rely on the 
 * repository's listener interface.  
 * <p>
 */
public abstract class RepositoryQuery<T> extends Query<T> implements ILazyUpdatable {
    /**
     * Never null: the constructor throws IllegalArgumentException when no repository is given.
     */
    private ITeamRepository repository;
    
    /**
     * Volatile because flushCache sets it on the operation runner's thread and computeResult reads
     * and clears it on a background job thread.
     */
    private volatile boolean needsRefresh;
    
    /**
     * When false, repository changes only mark the query dirty and detach listeners; see update().
     */
    private boolean allowAutoUpdate = true;
    
    /**
     * Guards doAttach and doDetach so that each runs at most once per attach/detach cycle.
     */
    private boolean isAttached = false;
    
    // Always hold the value of 'dirty' on the same thread as the realm is running.  
    private WritableValue dirty;
 
    /**
     * Any "state" event from the repository asks for an update, which is subject to the
     * auto-update policy.
     */
    private IListener changeListener = new IListener(){
        public void handleEvents(List events) {
            update();
        }
    };
    
    /**
     * @param repository
     */
    public RepositoryQuery(ITeamRepository repository, IOperationRunner runner) {
        this(Realm.getDefault(), repository, runner);
    }
    
    /**
     * @param repository
     */
    public RepositoryQuery(Realm realm, ITeamRepository repository, IOperationRunner runner) {
        super(realm, runner);
        this.repository = repository;
        // The check runs after super(...), so the superclass is already built when the exception
        // is thrown.
        if(repository == null) {
            throw new IllegalArgumentException();
        }
        // Bound to the query's realm and starts as FALSE, so isDirty() never sees a null value.
        dirty = new WritableValue(realm);
        dirty.setValue(Boolean.FALSE);
    }
    
    /**
     * Sets whether updates that are triggered by changes to the repository will be
     * performed automatically. Default is true.
     * 
     * @param permitUpdates whether updates that are triggered by changes to the repository will be
     * performed automatically.
     */
    public final void setAutoUpdate(boolean permitUpdates) {
        this.allowAutoUpdate = permitUpdates;
        // Turning auto-update back on while dirty queues a confirmUpdate, which clears the flag
        // and reattaches listeners.
        if (isDirty() && permitUpdates) {
            confirmUpdate();
        }
    }
    
    private boolean isDirty() {
        return ((Boolean) dirty.getValue()).booleanValue();
    }
    
    /**
     * Clears the cache, and marks the query as dirty.
     * WARNING: May not be called from the realm thread.  
     * @see Query#flushCache(IProgressMonitor)
     */
    protected final void flushCache(IProgressMonitor monitor) {
        // The cache is cleared before doFlushCache. A failure there is only logged, so
        // needsRefresh is still set and the next fetch gets shouldRefresh true.
        super.flushCache(null);
        try {
            doFlushCache(monitor);
        } catch (TeamRepositoryException e) {
            StatusUtil.log(this, e);
        }
        needsRefresh = true;
    }
    
    /**
     * Extensions of this point may override this method in order to clear any additional caches
     * when the cache is flushed.
     * WARNING: May not be called from the realm thread. 
     * @param monitor the progress monitor.
     */
    protected void doFlushCache(IProgressMonitor monitor) throws TeamRepositoryException {        
    }

    /**
     * Provides results to all parties that are currently listening to the query.
     * This method is invoked by Query when performing an update, and is run inside
     * a background job thread.  
     * @see Query#computeResult(IProgressMonitor)
     */
    public final List<T> computeResult(IProgressMonitor monitor) throws InvocationTargetException {
        if (repository.loggedIn()) {
            try {
                // The flag is read and cleared before the fetch, so it is used up even if
                // fetchResult throws.
                boolean shouldRefresh = needsRefresh;
                needsRefresh = false;
                List<T> result = fetchResult(shouldRefresh, monitor);
                return result;
            } catch (ConnectionException e) {
                // If we are logged in and unable to connect then log. Otherwise silently ignore
                if (repository.loggedIn() && (repository.getErrorState() & 1) == 0)
                    throw new InvocationTargetException(e);
                return Collections.emptyList();
            } catch (NotLoggedInException e) {
                // Logging out during the fetch gives an empty result, not an error.
                return Collections.emptyList();
            } catch (TeamRepositoryException e) {
                throw new InvocationTargetException(e);
            }
        } else {
            // Not logged in... return an empty list
            return Collections.emptyList();
        }
    }
    
    /**
     * Should return a list containing all current query results. The implementation does not need to be
     * terribly performant, as it will not be invoked unless there is a client listening to the query.
     * <p>
     * This method is guaranteed to only be run in a background thread. That means the
     * implementation is permitted to block - but non-blocking is better. 
     * 
     * @param shouldRefresh The cache flush status if some updates fell to detect
     *                       the cache should be flushed. 
     * @param monitor Will not be null.  It is safe to partially report incremental
     *                progress to this monitor.
     * @return results that should be displayed to the query consumer.
     */
    abstract protected List<T> fetchResult(boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException; 
    
    /**
     * Attaches listeners used to detect whether the result is stale. Will be invoked on the realm thread.  
     * @see #detachListeners()
     */
    abstract protected void attachListeners();
    
    /**
     * Undoes the effects of #{@link #attachListeners()}. Will be invoked on the realm thread.
     * See {@link #attachListeners()}.
     */
    abstract protected void detachListeners();

    /**
     * When an update is requested, the auto-update flag is consulted to determine if the update
     * should run immediately.  Note that the auto-update flag has absolutely no impact on calls
     * to #{@link #forceUpdate()}.  
     */
    public void update() {
        if (allowAutoUpdate)
            super.update();
        else {
            // With auto-update off, the query detaches and marks itself dirty on the realm thread
            // instead of updating. While detached, further repository events do not reach it until
            // confirmUpdate or refresh reattaches.
            getRealm().asyncExec(new Runnable() {
                public void run() {
                    doDetach();
                    dirty.setValue(Boolean.TRUE);
                }
            });
        }
    }
    
    /**
     * When this query is allocated, it will register listeners that invalidate the
     * current query result.  Note that the "stale" callbacks can be invoked only 
     * on the realm thread.  
     */
    protected final void allocate() {
        // A dirty query stays detached here. confirmUpdate or refresh attaches it later if it is
        // still allocated.
        if (!isDirty()) {
            doAttach();
        }
        // If we are dirty, attaching is delayed until the user permits an update.
    }

    /**
     * Checks automatic-update policy to determine if we should attach the listeners
     * immediately.
     */
    public void refresh() {
        getOperationRunner().enqueue(Messages.RepositoryQuery_0, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                // Runs on the runner's thread, which meets flushCache's rule of not being called
                // from the realm thread.
                flushCache(monitor);
                
                // Both the dirty check and the reattach happen on the realm thread, where dirty is
                // changed.
                SWTUtil.greedyExec(getRealm(), new Runnable() {
                    public void run() {
                        // If we are dirty (ie, have out-of-date data), then "refreshing" now means that we
                        // keep the data, but return to "auto update" mode.
                        boolean ranRefresh = false;
                        // Dirty data is kept and listeners are reattached without a forced update.
                        // If the query is dirty but not allocated, the forced update still runs.
                        if (dirty.getValue().equals(Boolean.TRUE)) {
                            dirty.setValue(Boolean.FALSE);
                            if (isAllocated()) {
                                ranRefresh = true;
                                doAttach();
                            }
                        }
                        
                        // If we just discarded dirty data, there is no need to refresh
                        if (!ranRefresh) {
                            RepositoryQuery.this.forceUpdate();
                        }
                    }
                });
            }
        });
    }

    /**
     * Attaches listeners and invokes the superclass's allocate method.
     */
    private void doAttach() {
        if (isAttached)
            return;
        isAttached = true;

        // Order: subclass listeners, then the repository listener, then super.allocate. doDetach
        // undoes these in reverse order.
        attachListeners();
        repository.addGenericListener("state", changeListener);
        super.allocate();
    }
    
    /**
     * When this query is collected, it will remove its listeners.  
     */
    protected final void deallocate() {
        doDetach();
    }
    
    private void doDetach() {
        if (!isAttached)
            return;
        isAttached = false;
        
        super.deallocate();
        repository.removeGenericListener("state", changeListener);
        detachListeners();
    }
    
    protected final ITeamRepository getRepository() {
        return repository;
    }
    

    /**
     * Returns an IObservableValue containining the state of the dirty flag.  Updates to the
     * dirty flag always occur on the realm thread.  
     */
    public final IObservableValue getDirtyFlag() {
        return dirty;
    }

    /**
     * Allows the client of this query to request that a previously-recorded dirtiness can
     * be acknowledged.  This confirmation is required if the query is not "in auto-update" mode.
     */
    public void confirmUpdate() {
        // Asynchronous, so the call returns before the flag changes. It does nothing when the
        // query is not dirty.
        getRealm().asyncExec(new Runnable() {
            public void run() {
                if (dirty.getValue().equals(Boolean.TRUE)) {
                    dirty.setValue(Boolean.FALSE);
                    if (isAllocated())
                        doAttach();
                }
            }
        });
    }
    
    public synchronized void dispose() {
        // Listeners are removed before the superclass disposes.
        doDetach();
        super.dispose();
    }
}
