/*
 * Maps the two service visibilities to int codes 0 and 1 and to their literals, and looks a
 * constant up by either form. Lookups that match nothing return null.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Whether a service is offered to local callers only or also to remote ones.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getServiceVisibility()
 */
public enum ServiceVisibility implements Enumerator {
    LOCAL_LITERAL(0, "LOCAL", "LOCAL"), //$NON-NLS-1$ //$NON-NLS-2$

    REMOTE_LITERAL(1, "REMOTE", "REMOTE"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final int LOCAL = 0;

    public static final int REMOTE = 1;

    /**
     * Listed in code order, so index and code agree; get(String) scans it front to back.
     */
    private static final ServiceVisibility[] VALUES_ARRAY =
        new ServiceVisibility[] {
            LOCAL_LITERAL,
            REMOTE_LITERAL,
        };

    /**
     * An unmodifiable view of the array, in the same order.
     */
    public static final List<ServiceVisibility> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Matches exactly on toString, which is the literal: "REMOTE" gives REMOTE_LITERAL, while
     * "remote" or null gives null.
     */
    public static ServiceVisibility get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ServiceVisibility result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static ServiceVisibility get(int value) {
        switch (value) {
            case LOCAL: return LOCAL_LITERAL;
            case REMOTE: return REMOTE_LITERAL;
        }
        // Reached for any code other than 0 or 1, for example 2.
        return null;
    }

    private final String name;

    private final String literal;

    private final int value;

    private ServiceVisibility(int value, String name, String literal) {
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
     * Overridden so the string form is the literal, which get(String) relies on.
     */
    @Override
    public String toString() {
        return literal;
    }

} // ServiceVisibility
