package com.ibm.team.projectmove.internal.projectmove;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ProjectMoveEndPoint extends AbstractEnumerator {
    /**
     * The '<em><b>Source Repo</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #SOURCE_REPO_LITERAL
     * @generated
     * @ordered
     */
    public static final int SOURCE_REPO = 0;

    /**
     * The '<em><b>Target Repo</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #TARGET_REPO_LITERAL
     * @generated
     * @ordered
     */
    public static final int TARGET_REPO = 1;

    /**
     * The '<em><b>Source Repo</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #SOURCE_REPO
     * @generated
     * @ordered
     */
    public static final ProjectMoveEndPoint SOURCE_REPO_LITERAL = new ProjectMoveEndPoint(SOURCE_REPO, "SOURCE_REPO", "SOURCE_REPO");

    /**
     * The '<em><b>Target Repo</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #TARGET_REPO
     * @generated
     * @ordered
     */
    public static final ProjectMoveEndPoint TARGET_REPO_LITERAL = new ProjectMoveEndPoint(TARGET_REPO, "TARGET_REPO", "TARGET_REPO");

    /**
     * An array of all the '<em><b>Project Move End Point</b></em>' enumerators.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private static final ProjectMoveEndPoint[] VALUES_ARRAY =
        new ProjectMoveEndPoint[] {
            SOURCE_REPO_LITERAL,
            TARGET_REPO_LITERAL,
        };

    /**
     * A public read-only list of all the '<em><b>Project Move End Point</b></em>' enumerators.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Project Move End Point</b></em>' literal with the specified literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param literal the literal.
     * @return the matching enumerator or null.
     * @generated
     */
    public static ProjectMoveEndPoint get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ProjectMoveEndPoint result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Project Move End Point</b></em>' literal with the specified name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param name the name.
     * @return the matching enumerator or null.
     * @generated
     */
    public static ProjectMoveEndPoint getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ProjectMoveEndPoint result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Project Move End Point</b></em>' literal with the specified integer value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the integer value.
     * @return the matching enumerator or null.
     * @generated
     */
    public static ProjectMoveEndPoint get(int value) {
        switch (value) {
            case SOURCE_REPO: return SOURCE_REPO_LITERAL;
            case TARGET_REPO: return TARGET_REPO_LITERAL;
        }
        return null;
    }

    /**
     * Only this class can construct instances.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private ProjectMoveEndPoint(int value, String name, String literal) {
        super(value, name, literal);
    }

} // ProjectMoveEndPoint
