/*
 * Maps each property value type to a fixed int code and a literal string, and looks a constant up
 * from either form. A code or literal that matches nothing yields null rather than an exception,
 * so callers must check the result.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The type of the value of a configuration property.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getPropertyType()
 */
public enum PropertyType implements Enumerator {
    STRING_LITERAL(0, "STRING", "STRING"), //$NON-NLS-1$ //$NON-NLS-2$

    BOOLEAN_LITERAL(1, "BOOLEAN", "BOOLEAN"), //$NON-NLS-1$ //$NON-NLS-2$

    INTEGER_LITERAL(2, "INTEGER", "INTEGER"), //$NON-NLS-1$ //$NON-NLS-2$

    LONG_LITERAL(3, "LONG", "LONG"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final int STRING = 0;

    public static final int BOOLEAN = 1;

    public static final int INTEGER = 2;

    public static final int LONG = 3;

    /**
     * The order here matches the int codes 0 to 3. It is also the order that get(String) scans and
     * that VALUES exposes.
     */
    private static final PropertyType[] VALUES_ARRAY =
        new PropertyType[] {
            STRING_LITERAL,
            BOOLEAN_LITERAL,
            INTEGER_LITERAL,
            LONG_LITERAL,
        };

    /**
     * A read-only view over the array; calls that would change it throw
     * UnsupportedOperationException.
     */
    public static final List<PropertyType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    public static PropertyType get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            PropertyType result = VALUES_ARRAY[i];
            // Compares against toString, which returns the literal, so the match is exact and
            // case-sensitive: "STRING" finds STRING_LITERAL, while "string" or null finds nothing.
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static PropertyType get(int value) {
        switch (value) {
            case STRING: return STRING_LITERAL;
            case BOOLEAN: return BOOLEAN_LITERAL;
            case INTEGER: return INTEGER_LITERAL;
            case LONG: return LONG_LITERAL;
        }
        // Any code other than 0 to 3, such as 4 or -1, ends up here.
        return null;
    }

    private final String name;

    private final String literal;

    private final int value;

    private PropertyType(int value, String name, String literal) {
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

} // PropertyType
