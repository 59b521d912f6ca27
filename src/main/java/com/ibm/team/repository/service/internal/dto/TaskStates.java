/*
 * Maps the six task states to int codes 0 to 5 and to literals equal to their names, and converts
 * either form back to the constant. Both lookups return null instead of throwing when nothing
 * matches. getValue gives the code passed to the constructor, which here equals the position in
 * the declaration.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The state of a scheduled or post-transaction task as the server reports it.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getTaskStates()
 */
public enum TaskStates implements Enumerator {
    CREATED_LITERAL(0, "CREATED", "CREATED"), //$NON-NLS-1$ //$NON-NLS-2$

    SCHEDULED_LITERAL(1, "SCHEDULED", "SCHEDULED"), //$NON-NLS-1$ //$NON-NLS-2$

    WAITING_TO_RUN_LITERAL(2, "WAITING_TO_RUN", "WAITING_TO_RUN"), //$NON-NLS-1$ //$NON-NLS-2$

    RUNNING_LITERAL(3, "RUNNING", "RUNNING"), //$NON-NLS-1$ //$NON-NLS-2$

    CANCELLED_LITERAL(4, "CANCELLED", "CANCELLED"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * This ERROR_LITERAL is a different constant from StatusCode.ERROR_LITERAL, even though both
     * use the literal "ERROR".
     */
    ERROR_LITERAL(5, "ERROR", "ERROR"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final int CREATED = 0;

    public static final int SCHEDULED = 1;

    public static final int WAITING_TO_RUN = 2;

    public static final int RUNNING = 3;

    public static final int CANCELLED = 4;

    public static final int ERROR = 5;

    /**
     * Kept in code order, from CREATED 0 to ERROR 5, so get(String) checks the states in that
     * order and VALUES lists them the same way.
     */
    private static final TaskStates[] VALUES_ARRAY =
        new TaskStates[] {
            CREATED_LITERAL,
            SCHEDULED_LITERAL,
            WAITING_TO_RUN_LITERAL,
            RUNNING_LITERAL,
            CANCELLED_LITERAL,
            ERROR_LITERAL,
        };

    public static final List<TaskStates> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    public static TaskStates get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            TaskStates result = VALUES_ARRAY[i];
            // An exact, case-sensitive match on the literal through toString: "WAITING_TO_RUN"
            // finds WAITING_TO_RUN_LITERAL, while "waiting_to_run" or null finds nothing.
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * A switch over the int constants; 6 or any negative code hits no case and returns null.
     */
    public static TaskStates get(int value) {
        switch (value) {
            case CREATED: return CREATED_LITERAL;
            case SCHEDULED: return SCHEDULED_LITERAL;
            case WAITING_TO_RUN: return WAITING_TO_RUN_LITERAL;
            case RUNNING: return RUNNING_LITERAL;
            case CANCELLED: return CANCELLED_LITERAL;
            case ERROR: return ERROR_LITERAL;
        }
        return null;
    }

    private final String name;

    private final String literal;

    private final int value;

    private TaskStates(int value, String name, String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String toString() {
        return literal;
    }

} // TaskStates
