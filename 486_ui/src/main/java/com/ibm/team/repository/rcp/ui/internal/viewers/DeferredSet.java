/*
 * Mirrors a wrapped set, forwarding its diffs and staleness, but can be frozen so observers keep
 * seeing a snapshot while the wrapped set changes. Freezing is requested with setDeferred(true)
 * and takes effect only when the wrapped set next changes, through a runnable run once on the
 * realm; setDeferred(false) unfreezes at once. While frozen the listeners on the wrapped set are
 * removed and computeElements returns the snapshot. Unfreezing reattaches them and fires a single
 * diff from the snapshot to the current contents.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A set which wraps another set, but which has the ability to
 * "defer" updates until later.
 *
 */
public class DeferredSet<T> extends AbstractSetWithListeners<T> implements IRefreshable {

    private ISetWithListeners<T> toWrap;
    /**
     * Snapshot taken when deferral starts; non-null exactly while the set is frozen and allocated.
     */
    private Collection<T> oldContents = null;

    private boolean isDeferred;
    private boolean deferRequested = false;
    private Runnable deferRunnable = new Runnable() {
        public void run() {
            // Checks the request again because setDeferred(false) may have cleared it before the
            // runnable ran.
            if (deferRequested) {
                makeDeferred(true);
            }
        }
    };
    
    private ISetListener<T> addRemoveListener = new ISetListener<T>() {

        public void changed(SetDiff<T> diff) {
            // The change that triggers deferral is still forwarded below; only changes after the
            // listeners are removed are held back.
            if (deferRequested) {
                SWTUtil.runOnce(getRealm(), deferRunnable);
            }
            fireDiff(diff);
        }
    };

    private IStaleListener staleListener = new IStaleListener() {
        public void setStale(Object staleObject, boolean setStale) {
            DeferredSet.this.setStale(setStale);
        }
    };
    
    public DeferredSet(ISetWithListeners<T> toWrap) {
        this.toWrap = toWrap;
        this.isDeferred = false;
    }
    
    protected void startDeferred() {
        oldContents = new ArrayList<T>();
        oldContents.addAll(toWrap.toCollection());
        toWrap.removeListener(addRemoveListener);
        toWrap.removeStaleListener(staleListener);
    }
    
    public void setDeferred(boolean isDeferred) {
        if (isDeferred) {
            deferRequested = true;
        } else {
            deferRequested = false;
            makeDeferred(false);
        }
    }
    
    /**
     * Calls with the current state are ignored. When unallocated only the flag changes, and
     * allocate later decides from it whether to attach listeners.
     */
    private void makeDeferred(boolean isDeferred) {
        if (isDeferred != this.isDeferred) {
            this.isDeferred = isDeferred;
            deferRequested = false;
            if (isAllocated()) {
                if (isDeferred) {
                    startDeferred();
                } else {
                    stopDeferred();
                }
            }
        }
    }

    private void stopDeferred() {
        toWrap.addListener(addRemoveListener);
        toWrap.addStaleListener(staleListener);
        Collection<T> newContents = toWrap.toCollection();
        SetDiff<T> diff = SetDiff.computeDiff(oldContents, newContents);
        // The snapshot is dropped before firing, so listeners of this diff already read the live
        // contents through computeElements.
        oldContents = null;
        fireDiff(diff);
        setStale(toWrap.isStale());
    }

    @Override
    protected Collection<T> computeElements() {
        if (oldContents != null) {
            return oldContents;
        } else {
            return toWrap.toCollection();
        }
    }

    @Override
    protected void allocate() {
        if (!isDeferred) {
            toWrap.addListener(addRemoveListener);
            toWrap.addStaleListener(staleListener);
            setStale(toWrap.isStale());
        }
        super.allocate();
    }
    
    /**
     * When frozen, startDeferred already removed the listeners, so only the snapshot is discarded
     * and the set is marked stale.
     */
    @Override
    protected void deallocate() {
        super.deallocate();
        if (oldContents != null) {
            oldContents = null;
            setStale(true);
        } else {
            toWrap.removeListener(addRemoveListener);
            toWrap.removeStaleListener(staleListener);
        }
    }

    public boolean isDeferred() {
        return isDeferred;
    }

    /**
     * Refreshing is delegated to the wrapped set when it adapts to IRefreshable; otherwise
     * canRefresh is false and refresh does nothing.
     */
    public boolean canRefresh() {
        IRefreshable refreshable = (IRefreshable)Adapters.getAdapter(toWrap, IRefreshable.class);
        if (refreshable != null && refreshable.canRefresh()) {
            return true;
        } else {
            return false;
        }
    }

    public void refresh() {
        IRefreshable refreshable = (IRefreshable)Adapters.getAdapter(toWrap, IRefreshable.class);
        if (refreshable != null) {
            refreshable.refresh();
        }
    }
    
}
