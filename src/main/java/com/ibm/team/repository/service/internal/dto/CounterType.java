/*
 * Defines an EMF Enumerator with two constants. Each holds an int value and a name and literal of
 * the same text. get(String) and get(int) map back to a constant and return null when nothing
 * matches.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Whether a counter keeps a range of samples (count, minimum, maximum, average, ...) or a single value.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getCounterType()
 */
public enum CounterType implements Enumerator {
    RANGE_LITERAL(0, "RANGE", "RANGE"), //$NON-NLS-1$ //$NON-NLS-2$

    SCALAR_LITERAL(1, "SCALAR", "SCALAR"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final int RANGE = 0;

    public static final int SCALAR = 1;

    /**
     * Kept in value order, so VALUES lists RANGE before SCALAR.
     */
    private static final CounterType[] VALUES_ARRAY =
        new CounterType[] {
            RANGE_LITERAL,
            SCALAR_LITERAL,
        };

    public static final List<CounterType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Compares case-sensitively against toString, which gives the literal: "SCALAR" yields
     * SCALAR_LITERAL, while "scalar" yields null.
     */
    public static CounterType get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            CounterType result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Any value other than 0 or 1 falls through the switch and yields null.
     */
    public static CounterType get(int value) {
        switch (value) {
            case RANGE: return RANGE_LITERAL;
            case SCALAR: return SCALAR_LITERAL;
        }
        return null;
    }

    private final String name;

    private final String literal;

    private final int value;

    private CounterType(int value, String name, String literal) {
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
     * Gives the literal, such as "RANGE", not the constant name "RANGE_LITERAL"; get(String)
     * matches on this.
     */
    @Override
    public String toString() {
        return literal;
    }

} // CounterType
