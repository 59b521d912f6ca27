package com.ibm.team.datawarehouse.common.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Describes the field data kind.
 */
public final class FieldDataKind extends AbstractEnumerator {
    /**
     * The '<em><b>BOOLEAN</b></em>' literal value.
     */
    public static final int BOOLEAN = 0;

    /**
     * The '<em><b>STRING</b></em>' literal value.
     */
    public static final int STRING = 1;

    /**
     * The '<em><b>INTEGER</b></em>' literal value.
     */
    public static final int INTEGER = 2;

    /**
     * The '<em><b>LONG</b></em>' literal value.
     */
    public static final int LONG = 3;

    /**
     * The '<em><b>DOUBLE</b></em>' literal value.
     */
    public static final int DOUBLE = 4;

    /**
     * The '<em><b>TIMESTAMP</b></em>' literal value.
     */
    public static final int TIMESTAMP = 5;

    /**
     * The '<em><b>UUID</b></em>' literal value.
     */
    public static final int UUID = 6;

    /**
     * The '<em><b>FLOAT</b></em>' literal value.
     */
    public static final int FLOAT = 7;

    /**
     * The '<em><b>BIGDECIMAL</b></em>' literal value.
     */
    public static final int BIGDECIMAL = 8;

    /**
     * The '<em><b>ENUM</b></em>' literal value.
     */
    public static final int ENUM = 9;

    /**
     * The '<em><b>BOOLEAN</b></em>' literal object.
     */
    public static final FieldDataKind BOOLEAN_LITERAL = new FieldDataKind(BOOLEAN, "BOOLEAN", "BOOLEAN");

    /**
     * The '<em><b>STRING</b></em>' literal object.
     */
    public static final FieldDataKind STRING_LITERAL = new FieldDataKind(STRING, "STRING", "STRING");

    /**
     * The '<em><b>INTEGER</b></em>' literal object.
     */
    public static final FieldDataKind INTEGER_LITERAL = new FieldDataKind(INTEGER, "INTEGER", "INTEGER");

    /**
     * The '<em><b>LONG</b></em>' literal object.
     */
    public static final FieldDataKind LONG_LITERAL = new FieldDataKind(LONG, "LONG", "LONG");

    /**
     * The '<em><b>DOUBLE</b></em>' literal object.
     */
    public static final FieldDataKind DOUBLE_LITERAL = new FieldDataKind(DOUBLE, "DOUBLE", "DOUBLE");

    /**
     * The '<em><b>TIMESTAMP</b></em>' literal object.
     */
    public static final FieldDataKind TIMESTAMP_LITERAL = new FieldDataKind(TIMESTAMP, "TIMESTAMP", "TIMESTAMP");

    /**
     * The '<em><b>UUID</b></em>' literal object.
     */
    public static final FieldDataKind UUID_LITERAL = new FieldDataKind(UUID, "UUID", "UUID");

    /**
     * The '<em><b>FLOAT</b></em>' literal object.
     */
    public static final FieldDataKind FLOAT_LITERAL = new FieldDataKind(FLOAT, "FLOAT", "FLOAT");

    /**
     * The '<em><b>BIGDECIMAL</b></em>' literal object.
     */
    public static final FieldDataKind BIGDECIMAL_LITERAL = new FieldDataKind(BIGDECIMAL, "BIGDECIMAL", "BIGDECIMAL");

    /**
     * The '<em><b>ENUM</b></em>' literal object.
     */
    public static final FieldDataKind ENUM_LITERAL = new FieldDataKind(ENUM, "ENUM", "ENUM");

    /**
     * An array of all the '<em><b>Field Data Kind</b></em>' enumerators.
     */
    private static final FieldDataKind[] VALUES_ARRAY =
        new FieldDataKind[] {
            BOOLEAN_LITERAL,
            STRING_LITERAL,
            INTEGER_LITERAL,
            LONG_LITERAL,
            DOUBLE_LITERAL,
            TIMESTAMP_LITERAL,
            UUID_LITERAL,
            FLOAT_LITERAL,
            BIGDECIMAL_LITERAL,
            ENUM_LITERAL,
        };

    /**
     * A public read-only list of all the '<em><b>Field Data Kind</b></em>' enumerators.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Field Data Kind</b></em>' literal with the specified literal value.
     */
    public static FieldDataKind get(String literal) {
        // Matches on toString(), which for an EMF enumerator is the literal. A null or unknown
        // literal matches nothing, so the result is null and callers must check it.
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            FieldDataKind result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Field Data Kind</b></em>' literal with the specified name.
     */
    public static FieldDataKind getByName(String name) {
        // Matches on the name. Every kind here has a name equal to its literal, so this and
        // get(String) agree; they diverge if the two ever differ.
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            FieldDataKind result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Field Data Kind</b></em>' literal with the specified integer value.
     */
    public static FieldDataKind get(int value) {
        // Each constant from 0 to 9 is also that kind's index in VALUES_ARRAY. Adding a kind needs
        // its constant, its literal object, its array entry and a case here, all together.
        switch (value) {
            case BOOLEAN: return BOOLEAN_LITERAL;
            case STRING: return STRING_LITERAL;
            case INTEGER: return INTEGER_LITERAL;
            case LONG: return LONG_LITERAL;
            case DOUBLE: return DOUBLE_LITERAL;
            case TIMESTAMP: return TIMESTAMP_LITERAL;
            case UUID: return UUID_LITERAL;
            case FLOAT: return FLOAT_LITERAL;
            case BIGDECIMAL: return BIGDECIMAL_LITERAL;
            case ENUM: return ENUM_LITERAL;
        }
        // Any value outside 0 to 9, such as 10 or -1, falls through to here and yields null.
        return null;
    }

    /**
     * Only this class can construct instances.
     */
    private FieldDataKind(int value, String name, String literal) {
        // Being private, only the ten literal objects above ever exist, so kinds can be compared
        // with ==.
        super(value, name, literal);
    }

} //FieldDataKind
