/*
 * Defines the eight phases of a server split as EMF enumerator constants: a prerequisite check,
 * initialize, finalize and validate steps on source and on target, and activity processing. Each
 * constant carries an int code from 0 to 7, equal to its position in VALUES_ARRAY and VALUES, plus
 * identical name and literal strings, so the string and code lookups all return the same shared
 * singleton.
 */
package com.ibm.team.serversplit.common.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ServerSplitPhase extends AbstractEnumerator {

    /**
     * These codes are what get(int) switches on; keep each equal to its constant's index in
     * VALUES_ARRAY so that VALUES.get(i) has code i.
     */
    public static final int PREREQUISITE_CHECK = 0;
    public static final int INITIALIZE_ON_SOURCE = 1;
    public static final int INITIALIZE_ON_TARGET = 2;
    public static final int PROCESS_ACTIVITIES = 3;
    public static final int FINALIZE_ON_SOURCE = 4;
    public static final int FINALIZE_ON_TARGET = 5;
    public static final int VALIDATE_ON_SOURCE = 6;
    public static final int VALIDATE_ON_TARGET = 7;

    public static final ServerSplitPhase PREREQUISITE_CHECK_LITERAL = new ServerSplitPhase(PREREQUISITE_CHECK, "PREREQUISITE_CHECK", "PREREQUISITE_CHECK");
    public static final ServerSplitPhase INITIALIZE_ON_SOURCE_LITERAL = new ServerSplitPhase(INITIALIZE_ON_SOURCE, "INITIALIZE_ON_SOURCE", "INITIALIZE_ON_SOURCE");
    public static final ServerSplitPhase INITIALIZE_ON_TARGET_LITERAL = new ServerSplitPhase(INITIALIZE_ON_TARGET, "INITIALIZE_ON_TARGET", "INITIALIZE_ON_TARGET");
    public static final ServerSplitPhase PROCESS_ACTIVITIES_LITERAL = new ServerSplitPhase(PROCESS_ACTIVITIES, "PROCESS_ACTIVITIES", "PROCESS_ACTIVITIES");    
    public static final ServerSplitPhase FINALIZE_ON_SOURCE_LITERAL = new ServerSplitPhase(FINALIZE_ON_SOURCE, "FINALIZE_ON_SOURCE", "FINALIZE_ON_SOURCE");
    public static final ServerSplitPhase FINALIZE_ON_TARGET_LITERAL = new ServerSplitPhase(FINALIZE_ON_TARGET, "FINALIZE_ON_TARGET", "FINALIZE_ON_TARGET");
    public static final ServerSplitPhase VALIDATE_ON_SOURCE_LITERAL = new ServerSplitPhase(VALIDATE_ON_SOURCE, "VALIDATE_ON_SOURCE", "VALIDATE_ON_SOURCE");
    public static final ServerSplitPhase VALIDATE_ON_TARGET_LITERAL = new ServerSplitPhase(VALIDATE_ON_TARGET, "VALIDATE_ON_TARGET", "VALIDATE_ON_TARGET");

    /**
     * This array must stay below the literals: static fields initialize in text order, so moving
     * it above them would fill it with nulls and break every lookup and VALUES.
     */
    private static final ServerSplitPhase[] VALUES_ARRAY =
        new ServerSplitPhase [] { PREREQUISITE_CHECK_LITERAL, INITIALIZE_ON_SOURCE_LITERAL, INITIALIZE_ON_TARGET_LITERAL, PROCESS_ACTIVITIES_LITERAL, FINALIZE_ON_SOURCE_LITERAL, FINALIZE_ON_TARGET_LITERAL, VALIDATE_ON_SOURCE_LITERAL, VALIDATE_ON_TARGET_LITERAL };

    private ServerSplitPhase(int value, String name, String literal) {
        super(value, name, literal);
    }

    /**
     * Linear scan comparing each constant's literal; "FINALIZE_ON_TARGET" is found at index 5
     * after six comparisons, while a null, lowercase or unknown string returns null.
     */
    public static ServerSplitPhase get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; i++) {
            ServerSplitPhase result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }
    /**
     * Same scan on getName; since name and literal are equal for every constant here, it gives the
     * same result as get(String).
     */
    public static ServerSplitPhase getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; i++) {
            ServerSplitPhase result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * For example get(3) returns PROCESS_ACTIVITIES_LITERAL; negative codes or codes of 8 and
     * above fall out of the switch and return null.
     */
    public static ServerSplitPhase get(int value) {
        switch (value) {
            case PREREQUISITE_CHECK: return PREREQUISITE_CHECK_LITERAL;
            case INITIALIZE_ON_SOURCE: return INITIALIZE_ON_SOURCE_LITERAL;
            case INITIALIZE_ON_TARGET: return INITIALIZE_ON_TARGET_LITERAL;
            case PROCESS_ACTIVITIES: return PROCESS_ACTIVITIES_LITERAL;
            case FINALIZE_ON_SOURCE: return FINALIZE_ON_SOURCE_LITERAL;
            case FINALIZE_ON_TARGET: return FINALIZE_ON_TARGET_LITERAL;
            case VALIDATE_ON_SOURCE: return VALIDATE_ON_SOURCE_LITERAL;
            case VALIDATE_ON_TARGET: return VALIDATE_ON_TARGET_LITERAL;
        }
        return null;
    }

    /**
     * Read-only view over VALUES_ARRAY in code order; add or set calls on it throw
     * UnsupportedOperationException.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));
}
