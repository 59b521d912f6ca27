package com.ibm.team.jrs.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * A representation of the literals of the enumeration 'Default Text Index Type', and
 * 					utility methods for working with them.
 * 
 * The model does not provide declared values for this enumeration. Instead they represented by instances of this class.
 */
public final class DefaultTextIndexType extends AbstractEnumerator {
    /**
     * The None literal.
     * 
     */
    public static final int NONE = 0;

    /**
     * The All literal.
     * 
     */
    public static final int ALL = 0;

    /**
     * The Elements literal.
     * 
     */
    public static final int ELEMENTS = 0;

    /**
     * The None literal object.
     * 
     */
    public static final DefaultTextIndexType NONE_LITERAL = new DefaultTextIndexType(NONE,
            "none", "none");

    /**
     * The All literal object.
     * 
     */
    public static final DefaultTextIndexType ALL_LITERAL = new DefaultTextIndexType(ALL,
            "all", "all");

    /**
     * The Elements literal object.
     * 
     */
    public static final DefaultTextIndexType ELEMENTS_LITERAL = new DefaultTextIndexType(
            ELEMENTS, "elements", "elements");

    /**
     * An array of all the 'Default Text Index Type' enumerators.
     * 
     */
    private static final DefaultTextIndexType[] VALUES_ARRAY = new DefaultTextIndexType[] {
            NONE_LITERAL, ALL_LITERAL, ELEMENTS_LITERAL, };

    /**
     * A public read-only list of all the 'Default Text Index Type' enumerators.
     * 
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays
            .asList(VALUES_ARRAY));

    /**
     * Returns the 'Default Text Index Type' literal with the specified literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param literal the literal.
     * @return the matching enumerator or <code>null</code>.
     * 
     */
    public static DefaultTextIndexType get(String literal) {
        // Matches against toString(), which for an EMF enumerator is the literal. Null or unknown
        // text falls through to null rather than throwing.
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            DefaultTextIndexType result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        // Null, not an exception, means no match, so callers must check the result.
        return null;
    }

    /**
     * Returns the 'Default Text Index Type' literal with the specified name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param name the name.
     * @return the matching enumerator or <code>null</code>.
     * 
     */
    public static DefaultTextIndexType getByName(String name) {
        // Names and literals are the same text here, so this and get(String) agree; "elements"
        // finds ELEMENTS_LITERAL either way.
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            DefaultTextIndexType result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the 'Default Text Index Type' literal with the specified integer value.
     * All literals share the value 0, so only the None literal is found this way.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the integer value.
     * @return the matching enumerator or <code>null</code>.
     * 
     */
    public static DefaultTextIndexType get(int value) {
        switch (value) {
            case NONE:
                return NONE_LITERAL;
        }
        return null;
    }

    /**
     * Only this class can construct instances.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     */
    private DefaultTextIndexType(int value, String name, String literal) {
        // The constructor is private, so the three static literals are the only instances this
        // class creates.
        super(value, name, literal);
    }

}
