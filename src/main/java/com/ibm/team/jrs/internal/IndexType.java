package com.ibm.team.jrs.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * A representation of the literals of the enumeration 'Index Type', and utility methods for working with them.
 * 
 * The model does not provide declared values for this enumeration. Instead they represented by instances of this class.
 */
public final class IndexType extends AbstractEnumerator {
    /**
     * The String literal.
     * 
     */
    public static final int STRING = 0;

    /**
     * The Int literal.
     * 
     */
    public static final int INT = 1;

    /**
     * The Boolean literal.
     * 
     */
    public static final int BOOLEAN = 2;

    /**
     * The Date literal.
     * 
     */
    public static final int DATE = 3;

    /**
     * The Uri literal.
     * 
     */
    public static final int URI = 4;

    /**
     * The String literal object.
     * 
     */
    public static final IndexType STRING_LITERAL = new IndexType(STRING, "string",
            "string");

    /**
     * The Int literal object.
     * 
     */
    public static final IndexType INT_LITERAL = new IndexType(INT, "int", "int");

    /**
     * The Boolean literal object.
     * 
     */
    public static final IndexType BOOLEAN_LITERAL = new IndexType(BOOLEAN, "boolean",
            "boolean");

    /**
     * The Date literal object.
     * 
     */
    public static final IndexType DATE_LITERAL = new IndexType(DATE, "date", "date");

    /**
     * The Uri literal object.
     * 
     */
    public static final IndexType URI_LITERAL = new IndexType(URI, "uri", "uri");

    /**
     * An array of all the 'Index Type' enumerators.
     * 
     */
    private static final IndexType[] VALUES_ARRAY = new IndexType[] { STRING_LITERAL,
            INT_LITERAL, BOOLEAN_LITERAL, DATE_LITERAL, URI_LITERAL, };

    /**
     * A public read-only list of all the 'Index Type' enumerators.
     * 
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays
            .asList(VALUES_ARRAY));

    /**
     * Returns the 'Index Type' literal with the specified literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param literal the literal.
     * @return the matching enumerator or <code>null</code>.
     * 
     */
    public static IndexType get(String literal) {
        // Matches on toString(), the literal text, and null or unknown text returns null. Matching
        // is case-sensitive, so "String" finds nothing while "string" finds STRING_LITERAL.
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            IndexType result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the 'Index Type' literal with the specified name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param name the name.
     * @return the matching enumerator or <code>null</code>.
     * 
     */
    public static IndexType getByName(String name) {
        // Names equal literals here, so getByName and get(String) return the same literal for the
        // same text.
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            IndexType result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the 'Index Type' literal with the specified integer value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the integer value.
     * @return the matching enumerator or <code>null</code>.
     * 
     */
    public static IndexType get(int value) {
        // Values run from 0 to 4 in the same order as VALUES_ARRAY, so VALUES.get(3) and get(3)
        // both give DATE_LITERAL. Any value outside 0 to 4 returns null.
        switch (value) {
            case STRING:
                return STRING_LITERAL;
            case INT:
                return INT_LITERAL;
            case BOOLEAN:
                return BOOLEAN_LITERAL;
            case DATE:
                return DATE_LITERAL;
            case URI:
                return URI_LITERAL;
        }
        return null;
    }

    /**
     * Only this class can construct instances.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     */
    private IndexType(int value, String name, String literal) {
        // The constructor is private, so these five are the only instances created here. A new
        // type needs an int constant, a literal object, an array entry in value order and a switch
        // case.
        super(value, name, literal);
    }

} //IndexType
