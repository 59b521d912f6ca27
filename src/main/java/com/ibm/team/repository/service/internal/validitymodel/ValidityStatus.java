/*
 * Defines a closed set of three status constants, each with an int code, a name and a literal, and
 * lookups from literal, name or code that return null when nothing matches.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ValidityStatus extends AbstractEnumerator {
    /**
     * Int codes usable in switch statements; get(int) maps them back to the constants.
     */
    public static final int VALID = 1;

    public static final int INVALID = 2;

    public static final int UNKNOWN = 3;

    public static final ValidityStatus VALID_LITERAL = new ValidityStatus(VALID, "valid", "valid"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ValidityStatus INVALID_LITERAL = new ValidityStatus(INVALID, "invalid", "invalid"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ValidityStatus UNKNOWN_LITERAL = new ValidityStatus(UNKNOWN, "unknown", "unknown"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Lookup order for the string searches; a new constant must be added here to be found by them.
     */
    private static final ValidityStatus[] VALUES_ARRAY = new ValidityStatus[] { VALID_LITERAL, INVALID_LITERAL, UNKNOWN_LITERAL };

    /**
     * Read-only view of the same three constants, in the same order.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    public static ValidityStatus get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ValidityStatus result = VALUES_ARRAY[i];
            // Comparing from the constant's side means a null literal simply finds no match and
            // yields null.
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static ValidityStatus getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ValidityStatus result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * For example 2 returns INVALID_LITERAL, while 0 or 4 falls through and returns null.
     */
    public static ValidityStatus get(int value) {
        switch (value) {
        case VALID:
            return VALID_LITERAL;
        case INVALID:
            return INVALID_LITERAL;
        case UNKNOWN:
            return UNKNOWN_LITERAL;
        }
        return null;	
    }

    /**
     * Private, so only the three constants above ever exist and they can be compared by identity.
     */
    private ValidityStatus(int value, String name, String literal) {
        super(value, name, literal);
    }
}
