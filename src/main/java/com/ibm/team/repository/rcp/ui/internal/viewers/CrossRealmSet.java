/*
 * Keeps a copy, in its own realm, of a set that lives in another realm. Listeners on the original
 * set run in the original realm, snapshot its contents and staleness there, and post them to this
 * set's realm with asyncExec. Listener registration on allocate and removal on deallocate are
 * likewise posted to the original realm, and the copy starts out stale.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.databinding.observable.Realm;

public class CrossRealmSet extends CachingSet {

    private ISetWithListeners originalSet;
    private Realm originalRealm;
    
    protected ISetListener setListener = new ISetListener() {
        public void changed(SetDiff diff) {
            updateSet();
        }
    };

    protected IStaleListener staleListener = new IStaleListener() {
        public void setStale(Object staleObject, boolean isStale) {
            updateSet();
        }
    };

    public CrossRealmSet(Realm realm, final ISetWithListeners toObserve) {
        super(realm);
        originalSet = toObserve;
        originalRealm = toObserve.getRealm();
        setStale(true);
    }
    
    /**
     * Must run in the original realm because it reads the original set; callers on any other realm
     * get IllegalStateException.
     */
    protected void updateSet() {
        if (!originalRealm.isCurrent()) {
            throw new IllegalStateException("Wrong realm");
        }
        final boolean isStale = originalSet.isStale();
        // The contents are copied here so the runnable in the other realm never reads the original
        // set.
        final Collection originalContents = new ArrayList();
        originalContents.addAll(originalSet.toCollection());
        getRealm().asyncExec(new Runnable() {
            public void run() {
                setContents(originalContents);
                // Staleness is copied only while still allocated, so an update arriving after
                // deallocate cannot clear the stale flag deallocate set.
                if (isAllocated()) {
                    setStale(isStale);
                }
            }
        });
    }
    
    @Override
    protected void allocate() {
        super.allocate();
        originalRealm.asyncExec(new Runnable() {
            public void run() {
                originalSet.addStaleListener(staleListener);
                originalSet.addListener(setListener);
                updateSet();
            }
        });
    }
    
    @Override
    protected void deallocate() {
        super.deallocate();
        originalRealm.asyncExec(new Runnable() {
            public void run() {
                originalSet.removeStaleListener(staleListener);
                originalSet.removeListener(setListener);
            }
        });
        // Marked stale at once, because the listeners are removed later in the other realm.
        setStale(true);
        
    }
    
}
