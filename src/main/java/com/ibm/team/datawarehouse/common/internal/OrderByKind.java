package com.ibm.team.datawarehouse.common.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Describes the orderBy direction.
 */
public final class OrderByKind extends AbstractEnumerator {
    /**
     * The '<em><b>NONE</b></em>' literal value.
     */
    public static final int NONE = 0;

    /**
     * The '<em><b>ASCENDING</b></em>' literal value.
     */
    public static final int ASCENDING = 1;

    /**
     * The '<em><b>DESCENDING</b></em>' literal value.
     */
    public static final int DESCENDING = 2;

    /**
     * The '<em><b>NONE</b></em>' literal object.
     */
    public static final OrderByKind NONE_LITERAL = new OrderByKind(NONE, "NONE", "NONE");

    /**
     * The '<em><b>ASCENDING</b></em>' literal object.
     */
    public static final OrderByKind ASCENDING_LITERAL = new OrderByKind(ASCENDING, "ASCENDING", "ASCENDING");

    /**
     * The '<em><b>DESCENDING</b></em>' literal object.
     */
    public static final OrderByKind DESCENDING_LITERAL = new OrderByKind(DESCENDING, "DESCENDING", "DESCENDING");

    /**
     * An array of all the '<em><b>Order By Kind</b></em>' enumerators.
     */
    private static final OrderByKind[] VALUES_ARRAY =
        new OrderByKind[] {
            NONE_LITERAL,
            ASCENDING_LITERAL,
            DESCENDING_LITERAL,
        };

    /**
     * A public read-only list of all the '<em><b>Order By Kind</b></em>' enumerators.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Order By Kind</b></em>' literal with the specified literal value.
     */
    public static OrderByKind get(String literal) {
        // Compares against the literal string. A null or unrecognised literal returns null, so
        // callers must check the result.
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            OrderByKind result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Order By Kind</b></em>' literal with the specified name.
     */
    public static OrderByKind getByName(String name) {
        // Name and literal are the same for all three kinds, so this agrees with get(String).
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            OrderByKind result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Order By Kind</b></em>' literal with the specified integer value.
     */
    public static OrderByKind get(int value) {
        // NONE is 0, so a zero value maps to NONE rather than to null.
        switch (value) {
            case NONE: return NONE_LITERAL;
            case ASCENDING: return ASCENDING_LITERAL;
            case DESCENDING: return DESCENDING_LITERAL;
        }
        // Values outside 0 to 2 return null.
        return null;
    }

    /**
     * Only this class can construct instances.
     */
    private OrderByKind(int value, String name, String literal) {
        // Private, so NONE, ASCENDING and DESCENDING are the only instances and == comparison
        // holds.
        super(value, name, literal);
    }

} //OrderByKind
