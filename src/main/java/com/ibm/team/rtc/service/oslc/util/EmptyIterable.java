/*
 * The create method returns a new instance each call; its iterator is Collections' empty iterator,
 * so hasNext is false at once.
 */
package com.ibm.team.rtc.service.oslc.util;

import java.util.Collections;
import java.util.Iterator;

/**
 * An iterable that yields no elements.
 */
public final class EmptyIterable<T> implements Iterable<T> {

    private EmptyIterable() {
    }

    public static <T> Iterable<T> create() {
        return new EmptyIterable<T>();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.<T>emptyIterator();
    }
}
