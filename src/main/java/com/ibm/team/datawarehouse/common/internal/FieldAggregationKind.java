package com.ibm.team.datawarehouse.common.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * How the values of a field are aggregated. The values follow the order of AggregationKind.
 */
public final class FieldAggregationKind extends AbstractEnumerator {
    /**
     * The '<em><b>NONE</b></em>' literal value.
     */
    public static final int NONE = 0;

    /**
     * The '<em><b>AVG</b></em>' literal value.
     */
    public static final int AVG = 1;

    /**
     * The '<em><b>MAX</b></em>' literal value.
     */
    public static final int MAX = 2;

    /**
     * The '<em><b>MIN</b></em>' literal value.
     */
    public static final int MIN = 3;

    /**
     * The '<em><b>SUM</b></em>' literal value.
     */
    public static final int SUM = 4;

    /**
     * The '<em><b>COUNT</b></em>' literal value.
     */
    public static final int COUNT = 5;

    /**
     * The '<em><b>NONE</b></em>' literal object.
     */
    public static final FieldAggregationKind NONE_LITERAL = new FieldAggregationKind(NONE, "NONE", "NONE");

    /**
     * The '<em><b>AVG</b></em>' literal object.
     */
    public static final FieldAggregationKind AVG_LITERAL = new FieldAggregationKind(AVG, "AVG", "AVG");

    /**
     * The '<em><b>MAX</b></em>' literal object.
     */
    public static final FieldAggregationKind MAX_LITERAL = new FieldAggregationKind(MAX, "MAX", "MAX");

    /**
     * The '<em><b>MIN</b></em>' literal object.
     */
    public static final FieldAggregationKind MIN_LITERAL = new FieldAggregationKind(MIN, "MIN", "MIN");

    /**
     * The '<em><b>SUM</b></em>' literal object.
     */
    public static final FieldAggregationKind SUM_LITERAL = new FieldAggregationKind(SUM, "SUM", "SUM");

    /**
     * The '<em><b>COUNT</b></em>' literal object.
     */
    public static final FieldAggregationKind COUNT_LITERAL = new FieldAggregationKind(COUNT, "COUNT", "COUNT");

    /**
     * An array of all the '<em><b>Field Aggregation Kind</b></em>' enumerators.
     */
    private static final FieldAggregationKind[] VALUES_ARRAY =
        new FieldAggregationKind[] {
            NONE_LITERAL,
            AVG_LITERAL,
            MAX_LITERAL,
            MIN_LITERAL,
            SUM_LITERAL,
            COUNT_LITERAL,
        };

    /**
     * A public read-only list of all the '<em><b>Field Aggregation Kind</b></em>' enumerators.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Field Aggregation Kind</b></em>' literal with the specified literal value, or null.
     */
    public static FieldAggregationKind get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            FieldAggregationKind result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Field Aggregation Kind</b></em>' literal with the specified name, or null.
     */
    public static FieldAggregationKind getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            FieldAggregationKind result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Field Aggregation Kind</b></em>' literal with the specified integer value, or null.
     */
    public static FieldAggregationKind get(int value) {
        switch (value) {
            case NONE: return NONE_LITERAL;
            case AVG: return AVG_LITERAL;
            case MAX: return MAX_LITERAL;
            case MIN: return MIN_LITERAL;
            case SUM: return SUM_LITERAL;
            case COUNT: return COUNT_LITERAL;
        }
        return null;
    }

    /**
     * Only this class can construct instances.
     */
    private FieldAggregationKind(int value, String name, String literal) {
        super(value, name, literal);
    }

} //FieldAggregationKind
