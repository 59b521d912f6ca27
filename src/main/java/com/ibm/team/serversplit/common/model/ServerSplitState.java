/*
 * Defines the seven states used by both server split tasks and activities as EMF enumerator
 * constants: not started, initializing, in progress, completed, cancelled, suspended and failed.
 * Each pairs an int code from 0 to 6 with identical name and literal strings, and the string or
 * code lookups return the shared singleton or null.
 */
package com.ibm.team.serversplit.common.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ServerSplitState extends AbstractEnumerator {

    public static final int NOT_STARTED = 0;
    public static final int INITIALIZING = 1;
    public static final int IN_PROGRESS = 2;
    public static final int COMPLETED = 3;
    public static final int CANCELLED = 4;
    public static final int SUSPENDED = 5;
    public static final int FAILED = 6;

    /**
     * The constructor is private, so these seven are the only instances created here and reference
     * comparison is enough.
     */
    public static final ServerSplitState NOT_STARTED_LITERAL = new ServerSplitState(NOT_STARTED, "NOT_STARTED", "NOT_STARTED");
    public static final ServerSplitState INITIALIZING_LITERAL = new ServerSplitState(INITIALIZING, "INITIALIZING", "INITIALIZING");
    public static final ServerSplitState IN_PROGRESS_LITERAL = new ServerSplitState(IN_PROGRESS, "IN_PROGRESS", "IN_PROGRESS");
    public static final ServerSplitState COMPLETED_LITERAL = new ServerSplitState(COMPLETED, "COMPLETED", "COMPLETED");
    public static final ServerSplitState CANCELLED_LITERAL = new ServerSplitState(CANCELLED, "CANCELLED", "CANCELLED");
    public static final ServerSplitState SUSPENDED_LITERAL = new ServerSplitState(SUSPENDED, "SUSPENDED", "SUSPENDED");
    public static final ServerSplitState FAILED_LITERAL = new ServerSplitState(FAILED, "FAILED", "FAILED");

    private static final ServerSplitState[] VALUES_ARRAY =
        new ServerSplitState [] { NOT_STARTED_LITERAL, INITIALIZING_LITERAL, IN_PROGRESS_LITERAL, COMPLETED_LITERAL, CANCELLED_LITERAL, SUSPENDED_LITERAL, FAILED_LITERAL };

    private ServerSplitState(int value, String name, String literal) {
        super(value, name, literal);
    }

    /**
     * Matches the literal via toString; get("COMPLETED") returns COMPLETED_LITERAL at index 3, and
     * a null or a different case such as "completed" returns null.
     */
    public static ServerSplitState get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; i++) {
            ServerSplitState result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }
    public static ServerSplitState getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; i++) {
            ServerSplitState result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * get(6) returns FAILED_LITERAL; codes below 0 or above 6 return null, so callers must check
     * the result before use.
     */
    public static ServerSplitState get(int value) {
        switch (value) {
            case NOT_STARTED: return NOT_STARTED_LITERAL;
            case INITIALIZING: return INITIALIZING_LITERAL;
            case IN_PROGRESS: return IN_PROGRESS_LITERAL;
            case COMPLETED: return COMPLETED_LITERAL;
            case CANCELLED: return CANCELLED_LITERAL;
            case SUSPENDED: return SUSPENDED_LITERAL;
            case FAILED: return FAILED_LITERAL;
        }
        return null;
    }

    /**
     * Unmodifiable list of all seven states in code order, so VALUES.get(i) has code i.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));
}
