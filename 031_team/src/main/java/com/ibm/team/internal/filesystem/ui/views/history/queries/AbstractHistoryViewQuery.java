/*
 * Base for history queries that read entries from an item context fetched lazily from a namespace
 * and rerun when that context reports a history change. fetchResult gets or creates the context,
 * then passes it with the entry count to the subclass's fetchResult. Listener registration needs
 * both the allocated flag and a context: attachListeners sets the flag and registers if a context
 * exists, and initializeContext registers a newly created context if the flag is already set.
 * detachListeners removes the listener and drops the context, so the next fetch builds a new one.
 * The context and the flag are guarded by the instance lock; getContext and refresh run outside
 * it.
 */
package com.ibm.team.internal.filesystem.ui.views.history.queries;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Abstract class which makes it easier to hook up listeners to the repository query.
 *
 */
public abstract class AbstractHistoryViewQuery extends RepositoryQuery {
    
    private IChangeListener changeListener = new IChangeListener(){
        public void changed(Object source, Object property) {
            // The property is compared by reference, and only history changes trigger an update.
            if(property == IItemContext.PROP_HISTORY){
                AbstractHistoryViewQuery.this.update();
            }
        }
    };
    private volatile int entryCount;
    private IItemContext context = null;
    // the namespace to search for changes in
    private ItemNamespace namespace;
    /**
     * True between attachListeners and detachListeners; it decides whether a newly created context
     * gets the listener.
     */
    private boolean allocated;


    public AbstractHistoryViewQuery(ITeamRepository repo, ItemNamespace namespace, IOperationRunner runner, int entryCount) {
        super(repo, runner);
        this.namespace = namespace;
        this.entryCount = entryCount;
    }
    
    public String getName(){
        return Messages.HistoryViewQuery_queryName; 
    }

    protected void doFlushCache(IProgressMonitor monitor) throws TeamRepositoryException {
        IItemContext localContext;
        // The context is copied under the lock and refreshed outside it, so a slow refresh does
        // not block attach or detach. With no context yet there is nothing to refresh.
        synchronized(this){
            localContext = this.context;
        }
        if(localContext != null){
            localContext.refresh(monitor);
        }
    }

    protected List fetchResult(boolean needsRefresh, IProgressMonitor mon) throws TeamRepositoryException {
        // 1 of 100 ticks goes to getting the context and 99 to the subclass fetch.
        SubMonitor monitor = SubMonitor.convert(mon,100);
        IItemContext localContext = initializeContext(monitor.newChild(1));
        return fetchResult(localContext,entryCount,monitor.newChild(99));
    }


    private IItemContext initializeContext(IProgressMonitor monitor)
            throws TeamRepositoryException {
        IItemContext localContext;
        synchronized(this){
            localContext = this.context;
        }
        if(localContext == null){
            localContext = namespace.getContext(monitor);
            synchronized(this){
                // Re-checked under the lock because getContext ran unlocked. If another thread
                // stored a context first, that one is used and this one is dropped, so only one
                // context ever carries the listener.
                if(this.context == null){
                    this.context = localContext;
                    if(allocated){
                        context.addHistoryListener(changeListener);
                    }
                }else {
                    localContext = this.context;
                }
            }
        }
        return localContext;
    }


    /**
     * 
     * @param context The context being displayed in the history view.
     * @param entryCount the number of entries to fetch
     * @param progress
     * @return a list of history entries that should be displayed 
     * @throws TeamRepositoryException
     */
    protected abstract List fetchResult(IItemContext context, int entryCount, IProgressMonitor progress) throws TeamRepositoryException;

    protected static boolean isWritable(IItemContext context) {
        if(context instanceof WorkspaceContext){
            WorkspaceContext wc = (WorkspaceContext) context;
            // Writable only for a workspace context whose owner equals the contributor logged in
            // to the context's repository; every other context is read-only.
            return ConnectionUtil.getOwner(wc.getWorkspace()).equals(Repositories.getLoggedInContributor(context.getNamespace().getRepository()));
        }
        return false;
    }

    protected void detachListeners(){
        detachListener();
        // The flag is cleared after the listener is removed and the context dropped.
        synchronized(this){
            allocated = false;
        }
    }
    
    protected synchronized void attachListeners(){
        allocated = true;
        if(context != null){
            context.addHistoryListener(changeListener);
        }
    }
    
    /**
     * Cleanup any listeners we have installed against the repository.
     */
    private synchronized void detachListener() {
        if(context != null){
            context.removeHistoryListener(changeListener);
            // Dropping the context makes the next fetch get a new one from the namespace.
            context = null;
        }
    }



}
