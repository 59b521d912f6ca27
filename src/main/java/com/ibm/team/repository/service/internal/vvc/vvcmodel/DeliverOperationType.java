/*
 * Two-valued enumeration, rebase and deliver, on the EMF AbstractEnumerator, with lookup by
 * literal, by name or by int value.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Represents possible type of a deliver operation
 */
public final class DeliverOperationType extends AbstractEnumerator {
    public static final int REBASE = 0;
    public static final int DELIVER = 1;

    /**
     * Name and literal match for both constants, so the string lookups agree: get("deliver") and
     * getByName("deliver") both return DELIVER_LITERAL.
     */
    public static final DeliverOperationType REBASE_LITERAL = new DeliverOperationType( 0, "rebase", "rebase"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final DeliverOperationType DELIVER_LITERAL = new DeliverOperationType( 1, "deliver", "deliver"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * REBASE_LITERAL sits at index 0 and DELIVER_LITERAL at index 1, matching their int values.
     * The literals must be declared before this array, or it would be filled with nulls.
     */
    private static final DeliverOperationType [] VALUES_ARRAY = {
            REBASE_LITERAL,
            DELIVER_LITERAL
    };

    public static final List VALUES = Collections.unmodifiableList( Arrays.asList( VALUES_ARRAY));

    public static DeliverOperationType get( String literal) {
        for( int i = 0; i < VALUES_ARRAY.length; i++) {
            DeliverOperationType result = VALUES_ARRAY[i];
            if( result.toString().equals( literal)) {
                return result;
            }
        }
        return null;
    }

    public static DeliverOperationType getByName( String name) {
        for( int i = 0; i < VALUES_ARRAY.length; i++) {
            DeliverOperationType result = VALUES_ARRAY[i];
            if( result.getName().equals( name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Only 0 and 1 map to constants; any other int, and any unmatched or null string in the
     * lookups above, returns null.
     */
    public static DeliverOperationType get( int value) {
        switch (value) {
            case REBASE: return REBASE_LITERAL;
            case DELIVER: return DELIVER_LITERAL;
        }
        return null;	
    }

    private DeliverOperationType( int value, String name, String literal) {
        super(value, name, literal);
    }
}
