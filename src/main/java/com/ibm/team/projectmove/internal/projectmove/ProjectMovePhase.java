package com.ibm.team.projectmove.internal.projectmove;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ProjectMovePhase extends AbstractEnumerator {
    /**
     * The '<em><b>Iniitalize Move In Source</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #INIITALIZE_MOVE_IN_SOURCE_LITERAL
     * @generated
     * @ordered
     */
    public static final int INIITALIZE_MOVE_IN_SOURCE = 0;

    /**
     * The '<em><b>Iniitalize Move In Target</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #INIITALIZE_MOVE_IN_TARGET_LITERAL
     * @generated
     * @ordered
     */
    public static final int INIITALIZE_MOVE_IN_TARGET = 1;

    /**
     * The '<em><b>Analyze Items</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #ANALYZE_ITEMS_LITERAL
     * @generated
     * @ordered
     */
    public static final int ANALYZE_ITEMS = 2;

    /**
     * The '<em><b>Copying Items</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #COPYING_ITEMS_LITERAL
     * @generated
     * @ordered
     */
    public static final int COPYING_ITEMS = 3;

    /**
     * The '<em><b>Copying Data</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #COPYING_DATA_LITERAL
     * @generated
     * @ordered
     */
    public static final int COPYING_DATA = 4;

    /**
     * The '<em><b>Post Processing Target Items</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #POST_PROCESSING_TARGET_ITEMS_LITERAL
     * @generated
     * @ordered
     */
    public static final int POST_PROCESSING_TARGET_ITEMS = 5;

    /**
     * The '<em><b>Post Processing Source Items</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #POST_PROCESSING_SOURCE_ITEMS_LITERAL
     * @generated
     * @ordered
     */
    public static final int POST_PROCESSING_SOURCE_ITEMS = 6;

    /**
     * The '<em><b>Delete Items</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #DELETE_ITEMS_LITERAL
     * @generated
     * @ordered
     */
    public static final int DELETE_ITEMS = 7;

    /**
     * The '<em><b>Delete Data</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #DELETE_DATA_LITERAL
     * @generated
     * @ordered
     */
    public static final int DELETE_DATA = 8;

    /**
     * The '<em><b>Finalize Move In Source</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #FINALIZE_MOVE_IN_SOURCE_LITERAL
     * @generated
     * @ordered
     */
    public static final int FINALIZE_MOVE_IN_SOURCE = 9;

    /**
     * The '<em><b>Finalize Move In Target</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #FINALIZE_MOVE_IN_TARGET_LITERAL
     * @generated
     * @ordered
     */
    public static final int FINALIZE_MOVE_IN_TARGET = 10;

    /**
     * The '<em><b>Iniitalize Move In Source</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #INIITALIZE_MOVE_IN_SOURCE
     * @generated
     * @ordered
     */
    public static final ProjectMovePhase INIITALIZE_MOVE_IN_SOURCE_LITERAL = new ProjectMovePhase(INIITALIZE_MOVE_IN_SOURCE, "INIITALIZE_MOVE_IN_SOURCE", "INIITALIZE_MOVE_IN_SOURCE");

    /**
     * The '<em><b>Iniitalize Move In Target</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #INIITALIZE_MOVE_IN_TARGET
     * @generated
     * @ordered
     */
    public static final ProjectMovePhase INIITALIZE_MOVE_IN_TARGET_LITERAL = new ProjectMovePhase(INIITALIZE_MOVE_IN_TARGET, "INIITALIZE_MOVE_IN_TARGET", "INIITALIZE_MOVE_IN_TARGET");

    /**
     * The '<em><b>Analyze Items</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #ANALYZE_ITEMS
     * @generated
     * @ordered
     */
    public static final ProjectMovePhase ANALYZE_ITEMS_LITERAL = new ProjectMovePhase(ANALYZE_ITEMS, "ANALYZE_ITEMS", "ANALYZE_ITEMS");

    /**
     * The '<em><b>Copying Items</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #COPYING_ITEMS
     * @generated
     * @ordered
     */
    public static final ProjectMovePhase COPYING_ITEMS_LITERAL = new ProjectMovePhase(COPYING_ITEMS, "COPYING_ITEMS", "COPYING_ITEMS");

    /**
     * The '<em><b>Copying Data</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #COPYING_DATA
     * @generated
     * @ordered
     */
    public static final ProjectMovePhase COPYING_DATA_LITERAL = new ProjectMovePhase(COPYING_DATA, "COPYING_DATA", "COPYING_DATA");

    /**
     * The '<em><b>Post Processing Target Items</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #POST_PROCESSING_TARGET_ITEMS
     * @generated
     * @ordered
     */
    public static final ProjectMovePhase POST_PROCESSING_TARGET_ITEMS_LITERAL = new ProjectMovePhase(POST_PROCESSING_TARGET_ITEMS, "POST_PROCESSING_TARGET_ITEMS", "POST_PROCESSING_TARGET_ITEMS");

    /**
     * The '<em><b>Post Processing Source Items</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #POST_PROCESSING_SOURCE_ITEMS
     * @generated
     * @ordered
     */
    public static final ProjectMovePhase POST_PROCESSING_SOURCE_ITEMS_LITERAL = new ProjectMovePhase(POST_PROCESSING_SOURCE_ITEMS, "POST_PROCESSING_SOURCE_ITEMS", "POST_PROCESSING_SOURCE_ITEMS");

    /**
     * The '<em><b>Delete Items</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #DELETE_ITEMS
     * @generated
     * @ordered
     */
    public static final ProjectMovePhase DELETE_ITEMS_LITERAL = new ProjectMovePhase(DELETE_ITEMS, "DELETE_ITEMS", "DELETE_ITEMS");

    /**
     * The '<em><b>Delete Data</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #DELETE_DATA
     * @generated
     * @ordered
     */
    public static final ProjectMovePhase DELETE_DATA_LITERAL = new ProjectMovePhase(DELETE_DATA, "DELETE_DATA", "DELETE_DATA");

    /**
     * The '<em><b>Finalize Move In Source</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #FINALIZE_MOVE_IN_SOURCE
     * @generated
     * @ordered
     */
    public static final ProjectMovePhase FINALIZE_MOVE_IN_SOURCE_LITERAL = new ProjectMovePhase(FINALIZE_MOVE_IN_SOURCE, "FINALIZE_MOVE_IN_SOURCE", "FINALIZE_MOVE_IN_SOURCE");

    /**
     * The '<em><b>Finalize Move In Target</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #FINALIZE_MOVE_IN_TARGET
     * @generated
     * @ordered
     */
    public static final ProjectMovePhase FINALIZE_MOVE_IN_TARGET_LITERAL = new ProjectMovePhase(FINALIZE_MOVE_IN_TARGET, "FINALIZE_MOVE_IN_TARGET", "FINALIZE_MOVE_IN_TARGET");

    /**
     * An array of all the '<em><b>Project Move Phase</b></em>' enumerators.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private static final ProjectMovePhase[] VALUES_ARRAY =
        new ProjectMovePhase[] {
            INIITALIZE_MOVE_IN_SOURCE_LITERAL,
            INIITALIZE_MOVE_IN_TARGET_LITERAL,
            ANALYZE_ITEMS_LITERAL,
            COPYING_ITEMS_LITERAL,
            COPYING_DATA_LITERAL,
            POST_PROCESSING_TARGET_ITEMS_LITERAL,
            POST_PROCESSING_SOURCE_ITEMS_LITERAL,
            DELETE_ITEMS_LITERAL,
            DELETE_DATA_LITERAL,
            FINALIZE_MOVE_IN_SOURCE_LITERAL,
            FINALIZE_MOVE_IN_TARGET_LITERAL,
        };

    /**
     * A public read-only list of all the '<em><b>Project Move Phase</b></em>' enumerators.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Project Move Phase</b></em>' literal with the specified literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param literal the literal.
     * @return the matching enumerator or null.
     * @generated
     */
    public static ProjectMovePhase get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ProjectMovePhase result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Project Move Phase</b></em>' literal with the specified name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param name the name.
     * @return the matching enumerator or null.
     * @generated
     */
    public static ProjectMovePhase getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ProjectMovePhase result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Project Move Phase</b></em>' literal with the specified integer value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the integer value.
     * @return the matching enumerator or null.
     * @generated
     */
    public static ProjectMovePhase get(int value) {
        switch (value) {
            case INIITALIZE_MOVE_IN_SOURCE: return INIITALIZE_MOVE_IN_SOURCE_LITERAL;
            case INIITALIZE_MOVE_IN_TARGET: return INIITALIZE_MOVE_IN_TARGET_LITERAL;
            case ANALYZE_ITEMS: return ANALYZE_ITEMS_LITERAL;
            case COPYING_ITEMS: return COPYING_ITEMS_LITERAL;
            case COPYING_DATA: return COPYING_DATA_LITERAL;
            case POST_PROCESSING_TARGET_ITEMS: return POST_PROCESSING_TARGET_ITEMS_LITERAL;
            case POST_PROCESSING_SOURCE_ITEMS: return POST_PROCESSING_SOURCE_ITEMS_LITERAL;
            case DELETE_ITEMS: return DELETE_ITEMS_LITERAL;
            case DELETE_DATA: return DELETE_DATA_LITERAL;
            case FINALIZE_MOVE_IN_SOURCE: return FINALIZE_MOVE_IN_SOURCE_LITERAL;
            case FINALIZE_MOVE_IN_TARGET: return FINALIZE_MOVE_IN_TARGET_LITERAL;
        }
        return null;
    }

    /**
     * Only this class can construct instances.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private ProjectMovePhase(int value, String name, String literal) {
        super(value, name, literal);
    }

} // ProjectMovePhase
