/*
 * Fixed enumeration of four problem states built on the EMF AbstractEnumerator. Each state has an
 * int code, a name and a literal, and the literal is the same string as the name. Lookups go
 * through a private array ordered by code, or through a switch on the code.
 */
package com.ibm.team.repository.internal.tests;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * The constructor is private, so the four constants below are the only instances and can be
 * compared with ==.
 */
public final class ProblemState extends AbstractEnumerator {
    public static final int SUBMITTED = 0;
    public static final int ASSIGNED = 1;
    public static final int RESOLVED = 2;
     public static final int DUPLICATE = 3;

    public static final ProblemState SUBMITTED_LITERAL = new ProblemState(SUBMITTED, "submitted", "submitted");
    public static final ProblemState ASSIGNED_LITERAL = new ProblemState(ASSIGNED, "assigned", "assigned");
    public static final ProblemState RESOLVED_LITERAL = new ProblemState(RESOLVED, "resolved", "resolved");
    public static final ProblemState DUPLICATE_LITERAL = new ProblemState(DUPLICATE, "duplicate", "duplicate");
 
    /**
     * Order follows the int codes 0 to 3, so VALUES_ARRAY[i] has code i.
     */
    private static final ProblemState [] VALUES_ARRAY =
        new ProblemState [] {
            SUBMITTED_LITERAL,
            ASSIGNED_LITERAL,
            RESOLVED_LITERAL,
            DUPLICATE_LITERAL,
        };

    /**
     * A read-only view of the array; add or set calls on it throw UnsupportedOperationException.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Scans in code order and compares against toString(); equals is case-sensitive, so "resolved"
     * gives RESOLVED_LITERAL while "Resolved" or null gives null.
     */
    public static ProblemState get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ProblemState result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Same scan as get(String) but compares getName(); an unmatched or null name returns null.
     */
    public static ProblemState getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ProblemState result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Codes outside 0 to 3, for example 4 or -1, fall through the switch and return null.
     */
    public static ProblemState get(int value) {
        switch (value) {
            case SUBMITTED: return SUBMITTED_LITERAL;
            case ASSIGNED: return ASSIGNED_LITERAL;
            case RESOLVED: return RESOLVED_LITERAL;
            case DUPLICATE: return DUPLICATE_LITERAL;
        }
        return null;
    }

    private ProblemState(int value, String name, String literal) {
        super(value, name, literal);
    }

}
