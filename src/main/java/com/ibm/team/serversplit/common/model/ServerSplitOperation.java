/*
 * Defines the three server split operations, copy, purge and analyze, as EMF enumerator constants.
 * Each pairs an int code with identical name and literal strings, and lookups from a string or a
 * code return the shared constant or null.
 */
package com.ibm.team.serversplit.common.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ServerSplitOperation extends AbstractEnumerator {

    public static final int COPY = 0;
    public static final int PURGE = 1;
    public static final int ANALYZE = 2;

    /**
     * The constructor is private, so these three are the only instances created here and can be
     * compared by reference.
     */
    public static final ServerSplitOperation COPY_LITERAL = new ServerSplitOperation(COPY, "COPY", "COPY");
    public static final ServerSplitOperation PURGE_LITERAL = new ServerSplitOperation(PURGE, "PURGE", "PURGE");
    public static final ServerSplitOperation ANALYZE_LITERAL = new ServerSplitOperation(ANALYZE, "ANALYZE", "ANALYZE");

    private static final ServerSplitOperation[] VALUES_ARRAY =
        new ServerSplitOperation [] { COPY_LITERAL, PURGE_LITERAL, ANALYZE_LITERAL };

    private ServerSplitOperation(int value, String name, String literal) {
        super(value, name, literal);
    }

    /**
     * Matches on toString, which for an AbstractEnumerator is the literal; a null, lowercase or
     * unknown string matches nothing and yields null.
     */
    public static ServerSplitOperation get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; i++) {
            ServerSplitOperation result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }
    public static ServerSplitOperation getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; i++) {
            ServerSplitOperation result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Maps a code to its constant, for example 1 to PURGE_LITERAL; any code outside 0 to 2 returns
     * null.
     */
    public static ServerSplitOperation get(int value) {
        switch (value) {
            case COPY: return COPY_LITERAL;
            case PURGE: return PURGE_LITERAL;
            case ANALYZE: return ANALYZE_LITERAL;
        }
        return null;
    }

    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));
}
