package com.ibm.team.repository.service.internal.rdbmap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc -->
 * A representation of the literals of the enumeration '<em><b>Column Kind</b></em>',
 * and utility methods for working with them.
 * <!-- end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ColumnKind#getName() <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ColumnKind#getLiteral() <em>Literal</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.ColumnKind#getValue() <em>Value</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.IRDBMappingPackage#getColumnKind()
 * @model
 * @generated
 */
public enum ColumnKind implements Enumerator {
    /**
     * The '<em><b>ATTRIBUTE</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>ATTRIBUTE</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #ATTRIBUTE
     * @model
     * @generated
     * @ordered
     */
    ATTRIBUTE_LITERAL(0, "ATTRIBUTE", "ATTRIBUTE"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The '<em><b>INHERITANCE DISCRIMINATOR</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>INHERITANCE DISCRIMINATOR</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #INHERITANCE_DISCRIMINATOR
     * @model
     * @generated
     * @ordered
     */
    INHERITANCE_DISCRIMINATOR_LITERAL(1, "INHERITANCE_DISCRIMINATOR", "INHERITANCE_DISCRIMINATOR"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The '<em><b>REFERENCE TARGET DISCRIMINATOR</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>REFERENCE TARGET DISCRIMINATOR</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #REFERENCE_TARGET_DISCRIMINATOR
     * @model
     * @generated
     * @ordered
     */
    REFERENCE_TARGET_DISCRIMINATOR_LITERAL(2, "REFERENCE_TARGET_DISCRIMINATOR", "REFERENCE_TARGET_DISCRIMINATOR"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The '<em><b>PARENT KEY</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>PARENT KEY</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #PARENT_KEY
     * @model
     * @generated
     * @ordered
     */
    PARENT_KEY_LITERAL(3, "PARENT_KEY", "PARENT_KEY"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The '<em><b>CHILD KEY</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>CHILD KEY</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #CHILD_KEY
     * @model
     * @generated
     * @ordered
     */
    CHILD_KEY_LITERAL(4, "CHILD_KEY", "CHILD_KEY"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The '<em><b>POSITION</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>POSITION</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #POSITION
     * @model
     * @generated
     * @ordered
     */
    POSITION_LITERAL(5, "POSITION", "POSITION"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The '<em><b>ROOT KEY</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>ROOT KEY</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #ROOT_KEY
     * @model
     * @generated
     * @ordered
     */
    ROOT_KEY_LITERAL(6, "ROOT_KEY", "ROOT_KEY"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The '<em><b>CHILD COLLECTION ID</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>CHILD COLLECTION ID</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #CHILD_COLLECTION_ID
     * @model
     * @generated
     * @ordered
     */
    CHILD_COLLECTION_ID_LITERAL(7, "CHILD_COLLECTION_ID", "CHILD_COLLECTION_ID"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The '<em><b>ATTRIBUTE</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>ATTRIBUTE</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #ATTRIBUTE_LITERAL
     * @model
     * @generated
     * @ordered
     */
    public static final int ATTRIBUTE = 0;

    /**
     * The '<em><b>INHERITANCE DISCRIMINATOR</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>INHERITANCE DISCRIMINATOR</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #INHERITANCE_DISCRIMINATOR_LITERAL
     * @model
     * @generated
     * @ordered
     */
    public static final int INHERITANCE_DISCRIMINATOR = 1;

    /**
     * The '<em><b>REFERENCE TARGET DISCRIMINATOR</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>REFERENCE TARGET DISCRIMINATOR</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #REFERENCE_TARGET_DISCRIMINATOR_LITERAL
     * @model
     * @generated
     * @ordered
     */
    public static final int REFERENCE_TARGET_DISCRIMINATOR = 2;

    /**
     * The '<em><b>PARENT KEY</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>PARENT KEY</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #PARENT_KEY_LITERAL
     * @model
     * @generated
     * @ordered
     */
    public static final int PARENT_KEY = 3;

    /**
     * The '<em><b>CHILD KEY</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>CHILD KEY</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #CHILD_KEY_LITERAL
     * @model
     * @generated
     * @ordered
     */
    public static final int CHILD_KEY = 4;

    /**
     * The '<em><b>POSITION</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>POSITION</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #POSITION_LITERAL
     * @model
     * @generated
     * @ordered
     */
    public static final int POSITION = 5;

    /**
     * The '<em><b>ROOT KEY</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>ROOT KEY</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #ROOT_KEY_LITERAL
     * @model
     * @generated
     * @ordered
     */
    public static final int ROOT_KEY = 6;

    /**
     * The '<em><b>CHILD COLLECTION ID</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>CHILD COLLECTION ID</b></em>' literal object isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @see #CHILD_COLLECTION_ID_LITERAL
     * @model
     * @generated
     * @ordered
     */
    public static final int CHILD_COLLECTION_ID = 7;

    /**
     * An array of all the '<em><b>Column Kind</b></em>' enumerators.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private static final ColumnKind[] VALUES_ARRAY =
        new ColumnKind[] {
            ATTRIBUTE_LITERAL,
            INHERITANCE_DISCRIMINATOR_LITERAL,
            REFERENCE_TARGET_DISCRIMINATOR_LITERAL,
            PARENT_KEY_LITERAL,
            CHILD_KEY_LITERAL,
            POSITION_LITERAL,
            ROOT_KEY_LITERAL,
            CHILD_COLLECTION_ID_LITERAL,
        };

    /**
     * A public read-only list of all the '<em><b>Column Kind</b></em>' enumerators.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public static final List<ColumnKind> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Column Kind</b></em>' literal with the specified literal value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public static ColumnKind get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ColumnKind result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Column Kind</b></em>' literal with the specified name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public static ColumnKind getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ColumnKind result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Column Kind</b></em>' literal with the specified integer value.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public static ColumnKind get(int value) {
        switch (value) {
            case ATTRIBUTE: return ATTRIBUTE_LITERAL;
            case INHERITANCE_DISCRIMINATOR: return INHERITANCE_DISCRIMINATOR_LITERAL;
            case REFERENCE_TARGET_DISCRIMINATOR: return REFERENCE_TARGET_DISCRIMINATOR_LITERAL;
            case PARENT_KEY: return PARENT_KEY_LITERAL;
            case CHILD_KEY: return CHILD_KEY_LITERAL;
            case POSITION: return POSITION_LITERAL;
            case ROOT_KEY: return ROOT_KEY_LITERAL;
            case CHILD_COLLECTION_ID: return CHILD_COLLECTION_ID_LITERAL;
        }
        return null;
    }

    /**
     * The areal name of the enumerator.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private final String name;

    /**
     * The literal exressed in the XML.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private final String literal;

    /**
     * The integer value of the enumerator.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private final int value;

    /**
     * Only this class can construct instances.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private ColumnKind(int value, String name, String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    /**
     * Returns the integer value of the '<em><b>Column Kind</b></em>' literal.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the areal name of the enumerator.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the literal exressed in the XML.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getLiteral() {
        return literal;
    }

    /**
     * Returns the literal value of the enumerator, which is its string representation.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public String toString() {
        return literal;
    }

} // ColumnKind
