package com.ibm.team.reports.rcp.ui.viewers;

import com.ibm.team.reports.rcp.ui.internal.Messages;
import com.ibm.team.reports.rcp.ui.internal.operations.IStatusCollector;
import com.ibm.team.reports.rcp.ui.internal.operations.OperationFailedException;
import com.ibm.team.reports.rcp.ui.internal.operations.RepositoryOperation;
import com.ibm.team.reports.rcp.ui.internal.query.ILazyUpdatable;
import com.ibm.team.reports.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.reports.rcp.ui.internal.viewers.Query;
import com.ibm.team.reports.rcp.ui.operations.IOperationRunner;
import com.ibm.team.reports.rcp.ui.utils.StatusUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A base class for Queries that depend on the existence of a repository connection.
 * Listening for the logging-in event on the repository, and recomputing when the repository connection is
 * reestablished. 
 * 
 *
 */
public abstract class RepositoryQuery<T> extends Query<T> implements ILazyUpdatable {

    
    /**
     * Never null, enforced by the constructor. The caller owns the repository; this query only
     * registers and removes a listener on it.
     */
    private ITeamRepository repository;
   
    /**
     * A flag to indicate that the cache needs to be cleared before it is updated.
     */
    private volatile boolean needsRefresh;

    private boolean allowAutoUpdate = true;

    /**
     * Guards doAttach and doDetach so listeners are registered at most once and removed only if
     * they were added.
     */
    private boolean isAttached = false;

    /**
     * Holds a Boolean that is true while an update was suppressed. Listeners stay detached while
     * it is set.
     */
    private WritableValue dirty;
    /**
     * Provides push notification for the fact that updates are available.
     */
    private IListener changeListener = new IListener() {

        // Repository "state" events either recompute the result or, when auto update is off, mark
        // the query dirty.
        public void handleEvents(List events) {
            update();
        }
    };

    /**
     * Construct a new query, for execution on the default Realm.
     * @param repository
     *            The repository query to track. Note that this repository handle belongs to the caller.
     * @param context
     */
    public RepositoryQuery(final ITeamRepository repository, IOperationRunner context) {
       this(Realm.getDefault(), repository, context);
    }
    
    /**
     * Create a Query, executed on the given Realm
     * @param realm
     * @param repository
     * @param context
     */
    public RepositoryQuery(Realm realm, final ITeamRepository repository, final IOperationRunner context) {
        super(realm, context);
        this.repository = repository;
        if (repository==null)
            throw new IllegalArgumentException();
        // Starting at false keeps the unboxing in isDirty() from ever seeing null.
        dirty = new WritableValue(realm); // nonnull
        dirty.setValue(false);
    }

    /**
     * Boolean property to determine whether this query will update newly revealed
     * data. If this is set to <code>false</code> the query must be explicitly refreshed
     * to be updated.  
     * 
     * @param permitUpdates  if <code>true</code>, this query will automatically refresh
     * whenever a new event is delivered from the repository triggering an update.
     */
    public final void setAutoUpdate(final boolean permitUpdates) {
        this.allowAutoUpdate = permitUpdates;
        // Enabling auto update while an update is pending clears the dirty flag and reattaches,
        // asynchronously on the realm.
        if (isDirty() && permitUpdates) {
            confirmUpdate();
        }
    }

    /**
     * The query becomes dirty when an update arrives while AutoUpdate is not enabled.
     */    
    private boolean isDirty() {
        return ((Boolean)dirty.getValue()).booleanValue();
    }
    
    @Override
    protected final void flushCache(final IProgressMonitor monitor) {
        // The base cache is flushed without a monitor. doFlushCache failures are only logged, and
        // the next fetch is forced in any case.
        super.flushCache(null);
        try {
            doFlushCache(monitor);
        } catch (TeamRepositoryException e) {
            StatusUtil.log(this,e);
        }
        needsRefresh = true;
    }

    protected void doFlushCache(IProgressMonitor monitor) throws TeamRepositoryException {
    }
    @Override
    public final List<T> computeResult(final IProgressMonitor monitor) throws InvocationTargetException {
        List<T> result;
        if (repository.loggedIn()) {
           
            try {
                // The flag is consumed before fetching, so if fetchResult throws, the forced
                // refresh is not repeated on the next run.
                final boolean shouldRefresh = needsRefresh;
                needsRefresh = false;
                result = fetchResult(shouldRefresh,monitor);
            } catch (final ConnectionException e) {
                
                // The failure is rethrown only while still logged in and with the lowest bit of
                // getErrorState() clear. Otherwise it is treated like a dropped connection and
                // gives an empty result.
                if (repository.loggedIn() && ((repository.getErrorState() & 1)==0)) {
                    //One of the few times we actually want to explicitly rethrow.
                    throw new InvocationTargetException(e);
                }
                result = Collections.emptyList();
            } catch (final NotLoggedInException e) {
                // We expect that the connection might drop. This would be a normal condition for a disconnected repository.
                result = Collections.emptyList();
            } catch (final TeamRepositoryException e) {
                // some other failure. use  InvocationTargetException to expose out
                throw new InvocationTargetException(e);
            }
        } else {
            // we're clearly not connected.
            result = Collections.emptyList();
        }
        return result;
    }
    
    /**
     * Override this to add listeners to the repository, and model objects that update the query when they change.
     */
    protected abstract void attachListeners();

    /**
     * Override this to remove listeners
     */
    protected abstract void detachListeners();

    @Override
    public void update() {
    	// With auto update off, the result is not recomputed. Listeners are detached and the query
    	// is marked dirty on the realm thread, so no further events arrive until confirmUpdate or
    	// refresh.
    	if (allowAutoUpdate) {
    		super.update();
    	}else {
    	    getRealm().asyncExec(new Runnable() {

                public void run() {
                   doDetach();
                   dirty.setValue(true);
                }});
    	}
    }

    @Override
    protected final void allocate() {
        // Allocating while dirty attaches nothing; confirmUpdate or refresh reattaches later.
        if (!isDirty()) { // if isDirty() we've deallocated while the dirty flag was set.
        	doAttach();
        }
    }
    /**
     * a manual refresh will:
     * <ul>
     * <li>Schedule a recalculation of the results</li>
     * <li>Reattach any listeners.</li>
     * </ul>
     */
    @Override
    public void refresh() {
        getOperationRunner().enqueue(Messages.RepositoryQuery_0, new RepositoryOperation() {

            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                flushCache(monitor);
                // If the query was dirty and allocated, reattaching takes the place of
                // forceUpdate. In every other case a forced update runs.
                SWTUtil.greedyExec(getRealm(), new Runnable() {
                    public void run() {
                        boolean ranRefresh = false;
                        if (dirty.getValue().equals(true)) {
                            dirty.setValue(false);
                            if (isAllocated()) {
                                ranRefresh = true;
                                doAttach();
                            }
                        }
                        if (!ranRefresh) {
                            forceUpdate();
                        }
                    }
                });

            }

        });
    }

    /**
     * The flag is set before attaching so a re-entrant call returns at once. Listeners are in
     * place before super.allocate().
     */
    private void doAttach() {
        if (isAttached) return;
        isAttached = true;
        attachListeners();
        repository.addGenericListener("state", changeListener); //$NON-NLS-1$
        super.allocate();
    }

    @Override
    protected final void deallocate() {
        doDetach();
    }

    /**
     * Undoes doAttach in reverse order: the flag first, then the base deallocation, then the
     * listeners.
     */
    private void doDetach() {
        if (!isAttached) return;
        isAttached = false;
        super.deallocate();
        repository.removeGenericListener("state", changeListener); //$NON-NLS-1$
        detachListeners();
    }
    
    protected final ITeamRepository getRepository() {
        return repository;
    }
    /**
     * Compute the model object result for this Query.
     * Implementations can throw ConnectionExceptions, NotLoggedInExceptions and other TeamRepositoryExceptions. 
     * @param force 
     * 
     * @param progress
     * @return A list of model objects. This list may be empty if no model objects match this query, or if the connection is closed.
     * @throws TeamRepositoryException 
     */
    protected abstract List<T> fetchResult(boolean force, final IProgressMonitor progress) throws TeamRepositoryException;

    @Override
    public final IObservableValue getDirtyFlag() {
        return dirty;
    }

    @Override
    public void confirmUpdate() {
        // Does nothing unless dirty. The flag is cleared even when the query is not allocated, so
        // a later allocate attaches normally.
        getRealm().asyncExec(new Runnable() {

            public void run() {
                if (dirty.getValue().equals(true)) {
                    dirty.setValue(false);
                    if (isAllocated()) {
                        doAttach();
                    }
                }
            }
        });
    }
    @Override
    public synchronized void dispose() {
        // Listeners are removed before the base class disposes its state.
        doDetach();
        super.dispose();    
    }
}
