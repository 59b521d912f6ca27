/*
 * Presents the elements of a source set that pass a filter as a set of its own. computeElements
 * builds the contents from a snapshot of the source. While allocated, a listener on the source
 * turns each source diff into a filtered diff and fires it. Additions and removals are tested
 * against the same filter, and the realm is taken from the source.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.viewers.IFilter;

public class FilteredSetWithListeners<T> extends AbstractSetWithListeners<T> {
    private IFilter filter;

    private ISetWithListeners<T> toFilter;
    
    private ISetListener<T> listener =  new ISetListener<T>(){

        public void changed(SetDiff<T> diff) {
            Collection<T> addedElements = new ArrayList<T>();
            for (T next : diff.getAdditions()) {
                if (filter.select(next))
                    addedElements.add(next);
            }

            Collection<T> removedElements = new ArrayList<T>();
            for (T next : diff.getRemovals()) {
                if (filter.select(next))
                    removedElements.add(next);
            }

            // The diff is fired even when both filtered lists are empty.
            fireDiff(SetDiff.create(removedElements, addedElements));
        }
    };

    public FilteredSetWithListeners(ISetWithListeners<T> source, IFilter selector) {
        this.filter = selector;
        toFilter = source;
    }

    /**
     * The source listener is attached only between allocate and deallocate, so no diffs flow while
     * this set is not allocated.
     */
    protected void allocate() {
        toFilter.addListener(listener);
        super.allocate();
    }
    
    protected void deallocate() {
        toFilter.removeListener(listener);
        super.deallocate();
    }

    public Realm getRealm() {
        return toFilter.getRealm();
    }

    protected Collection<T> computeElements() {
        ArrayList<T> result = new ArrayList<T>();
        for (T next : toFilter.toCollection()) {
            if (filter.select(next)) {
                result.add(next);
            }
        }
        return result;
    }

    public static <F,E extends F> FilteredSetWithListeners<E> createTypeFilter(ISetWithListeners<F> toFilter, final Class<E> toAccept){
        return new FilteredSetWithListeners<E>(toFilter, new IFilter(){

            public boolean select(Object toTest) {
                // Accepts non-null objects whose runtime class is toAccept or a subtype; with
                // toAccept as Number, an Integer passes but null or a String does not.
                if (toTest != null && toAccept.isAssignableFrom(toTest.getClass()))
                    return true;
                return false;
            }});
    }
}
