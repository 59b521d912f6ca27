package com.ibm.team.repository.service.internal.db.util;

import java.sql.SQLException;

/**
 * Reads the rows of one or more queries one at a time. {@link #next()} returns
 * null once every row has been read; {@link #close()} releases what the
 * iterator holds open (its statements and result sets, not the connection).
 */
public interface IQueryIterator<T> {

    /**
     * An iterator with no rows: next() returns null at once.
     */
    @SuppressWarnings("rawtypes")
    public static final IQueryIterator EMPTY_ITERATOR = new IQueryIterator() {
        @Override
        public Object next() {
            return null;
        }

        @Override
        public void close() {
            // holds nothing open
        }
    };

    /**
     * @return the next row, or null when there are no more
     */
    public T next() throws SQLException;

    public void close();
}
