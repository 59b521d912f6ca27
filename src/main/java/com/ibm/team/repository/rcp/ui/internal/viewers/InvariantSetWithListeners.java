package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.Collection;

import org.eclipse.core.databinding.observable.Realm;

/**
 * A fixed set that is never stale and never fires, so listener registrations are dropped. The
 * given collection is held and returned as is, so changes made to it elsewhere go unreported.
 */
public class InvariantSetWithListeners<T> implements ISetWithListeners<T> {

    /**
     * TODO: This should hold objects using weak references.
     */
    private Collection<T> contents;

    private Realm realm;

    public InvariantSetWithListeners(Collection<T> contents) {
        this.contents = contents;
        // The realm is whatever Realm.getDefault() returns on the constructing thread at
        // construction time.
        realm = Realm.getDefault();
    }

    public final void addListener(IBatchAddRemoveListener<T> listener) {
    // we never change
    }

    public final void addStaleListener(IStaleListener listener) {
    // we are never stale
    }

    public final Realm getRealm() { // TODO this needs to return the realm of the underlying UI class
        return realm;
    }

    public final boolean isStale() {
        return false;
    }

    public void addListener(ISetListener<T> listener) {
        // We won't send messages because we never change.
    }

    public void removeListener(ISetListener<T> listener) {
    // We never send messages.
    }

    public final void removeListener(IBatchAddRemoveListener<T> listener) {
    }

    public final void removeStaleListener(IStaleListener listener) {
    }

    public final Object[] toArray() {
        return contents.toArray();
    }

    public final Collection<T> toCollection() {
        return contents;
    }
}
