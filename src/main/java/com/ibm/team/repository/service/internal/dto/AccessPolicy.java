/*
 * Defines the three access levels as an EMF Enumerator. Each constant holds an int value, a name
 * and a literal, which here are the same text. The two get methods map a literal or an int back to
 * its constant and return null for anything else, so callers must check the result.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Who may read a configuration property: anyone, administrators only, or no one (its value is hidden).
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getAccessPolicy()
 */
public enum AccessPolicy implements Enumerator {
    OPEN_LITERAL(0, "OPEN", "OPEN"), //$NON-NLS-1$ //$NON-NLS-2$

    RESTRICTED_LITERAL(1, "RESTRICTED", "RESTRICTED"), //$NON-NLS-1$ //$NON-NLS-2$

    SENSITIVE_LITERAL(2, "SENSITIVE", "SENSITIVE"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final int OPEN = 0;

    public static final int RESTRICTED = 1;

    public static final int SENSITIVE = 2;

    /**
     * Listed in value order (0, 1, 2), so VALUES and the literal lookup see the constants in that
     * order.
     */
    private static final AccessPolicy[] VALUES_ARRAY =
        new AccessPolicy[] {
            OPEN_LITERAL,
            RESTRICTED_LITERAL,
            SENSITIVE_LITERAL,
        };

    public static final List<AccessPolicy> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Compares case-sensitively against toString, which gives the literal: "OPEN" yields
     * OPEN_LITERAL, while "open" or null yields null.
     */
    public static AccessPolicy get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            AccessPolicy result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * The case labels are the int constants above, so 2 yields SENSITIVE_LITERAL and 3 falls
     * through to null.
     */
    public static AccessPolicy get(int value) {
        switch (value) {
            case OPEN: return OPEN_LITERAL;
            case RESTRICTED: return RESTRICTED_LITERAL;
            case SENSITIVE: return SENSITIVE_LITERAL;
        }
        return null;
    }

    private final String name;

    private final String literal;

    private final int value;

    private AccessPolicy(int value, String name, String literal) {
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
     * Gives the literal, "OPEN" rather than the constant name "OPEN_LITERAL"; get(String) depends
     * on this.
     */
    @Override
    public String toString() {
        return literal;
    }

} // AccessPolicy
