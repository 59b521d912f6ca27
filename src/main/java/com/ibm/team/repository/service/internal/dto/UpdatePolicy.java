/*
 * Maps the three update policies to int codes 0 to 2 and to literals, and resolves either form
 * back to the constant. It returns null when nothing matches.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * What a change of a configuration property needs to take effect: nothing, a restart of the service, or a restart of the server.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getUpdatePolicy()
 */
public enum UpdatePolicy implements Enumerator {
    NO_RESTART_LITERAL(0, "NO_RESTART", "NO_RESTART"), //$NON-NLS-1$ //$NON-NLS-2$

    SERVICE_RESTART_LITERAL(1, "SERVICE_RESTART", "SERVICE_RESTART"), //$NON-NLS-1$ //$NON-NLS-2$

    FRAMEWORK_RESTART_LITERAL(2, "FRAMEWORK_RESTART", "FRAMEWORK_RESTART"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final int NO_RESTART = 0;

    public static final int SERVICE_RESTART = 1;

    public static final int FRAMEWORK_RESTART = 2;

    /**
     * Entries are in code order: NO_RESTART 0, SERVICE_RESTART 1, FRAMEWORK_RESTART 2. VALUES
     * wraps this order unchanged.
     */
    private static final UpdatePolicy[] VALUES_ARRAY =
        new UpdatePolicy[] {
            NO_RESTART_LITERAL,
            SERVICE_RESTART_LITERAL,
            FRAMEWORK_RESTART_LITERAL,
        };

    /**
     * A read-only list; add or remove on it throws UnsupportedOperationException.
     */
    public static final List<UpdatePolicy> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    public static UpdatePolicy get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            UpdatePolicy result = VALUES_ARRAY[i];
            // Uses toString, which yields the literal, so "SERVICE_RESTART" resolves to
            // SERVICE_RESTART_LITERAL while "service_restart" resolves to nothing.
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * get(1) returns SERVICE_RESTART_LITERAL; codes such as 3 or -1 match no case and fall through
     * to null.
     */
    public static UpdatePolicy get(int value) {
        switch (value) {
            case NO_RESTART: return NO_RESTART_LITERAL;
            case SERVICE_RESTART: return SERVICE_RESTART_LITERAL;
            case FRAMEWORK_RESTART: return FRAMEWORK_RESTART_LITERAL;
        }
        return null;
    }

    private final String name;

    private final String literal;

    private final int value;

    private UpdatePolicy(int value, String name, String literal) {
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

    /**
     * Overridden so that printing a policy gives its literal, the text that get(String) accepts
     * back.
     */
    @Override
    public String toString() {
        return literal;
    }

} // UpdatePolicy
