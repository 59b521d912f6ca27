/*
 * Keeps an in-memory tree of result elements and notifies IResultModelListener instances when
 * elements are added, sorted, filtered, changed or invalidated. Each added element gets one Entry
 * in a hash map keyed through the supplied IElementComparer. An entry stores its child objects in
 * a FilteredList, its parent entries and its annotations, and a separate root Entry whose object
 * is null stands for the top level. All lookups go through findEntry, which maps null to the root
 * and caches the last hit. The mutators change state inside the model's monitor and fire their
 * events only after leaving it, and the named filters are AND-combined into one filter applied to
 * every entry.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IFilter;

/**
 * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IResultModel
 */
public class ResultModel extends EventManager implements IResultModel {

    /**
     * Returned for unknown parents and used as the element array of events that carry no elements;
     * it is never written to.
     */
    private static Object[] EMPTY = new Object[0];

    /**
     * The top-level entry is not stored in fAllElements, so sort, doFilter and clear each handle
     * it separately.
     */
    private Entry fRoot;
    /**
     * Wrapping elements in Key makes hashing and equality go through fComparer. An element added
     * under several parents shares a single Entry.
     */
    private HashMap<Key, Entry> fAllElements;
    /**
     * A one-slot cache for findEntry; clear resets it together with the map it points into.
     */
    private Entry fLastAccessed;
    private final IElementComparer fComparer;
    private final HashMap<String, IFilter> fFilters;
    /**
     * The comparator from the last sort call, reapplied by add so that new children keep that
     * order; null leaves insertion order, because Entry.sort returns early on null.
     */
    private Comparator<Object> fComparator;

    /**
     * Holds the full child list plus a filtered copy that holds the same references. The copy is
     * only meaningful while a filter is set.
     */
    private static class FilteredList<T> {

        private IFilter fFilter = null;
        private final ArrayList<T> fList;
        private final ArrayList<T> fFilteredList;

        public FilteredList() {
            fList = new ArrayList<T>();
            fFilteredList = new ArrayList<T>();
        }

        public List<T> getAll() {
            return fList;
        }

        /**
         * With no filter the full list is returned, so the empty filtered copy is never exposed.
         */
        public List<T> getList() {
            if (fFilter == null) {
                return fList;
            }
            return fFilteredList;
        }

        /**
         * Appending checks only the new element against the current filter, so the filtered copy
         * keeps the same relative order as fList without a rebuild. Duplicates are appended again.
         */
        public void add(T entry) {
            fList.add(entry);
            if (fFilter != null && fFilter.select(entry)) {
                fFilteredList.add(entry);
            }
        }

        public void setFilter(IFilter filter) {
            fFilter = filter;
            updateFilter();
        }

        /**
         * Rebuilds the filtered copy from scratch in fList order. Entry.sort calls this directly
         * after reordering fList.
         */
        private void updateFilter() {
            fFilteredList.clear();
            if (fFilter == null) {
                return;
            }
            for (final T entry : fList) {
                if (fFilter.select(entry)) {
                    fFilteredList.add(entry);
                }
            }
        }

        public void clear() {
            fList.clear();
            fFilteredList.clear();
        }
    }

    /**
     * A non-static inner class, because hashing and equality read the model's fComparer. equals
     * accepts either another Key or a raw element and unwraps the Key first.
     */
    private class Key {

        private final Object fObject;

        public Key(Object object) {
            fObject = object;
        }

        public boolean equals(Object object) {
            if (object instanceof Key) {
                object = ((Key) object).fObject;
            }
            return fComparer.equals(fObject, object);
        }

        public int hashCode() {
            return fComparer.hashCode(fObject);
        }
    }

    /**
     * One node of the tree. Children are stored as plain objects, and their entries are found
     * again through findEntry.
     */
    private class Entry {

        private final Object fObject;
        private final FilteredList<Object> fChildren;
        private final HashMap<Object, Object> fAnnotations;
        private final HashSet<Entry> fParents;

        public Entry(Object element) {
            fObject = element;
            fChildren = new FilteredList<Object>();
            fAnnotations = new HashMap<Object, Object>();
            fParents = new HashSet<Entry>();
        }

        /**
         * Like Key, this compares against either an Entry or a raw element, which lets findEntry
         * test the cached entry directly against the element it was given. The same rule governs
         * membership in the fParents sets.
         */
        public boolean equals(Object object) {
            if (object instanceof Entry) {
                object = ((Entry) object).getObject();
            }
            return fComparer.equals(fObject, object);
        }

        public int hashCode() {
            return fComparer.hashCode(fObject);
        }

        public Object getChild(int index) {
            return fChildren.getList().get(index);
        }

        public Object[] getChildren() {
            return fChildren.getList().toArray();
        }

        public int getChildCount() {
            return fChildren.getList().size();
        }

        public int getUnfilteredCount() {
            return fChildren.getAll().size();
        }

        /**
         * Scans only the visible children, so a filtered-out element yields -1. Example: children
         * [a, b, c] with b filtered out gives indexOf(c) = 1.
         */
        public int indexOf(Object element) {
            int index = 0;
            for (final Object object : fChildren.getList()) {
                if (fComparer.equals(object, element)) {
                    return index;
                }
                index++;
            }
            return -1;
        }

        public Object getObject() {
            return fObject;
        }

        public Object getAnnotation(Object annotationKey) {
            return fAnnotations.get(annotationKey);
        }

        public void addAnnotation(Object annotationKey, Object annotationValue) {
            fAnnotations.put(annotationKey, annotationValue);
        }

        /**
         * Returns parent objects rather than entries; a top-level element's parent shows up as
         * null, because the root's object is null.
         */
        public Object[] getParents() {
            return createArray(fParents);
        }

        /**
         * Removes this entry from each child's parent set, then empties both child lists. The
         * child entries stay in fAllElements, and every child has one because addChildren creates
         * it.
         */
        public void invalidate() {
            for (final Object element : fChildren.getAll()) {
                Entry entry;
                entry = findEntry(element);
                entry.removeParent(this);
            }
            fChildren.clear();
        }

        /**
         * Sorts the full list in place, then refreshes the filtered copy so that the visible order
         * follows the sort.
         */
        public void sort(Comparator<Object> comparator) {
            if (comparator == null || fChildren.getAll().isEmpty()) {
                return;
            }
            Collections.sort(fChildren.getAll(), comparator);
            fChildren.updateFilter(); //rebuilds the filtered list so it follows the new order
        }

        public void setFilter(IFilter filter) {
            fChildren.setFilter(filter);
        }

        /**
         * createEntry returns the existing entry for a comparer-equal element, so the stored child
         * is that entry's object. An earlier instance may therefore be kept instead of the one
         * passed in. Re-adding under the same parent appends a second child, while the parent set
         * ignores the duplicate.
         */
        public void addChildren(Object[] elements) {
            for (int i = 0; i < elements.length; i++) {
                final Entry entry = createEntry(elements[i]);
                entry.addParent(this);
                fChildren.add(entry.getObject());
            }
        }

        private void addParent(Entry entry) {
            fParents.add(entry);
        }

        private void removeParent(Entry entry) {
            fParents.remove(entry);
        }

        private Object[] createArray(Collection<Entry> entries) {
            int i = 0;
            final Object[] objects = new Object[entries.size()];
            for (final Entry entry : entries) {
                objects[i++] = entry.getObject();
            }
            return objects;
        }
    }

    /**
     * The constructor copies the filters, so later changes to fFilters do not affect this
     * instance. select passes only if every filter accepts, and an empty collection accepts
     * everything.
     */
    private static class CompositeFilter implements IFilter {

        private final Collection<IFilter> fFilters;

        public CompositeFilter(Collection<IFilter> filters) {
            fFilters = new LinkedList<IFilter>(filters);
        }

        @Override
        public boolean select(Object toTest) {
            for (final IFilter filter : fFilters) {
                if (!filter.select(toTest)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Constructor.
     * 
     * @param comparer
     *            the element comparer, must not be null
     */
    public ResultModel(IElementComparer comparer) {
        // The comparer must be set before clear runs, because Key and Entry use it for every
        // lookup.
        fComparer = comparer;
        fFilters = new HashMap<String, IFilter>();
        //It will create the required structure.
        clear();
    }

    /**
     * Removes all elements from the model.
     */
    public synchronized void clear() {
        // The new root takes the filters that are currently registered, so named filters survive a
        // clear.
        fRoot = new Entry(null);
        fRoot.setFilter(createFilter());
        fAllElements = new HashMap<Key, Entry>();
        fLastAccessed = null;
    }

    /**
     * These accessors resolve null to the root and return an empty or neutral value (EMPTY, null,
     * 0 or -1) for unknown elements. getChild still throws for an index outside the visible
     * children.
     */
    @Override
    public synchronized Object[] getChildren(Object parent) {
        final Entry entry = findEntry(parent);
        return entry != null ? entry.getChildren() : EMPTY;
    }

    @Override
    public synchronized Object getChild(Object parent, int index) {
        final Entry entry = findEntry(parent);
        return entry != null ? entry.getChild(index) : null;
    }

    @Override
    public synchronized int getChildCount(Object element) {
        final Entry entry = findEntry(element);
        return entry != null ? entry.getChildCount() : 0;
    }

    @Override
    public synchronized int getUnfilteredChildCount(Object element) {
        final Entry entry = findEntry(element);
        return entry != null ? entry.getUnfilteredCount() : 0;
    }

    @Override
    public synchronized Object[] getParents(Object element) {
        final Entry entry = findEntry(element);
        return entry != null ? entry.getParents() : EMPTY;
    }

    @Override
    public synchronized int indexOf(Object parent, Object element) {
        final Entry entry = findEntry(parent);
        return entry != null ? entry.indexOf(element) : -1;
    }

    @Override
    public synchronized Object getAnnotation(Object element, Object columnKey) {
        final Entry entry = findEntry(element);
        return entry != null ? entry.getAnnotation(columnKey) : null;
    }

    /**
     * Sorting the root and every entry keeps each parent's children in the same order. The event
     * names the root's object, which is null.
     */
    @Override
    public void sort(Comparator<Object> comparator) {
        synchronized (this) {
            fComparator = comparator;
            fRoot.sort(comparator);
            for (final Entry entry : fAllElements.values()) {
                entry.sort(comparator);
            }
        }
        fireModelChanged(ResultModelChangedEvent.SORTED, fRoot.getObject());
    }

    @Override
    public void sort(final Object annotationKey, final Comparator<Object> comparator) {
        // Orders elements by their annotation under annotationKey. A missing annotation reaches
        // the given comparator as null. getAnnotation is re-entered on the lock that sort already
        // holds, which Java monitors allow.
        final Comparator<Object> annotationComparator = new Comparator<Object>() {
            @Override
            public int compare(Object element0, Object element1) {
                final Object annotation0 = getAnnotation(element0, annotationKey);
                final Object annotation1 = getAnnotation(element1, annotationKey);
                return comparator.compare(annotation0, annotation1);
            }
        };
        sort(annotationComparator);
    }

    /**
     * Putting a filter under an existing key replaces the old one. All entries are re-filtered,
     * and FILTERED is fired each time.
     */
    @Override
    public void setFilter(String key, IFilter filter) {
        synchronized (this) {
            fFilters.put(key, filter);
            doFilter();
        }
        fireModelChanged(ResultModelChangedEvent.FILTERED);
    }

    @Override
    public IFilter getFilter(String key) {
        synchronized (this) {
            return fFilters.get(key);
        }
    }

    /**
     * The entries are re-filtered even when the key was absent, but FILTERED is fired only if a
     * filter was actually removed.
     */
    @Override
    public void removeFilter(String key) {
        boolean hasChanged = false;
        synchronized (this) {
            hasChanged = fFilters.remove(key) != null;
            doFilter();
        }
        if (hasChanged) {
            fireModelChanged(ResultModelChangedEvent.FILTERED);
        }
    }

    @Override
    public boolean isFilterSet(String id) {
        synchronized (this) {
            return fFilters.containsKey(id);
        }
    }

    /**
     * Counts only the top-level elements that pass the filters.
     */
    @Override
    public synchronized int size() {
        return fRoot.getChildCount();
    }

    /**
     * The event carries the model's stored instance, which may differ from the argument under the
     * comparer. Nothing is fired for unknown elements.
     */
    public void change(Object object) {
        Entry entry = null;
        synchronized (this) {
            entry = findEntry(object);
        }
        if (entry != null) {
            fireModelChanged(ResultModelChangedEvent.CHANGED, entry.getObject());
        }
    }

    /**
     * Drops the children of the given element. The ROOT case also forgets every entry. Otherwise,
     * when filters are set, the element's parents are checked to see whether re-filtering changed
     * their visible child count.
     */
    public void invalidate(Object object) {
        Entry entry = null;
        final List<Entry> changedParents = new ArrayList<Entry>();
        synchronized (this) {
            entry = findEntry(object);
            if (entry != null) {
                entry.invalidate();

                if (ROOT == object) {
                    fAllElements.clear();
                } else if (!fFilters.isEmpty()) {
                    final Object[] parents = entry.getParents();
                    final Entry[] parentEntries = new Entry[parents.length];
                    final int[] counts = new int[parents.length];
                    for (int i = 0; i < parents.length; i++) {
                        // A null parent resolves to the root entry here.
                        parentEntries[i] = findEntry(parents[i]);
                        counts[i] = parentEntries[i].getChildCount();
                    }
                    doFilter();
                    for (int i = 0; i < parentEntries.length; i++) {
                        // Example: a parent showing 3 children before doFilter and 2 after is
                        // collected and later gets STRUCTURE_CHANGED instead of the single
                        // INVALIDATED event.
                        if (counts[i] != parentEntries[i].getChildCount()) {
                            changedParents.add(parentEntries[i]);
                        }
                    }
                }
            }
        }
        if (entry != null) {
            if (!changedParents.isEmpty()) {
                for (final Entry parent : changedParents) {
                    fireModelChanged(ResultModelChangedEvent.STRUCTURE_CHANGED, parent.getObject());
                }
            } else {
                fireModelChanged(ResultModelChangedEvent.INVALIDATED, entry.getObject());
            }
        }
    }

    public void notifyChange(Object parent) {
        Entry entry = null;
        synchronized (this) {
            entry = findEntry(parent);
        }
        if (entry != null) {
            fireModelChanged(ResultModelChangedEvent.CHANGED, entry.getObject());
        }
    }

    public void notifyChangeAll() {
        fireModelChanged(ResultModelChangedEvent.CHANGED);
    }

    /**
     * Null or empty input and unknown parents fire nothing. The event carries the parent and
     * elements exactly as passed in.
     */
    public void add(Object parent, Object[] elements) {
        if (elements == null || elements.length == 0) {
            return;
        }
        Entry entry = null;
        synchronized (this) {
            entry = findEntry(parent);
            if (entry != null) {
                entry.addChildren(elements);
                entry.sort(fComparator);
            }
        }
        if (entry != null) {
            fireModelChanged(ResultModelChangedEvent.ADDED, parent, elements);
        }
    }

    /**
     * Annotations on unknown elements are dropped silently, and no event is fired, so listeners
     * are not told about them.
     */
    public synchronized void addAnnotation(Object element, Object annotationKey, Object annotationValue) {
        final Entry entry = findEntry(element);
        if (entry != null) {
            entry.addAnnotation(annotationKey, annotationValue);
        }
    }

    public synchronized boolean contains(Object element) {
        return findEntry(element) != null ? true : false;
    }

    public synchronized Object get(Object elementKey) {
        Entry entry = null;
        entry = findEntry(elementKey);
        return entry != null ? entry.getObject() : null;
    }

    /*
     * No need to lock. All methods that call this method also take a lock.
     */
    private Entry findEntry(Object element) {
        if (element == null) {
            return fRoot;
        }
        if (fLastAccessed != null && fLastAccessed.equals(element)) {
            return fLastAccessed;
        }
        fLastAccessed = fAllElements.get(new Key(element));
        return fLastAccessed;
    }

    /*
     * No need to lock. All methods that call this method also take a lock.
     */
    private Entry createEntry(Object element) {
        final Key key = new Key(element);
        Entry entry = fAllElements.get(key);
        if (entry == null) {
            entry = new Entry(element);
            entry.setFilter(createFilter());
            fAllElements.put(key, entry);
        }
        return entry;
    }

    /**
     * A single CompositeFilter instance is shared by the root and every entry.
     */
    private void doFilter() {
        final IFilter filter = createFilter();
        fRoot.setFilter(filter);
        for (final Entry entry : fAllElements.values()) {
            entry.setFilter(filter);
        }
    }

    /**
     * Returning null when no filters are registered makes FilteredList expose the full list.
     */
    private IFilter createFilter() {
        return fFilters.isEmpty() ? null : new CompositeFilter(fFilters.values());
    }

    /** {@inheritDoc} */
    @Override
    public void addListener(IResultModelListener listener) {
        addListenerObject(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeListener(IResultModelListener listener) {
        removeListenerObject(listener);
    }

    /**
     * Removes all registered listeners.
     */
    public void removeAllListeners() {
        clearListeners();
    }

    /**
     * Notifies all of our listeners that the given {@link ResultModelChangedEvent} event has occurred.
     * 
     * @param type
     *            the type; any of {@link ResultModelChangedEvent#ADDED}, {@link ResultModelChangedEvent#REMOVED},
     *            {@link ResultModelChangedEvent#CHANGED}, {@link ResultModelChangedEvent#SORTED},
     *            {@link ResultModelChangedEvent#FILTERED}, {@link ResultModelChangedEvent#INVALIDATED},
     *            {@link ResultModelChangedEvent#STRUCTURE_CHANGED}
     */
    protected void fireModelChanged(int type) {
        fireModelChanged(new ResultModelChangedEvent(this, type, ROOT, EMPTY));
    }

    /**
     * Notifies all of our listeners that the given {@link ResultModelChangedEvent} event has occurred.
     * 
     * @param type
     *            the type; any of {@link ResultModelChangedEvent#ADDED}, {@link ResultModelChangedEvent#REMOVED},
     *            {@link ResultModelChangedEvent#CHANGED}, {@link ResultModelChangedEvent#SORTED},
     *            {@link ResultModelChangedEvent#FILTERED}, {@link ResultModelChangedEvent#INVALIDATED},
     *            {@link ResultModelChangedEvent#STRUCTURE_CHANGED}
     * @param parent
     *            the parent; or {@link #ROOT} if the root of the model changed
     */
    protected void fireModelChanged(int type, Object parent) {
        fireModelChanged(new ResultModelChangedEvent(this, type, parent, EMPTY));
    }

    /**
     * Notifies all of our listeners that the given {@link ResultModelChangedEvent} event has occurred.
     * 
     * @param type
     *            the type; any of {@link ResultModelChangedEvent#ADDED}, {@link ResultModelChangedEvent#REMOVED},
     *            {@link ResultModelChangedEvent#CHANGED}, {@link ResultModelChangedEvent#SORTED},
     *            {@link ResultModelChangedEvent#FILTERED}, {@link ResultModelChangedEvent#INVALIDATED},
     *            {@link ResultModelChangedEvent#STRUCTURE_CHANGED}
     * @param parent
     *            the parent; or {@link #ROOT} if the root of the model changed
     * @param elements
     *            the affected elements
     */
    protected void fireModelChanged(int type, Object parent, Object[] elements) {
        fireModelChanged(new ResultModelChangedEvent(this, type, parent, elements));
    }

    /**
     * Notifies all of our listeners that the given {@link ResultModelChangedEvent} event has occurred.
     * 
     * @param event
     *            the event
     */
    protected void fireModelChanged(ResultModelChangedEvent event) {
        // Listeners run synchronously on the calling thread and outside the model's lock, over the
        // listener array taken from EventManager at this point.
        final Object[] listeners = getListeners();
        for (int i = 0; i < listeners.length; i++) {
            ((IResultModelListener) listeners[i]).modelChanged(event);
        }
    }
}
