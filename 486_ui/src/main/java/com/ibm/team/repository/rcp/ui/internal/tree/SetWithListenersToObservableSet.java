/*
 * Presents an ISetWithListeners as an observable set and mirrors its contents, changes and stale
 * state. The change listener on the wrapped set is attached only while this observable has
 * listeners of its own, and each wrapped SetDiff is re-fired as a data-binding set diff. The stale
 * listener is attached for the whole lifetime, from construction until dispose. Contents are
 * copied into a fresh HashSet each time getWrappedSet is called.
 */
package com.ibm.team.repository.rcp.ui.internal.tree;

import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.IStaleListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.databinding.observable.Diffs;

/**
 * Wraps an {@link ISetWithListeners} as an observable set
 */
public class SetWithListenersToObservableSet extends AbstractObservableSet implements
        IRefreshable {

    private ISetWithListeners setWithListeners;

    private ISetListener wrappedListener = new ISetListener() {

        // The stale flag is updated before firing so that receivers of the diff see the current
        // staleness.
        public void changed(SetDiff diff) {
            setStale(setWithListeners.isStale());
            fireSetChange(Diffs.createSetDiff(diff.getAdditions(), diff.getRemovals()));
        }

    };

    private IStaleListener staleListener = new IStaleListener() {
        // Mirrors the wrapped set's isStale() rather than the parameter. The empty diff is fired
        // only on a true-to-false transition; for example, wasStale true and isStale false fires
        // it, while staying stale fires nothing.
        public void setStale(Object staleObject, boolean isStale) {
            boolean wasStale = SetWithListenersToObservableSet.this.isStale();

            // FIXME need a better way to handle stale...
            SetWithListenersToObservableSet.this.setStale(setWithListeners.isStale());

            if (wasStale && !isStale) {
                // this empty change event is here just to unblock the provider
                SetWithListenersToObservableSet.this.fireSetChange(Diffs.createSetDiff(
                        Collections.EMPTY_SET, Collections.EMPTY_SET));
            }
        }
    };

    /**
     * Stale state is taken from the wrapped set at once, so isStale is correct before any listener
     * attaches.
     */
    public SetWithListenersToObservableSet(ISetWithListeners set) {
        this.setWithListeners = set;
        this.setWithListeners.addStaleListener(staleListener);
        setStale(setWithListeners.isStale());
    }

    public ISetWithListeners getWrapped() {
        return setWithListeners;
    }

    /**
     * Refreshing is delegated only when the wrapped set supports it, and otherwise does nothing.
     */
    public void refresh() {
        if (setWithListeners instanceof IRefreshable) {
            IRefreshable r = (IRefreshable) setWithListeners;
            r.refresh();
        }
    }

    /**
     * Reports false when the wrapped set cannot be refreshed.
     */
    public boolean canRefresh() {
        if (setWithListeners instanceof IRefreshable) {
            IRefreshable r = (IRefreshable) setWithListeners;
            return r.canRefresh();
        }
        return false;
    }

    protected void firstListenerAdded() {
        setWithListeners.addListener(wrappedListener);

        super.firstListenerAdded();
    }

    protected void lastListenerRemoved() {
        setWithListeners.removeListener(wrappedListener);

        super.lastListenerRemoved();
    }

    protected Set getWrappedSet() {
        HashSet result = new HashSet();
        result.addAll(setWithListeners.toCollection());
        return result;
    }

    public Object getElementType() {
        return Object.class;
    }

    /**
     * The change listener is removed only while observers remain, since lastListenerRemoved
     * already detached it otherwise.
     */
    public void dispose() {
        setWithListeners.removeStaleListener(staleListener);
        if (hasListeners())
            setWithListeners.removeListener(wrappedListener);
        super.dispose();
    }

}
