/*
 * Shows the contents of a target set that can be swapped at any time, forwarding the target's
 * diffs and staleness while allocated. A null target reads as an empty collection.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.Collection;
import java.util.Collections;

/**
 * An implementation of a SetWithListeners, which has the ability
 * to delegate to another set (including when that set is changed.) 
 *
 */
public class DelegatingSetWithListeners<T> extends AbstractSetWithListeners<T> {

    private ISetWithListeners<T> target;
    private ISetListener<T> targetListener = new ISetListener<T>() {
        public void changed(SetDiff<T> diff) {
            fireDiff(diff);
        }
    };
    private IStaleListener staleListener = new IStaleListener() {
        public void setStale(Object staleObject, boolean isStale) {
            DelegatingSetWithListeners.this.setStale(isStale);
        }
    };

    /**
     * Setting the same target does nothing. While allocated, listeners move from the old target to
     * the new one and observers get the swap as one event: a diff between old and new contents, a
     * removal of all old elements when the new target is null, or an addition of all new elements
     * when there was no target. Staleness is then cleared unless the new target is stale. While
     * unallocated nothing is fired and the set is only marked stale when a target is given.
     */
    public void setTarget(ISetWithListeners<T> realTarget) {
        if (target == realTarget) {
            return;
        }
        ISetWithListeners<T> oldTarget = target;
        if (isAllocated()) {
            if (oldTarget != null) {
                oldTarget.removeListener(targetListener);
                oldTarget.removeStaleListener(staleListener);
            }
            if (realTarget != null) {
                realTarget.addListener(targetListener);
                realTarget.addStaleListener(staleListener);
                if (realTarget.isStale()) {
                    setStale(true);
                }
            }
            if (oldTarget != null) {
                if (realTarget != null) {
                    // target still holds the old target here, since it is reassigned at the end;
                    // old contents {a, b} and new {b, c} yield the diff between those two
                    // collections.
                    fireDiff(SetDiff.computeDiff(target.toCollection(), realTarget.toCollection()));
                } else {
                    fireCollectionRemoved(oldTarget.toCollection());
                }
            } else if (realTarget != null) {
                fireCollectionAdded(realTarget.toCollection());
            }
            if (realTarget == null || !realTarget.isStale()) {
                setStale(false);
            }
        } else {
            setStale(realTarget != null);
        }
        target = realTarget;
    }

    @Override
    protected void allocate() {
        if (target != null) {
            target.addListener(targetListener);
            target.addStaleListener(staleListener);
            setStale(target.isStale());
        }
        super.allocate();
    }

    /**
     * With a target, detaching marks the set stale because it stops hearing about the target's
     * changes.
     */
    @Override
    protected void deallocate() {
        if (target != null) {
            target.removeListener(targetListener);
            target.removeStaleListener(staleListener);
            setStale(true);
        }
        super.deallocate();
    }

    @Override
    protected Collection<T> computeElements() {
        if (target == null) {
            return Collections.EMPTY_LIST;
        }
        return target.toCollection();
    }

    public ISetWithListeners getTarget() {
        return target;
    }
}
