/*
 * Defines the closed set of OAuth consumer registration states as EMF enumerator constants. Each
 * constant pairs an int code with a name and a literal, which are identical here. String lookups
 * scan VALUES_ARRAY and the int lookup uses a switch, and each lookup returns null instead of
 * throwing when nothing matches.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ConsumerRegistrationStatus extends AbstractEnumerator {

    public static final int PENDING = 0;

    public static final int APPROVED = 1;

    public static final int REJECTED = 2;

    public static final int UNKNOWN = 3;

    public static final ConsumerRegistrationStatus PENDING_LITERAL = new ConsumerRegistrationStatus(PENDING,
        "PENDING",
        "PENDING");

    public static final ConsumerRegistrationStatus APPROVED_LITERAL = new ConsumerRegistrationStatus(APPROVED,
        "APPROVED",
        "APPROVED");

    public static final ConsumerRegistrationStatus REJECTED_LITERAL = new ConsumerRegistrationStatus(REJECTED,
        "REJECTED",
        "REJECTED");

    public static final ConsumerRegistrationStatus UNKNOWN_LITERAL = new ConsumerRegistrationStatus(UNKNOWN,
        "UNKNOWN",
        "UNKNOWN");

    /**
     * Sets the scan order for the string lookups. VALUES exposes the same order read-only:
     * PENDING, APPROVED, REJECTED, UNKNOWN.
     */
    private static final ConsumerRegistrationStatus[] VALUES_ARRAY = new ConsumerRegistrationStatus[] { PENDING_LITERAL,
            APPROVED_LITERAL, REJECTED_LITERAL, UNKNOWN_LITERAL, };

    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Compares against toString, which on AbstractEnumerator is the literal. get("APPROVED")
     * returns APPROVED_LITERAL, but "approved" or null returns null because equals is
     * case-sensitive.
     */
    public static ConsumerRegistrationStatus get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ConsumerRegistrationStatus result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static ConsumerRegistrationStatus getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ConsumerRegistrationStatus result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Maps the int code directly: get(2) returns REJECTED_LITERAL, while get(4) or get(-1) falls
     * through to null.
     */
    public static ConsumerRegistrationStatus get(int value) {
        switch (value) {
            case PENDING:
                return PENDING_LITERAL;
            case APPROVED:
                return APPROVED_LITERAL;
            case REJECTED:
                return REJECTED_LITERAL;
            case UNKNOWN:
                return UNKNOWN_LITERAL;
        }
        return null;
    }

    /**
     * The constructor is private, so the four constants above are the only instances and can be
     * compared with ==.
     */
    private ConsumerRegistrationStatus(int value, String name, String literal) {
        super(value, name, literal);
    }

}
