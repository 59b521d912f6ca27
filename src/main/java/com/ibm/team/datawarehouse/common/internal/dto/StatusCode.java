/*
 * Defines the two outcomes a status can report, each with an int value and one literal that serves
 * as both its name and its string form; get maps a literal back to its constant.
 */
package com.ibm.team.datawarehouse.common.internal.dto;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The outcome a status DTO reports. The values are those of the repository's status codes.
 *
 * @see com.ibm.team.datawarehouse.common.internal.dto.DtoPackage#getStatusCode()
 */
public enum StatusCode implements Enumerator {
    OK_LITERAL(0, "OK"), //$NON-NLS-1$

    ERROR_LITERAL(1, "ERROR"); //$NON-NLS-1$

    /**
     * Searches values() in declaration order, and the match is case-sensitive: get("OK") gives
     * OK_LITERAL, while get("ok"), get(null) or any unknown literal returns null.
     */
    public static StatusCode get(String literal) {
        for (StatusCode code : values()) {
            if (code.literal.equals(literal)) {
                return code;
            }
        }
        return null;
    }

    private final int value;

    private final String literal;

    private StatusCode(int value, String literal) {
        this.value = value;
        this.literal = literal;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String toString() {
        return literal;
    }
}
