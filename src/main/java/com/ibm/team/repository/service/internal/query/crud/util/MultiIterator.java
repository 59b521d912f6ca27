/*
 * Steps several sources in lockstep; each next() returns an Object[] that holds one element from
 * each source, in source order. Constructors hand off to initialize overloads, which wrap arrays
 * in ArrayIterator and lists in their own iterator. For array and list inputs they first check
 * that all sizes match and throw RuntimeException if not; iterator inputs are not checked. hasNext
 * asks only the first source, while next throws NoSuchElementException when any source runs out.
 * remove is not supported.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class MultiIterator implements Iterator {

    /**
     * One iterator per source; its length sets how many entries each tuple from next() has.
     */
    private Iterator[] array;

    public MultiIterator(Object[] anArray1, Object[] anArray2) {
        super();
        this.initialize(anArray1, anArray2);
    }

    public MultiIterator(Object[] anArray1, Object[] anArray2, Object[] anArray3) {
        super();
        this.initialize(anArray1, anArray2, anArray3);
    }

    public MultiIterator(Object[] anArray, List aList) {
        super();
        this.initialize(anArray, aList);
    }

    /**
     * Keeps the caller's array itself, so the iterators in it are shared with the caller.
     */
    public MultiIterator(Iterator anArray[]) {
        super();
        array = anArray;
    }

    public MultiIterator(Iterator e1, Iterator e2) {
        super();
        initialize(e1, e2);
    }

    public MultiIterator(Iterator e1, Iterator e2, Iterator e3) {
        super();
        initialize(e1, e2, e3);
    }

    /**
     * With a single list, each tuple has one element.
     */
    public MultiIterator(List aList) {
        super();
        initialize(aList.iterator());
    }

    public MultiIterator(List aList, Object[] anArray) {
        super();
        initialize(aList, anArray);
    }

    public MultiIterator(List aList1, List aList2) {
        super();
        initialize(aList1, aList2);
    }

    public MultiIterator(List aList1, List aList2, List aList3) {
        super();
        initialize(aList1, aList2, aList3);
    }

    /**
     * Only the first source is consulted; the other sources are checked one by one inside next().
     */
    public boolean hasNext() {
        return array[0].hasNext();
    }

    /**
     * Checking lengths before wrapping makes mismatched inputs fail here rather than partway
     * through iteration. Each initialize call replaces array, so calling one on a live instance
     * starts over with the new sources.
     */
    public void initialize(Object[] anArray1, Object[] anArray2) {
        if (anArray1.length != anArray2.length)
            throw new RuntimeException("collections not the same length");
        initialize(new ArrayIterator(anArray1), new ArrayIterator(anArray2));
    }

    public void initialize(Object[] anArray1, Object[] anArray2, Object[] anArray3) {
        if (anArray1.length != anArray2.length || anArray1.length != anArray3.length)
            throw new RuntimeException(Messages.getString("_NoId.MultiIterator.1")); //$NON-NLS-1$
        initialize(new ArrayIterator(anArray1), new ArrayIterator(anArray2), new ArrayIterator(anArray3));
    }

    /**
     * The array iterator is placed first, as in the (List, Object[]) overload, so both overloads
     * put the array element at index 0 of each tuple.
     */
    public void initialize(Object[] anArray, List aList) {
        if (anArray.length != aList.size())
            throw new RuntimeException(Messages.getString("_NoId.MultiIterator.2")); //$NON-NLS-1$
        initialize(new ArrayIterator(anArray), aList.iterator());
    }

    public void initialize(Iterator e1) {
        array = new Iterator[1];
        array[0] = e1;
    }

    public void initialize(Iterator e1, Iterator e2) {
        array = new Iterator[2];
        array[0] = e1;
        array[1] = e2;
    }

    public void initialize(Iterator e1, Iterator e2, Iterator e3) {
        array = new Iterator[3];
        array[0] = e1;
        array[1] = e2;
        array[2] = e3;
    }

    public void initialize(List aList, Object[] anArray) {
        if (anArray.length != aList.size())
            throw new RuntimeException(Messages.getString("_NoId.MultiIterator.3")); //$NON-NLS-1$
        initialize(new ArrayIterator(anArray), aList.iterator());
    }

    public void initialize(List aList1, List aList2) {
        if (aList1.size() != aList2.size())
            throw new RuntimeException(Messages.getString("_NoId.MultiIterator.4")); //$NON-NLS-1$
        initialize(aList1.iterator(), aList2.iterator());
    }

    public void initialize(List aList1, List aList2, List aList3) {
        if (aList1.size() != aList2.size() || aList1.size() != aList3.size())
            throw new RuntimeException(Messages.getString("_NoId.MultiIterator.5")); //$NON-NLS-1$
        initialize(aList1.iterator(), aList2.iterator(), aList3.iterator());
    }

    /**
     * Builds a fresh tuple on each call: lists [a, b] and [x, y] give [a, x], then [b, y]. If a
     * later source is exhausted, the earlier sources have already advanced before the exception is
     * thrown.
     */
    public Object next() {
        Object[] anArray = new Object[array.length];
        for (int i = 0; i < array.length; i++)
            if (array[i].hasNext())
                anArray[i] = array[i].next();
            else throw new NoSuchElementException(Messages.getString("_NoId.MultiIterator.6")); //$NON-NLS-1$
        return anArray;
    }

    public void remove() {
        throw new UnsupportedOperationException(Messages.getString("_NoId.MultiIterator.7")); //$NON-NLS-1$
    }

}
