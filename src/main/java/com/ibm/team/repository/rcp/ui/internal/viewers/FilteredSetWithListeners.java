/*
 * Presents the elements of another listener-backed set that a filter accepts, and keeps that view
 * current. computeElements scans the source set. While allocated, the listener rewrites each
 * source diff so that its additions and removals carry only accepted elements before fireDiff
 * passes it on.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.viewers.IFilter;

public class FilteredSetWithListeners<T> extends AbstractSetWithListeners<T> {

    private IFilter filter;

    private ISetWithListeners<T> toFilter;

    private ISetListener<T> listener = new ISetListener<T>() {
        // A diff is fired even when both filtered lists are empty. Removals are tested with the
        // same filter, so an element's result must stay the same between its addition and its
        // removal for the removal to be passed on.
        public void changed(SetDiff<T> diff) {
            Collection<T> addedElements = new ArrayList<T>();
            for (Iterator<T> iter = diff.getAdditions().iterator(); iter.hasNext();) {
                T next = iter.next();
                if (filter.select(next))
                    addedElements.add(next);
            }
            Collection<T> removedElements = new ArrayList<T>();
            for (Iterator<T> iter = diff.getRemovals().iterator(); iter.hasNext();) {
                T next = iter.next();
                if (filter.select(next))
                    removedElements.add(next);
            }
            fireDiff(SetDiff.create(removedElements, addedElements));
        };

    };

    public FilteredSetWithListeners(ISetWithListeners<T> toFilter, IFilter filter) {
        super(toFilter.getRealm());
        this.filter = filter;
        this.toFilter = toFilter;
    }

    protected void allocate() {
        toFilter.addListener(listener);
        super.allocate();
    }

    protected void deallocate() {
        toFilter.removeListener(listener);
        super.deallocate();
    }

    protected Collection<T> computeElements() {
        ArrayList<T> result = new ArrayList<T>();
        for (Iterator<T> iter = toFilter.toCollection().iterator(); iter.hasNext();) {
            T next = iter.next();
            if (filter.select(next))
                result.add(next);
        }
        return result;
    }

    /**
     * Accepts a non-null object whose runtime class is toAccept or a subtype, so null elements are
     * always excluded. The raw constructor call is what lets a set of F be viewed as a set of E.
     */
    public static <F, E extends F> FilteredSetWithListeners<E> createTypeFilter(
            ISetWithListeners<F> toFilter, final Class<E> toAccept) {
        return new FilteredSetWithListeners(toFilter, new IFilter() {
            public boolean select(Object toTest) {
                if (toTest != null && toAccept.isAssignableFrom(toTest.getClass()))
                    return true;
                return false;
            }
        });
    }

}
