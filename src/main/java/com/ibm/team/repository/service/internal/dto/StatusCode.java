/*
 * Maps the three status outcomes to int codes 0 to 2 and to literals, and turns either form back
 * into the constant. The int constants let get(int) switch on the codes directly.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The outcome a status DTO reports: OK, an error or a warning.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getStatusCode()
 */
public enum StatusCode implements Enumerator {
    OK_LITERAL(0, "OK", "OK"), //$NON-NLS-1$ //$NON-NLS-2$

    ERROR_LITERAL(1, "ERROR", "ERROR"), //$NON-NLS-1$ //$NON-NLS-2$

    WARNING_LITERAL(2, "WARNING", "WARNING"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final int OK = 0;

    public static final int ERROR = 1;

    public static final int WARNING = 2;

    /**
     * The order follows the codes OK 0, ERROR 1, WARNING 2; it is also the order of VALUES.
     */
    private static final StatusCode[] VALUES_ARRAY =
        new StatusCode[] {
            OK_LITERAL,
            ERROR_LITERAL,
            WARNING_LITERAL,
        };

    public static final List<StatusCode> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    public static StatusCode get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            StatusCode result = VALUES_ARRAY[i];
            // The literal match is exact: "WARNING" returns WARNING_LITERAL, while "Warning" falls
            // through to null.
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static StatusCode get(int value) {
        switch (value) {
            case OK: return OK_LITERAL;
            case ERROR: return ERROR_LITERAL;
            case WARNING: return WARNING_LITERAL;
        }
        // Codes outside 0 to 2 return null, so a code read from elsewhere must be checked.
        return null;
    }

    private final String name;

    private final String literal;

    private final int value;

    /**
     * Runs once for each constant; for every constant here, name and literal are given the same
     * text.
     */
    private StatusCode(int value, String name, String literal) {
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
     * Returns the literal, the same text that get(String) matches against.
     */
    @Override
    public String toString() {
        return literal;
    }

} // StatusCode
